/*
 * Stand-in for the GASH and MyCard billing services, which can't be had here. It answers every
 * purchase unpaid; only a test's own call to setPaid makes it answer paid.
 */
package tw.channelbilling;

import android.app.Activity;

import java.util.UUID;

public class ChannelBilling {

    public interface Listener {
        void onResult(boolean paid, String receipt);
    }

    private static boolean paid = false;

    /**
     * For tests only.
     */
    public static void setPaid(boolean paid) {
        ChannelBilling.paid = paid;
    }

    private final String channel;

    public ChannelBilling(String channel) {
        this.channel = channel;
    }

    public void pay(Activity activity, String item, String payload, Listener listener) {
        if (paid) {
            listener.onResult(true, channel + ":" + item + ":" + UUID.randomUUID() + ":" + payload);
        } else {
            listener.onResult(false, channel + ": " + item + " unpaid");
        }
    }
}
