/*
 * Contract for a carrier payment channel: it has a consumer name, makes its own order ids, and its
 * buy reports the outcome through InvokeCallback.
 */
package com.misarel.android.operatorpayment;

import com.misarel.android.InvokeCallback;

import java.util.Map;

/**
 * A carrier payment channel.
 */
public interface OPPayment {
    String getConsumerName();

    String generateOrderId();

    void buy(String tradeId, Map<String, Object> params, InvokeCallback callback);
}
