package com.misarel.gsp.android.payment.channel;

/**
 * The payment channels the GSP client can buy through.
 */
public class ChannelHive {

    public enum ChannelId {
        GOOGLEIAB("googleiab"),
        GASH("gash"),
        MYCARD("mycard");

        private final String id;

        ChannelId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
