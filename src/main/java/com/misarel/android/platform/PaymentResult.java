/*
 * Builds the map a finished payment is reported with. createResult always puts tradeId, orderId
 * and channel, even when they are null, and puts extra only when it is not null.
 */
package com.misarel.android.platform;

import java.util.HashMap;
import java.util.Map;

/**
 * A finished payment, handed to the Lua scripts as a map.
 */
public class PaymentResult {

    /**
     * asMap returns this map itself, so any change the caller makes shows up in the result.
     */
    private final Map<String, Object> result = new HashMap<String, Object>();

    public static PaymentResult createResult(String tradeId, String orderId, String channel, Map<String, Object> extra) {
        PaymentResult paymentResult = new PaymentResult();
        paymentResult.result.put("tradeId", tradeId);
        paymentResult.result.put("orderId", orderId);
        paymentResult.result.put("channel", channel);
        if (extra != null) {
            paymentResult.result.put("extra", extra);
        }
        return paymentResult;
    }

    public Map<String, Object> asMap() {
        return result;
    }
}
