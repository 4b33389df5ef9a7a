/*
 * Creates a Transaction bound to a payment channel and to the activity that hosts its purchase
 * screens; the shared instance holds no state.
 */
package com.misarel.gsp.android.payment;

import android.app.Activity;

import com.misarel.gsp.android.exception.GspException;
import com.misarel.gsp.android.payment.channel.ChannelHive.ChannelId;

import java.util.Map;

public class PaymentAgent {

    private static final PaymentAgent instance = new PaymentAgent();

    public static PaymentAgent getInstance() {
        return instance;
    }

    /**
     * A transaction through the given channel; a null channel is refused.
     */
    public Transaction startTransaction(ChannelId channel, Map<String, String> params, Activity activity) throws GspException {
        if (channel == null) {
            // Checked here so Transaction can use its channel without a null test.
            throw new GspException("no payment channel given");
        }
        return new Transaction(channel, activity);
    }
}
