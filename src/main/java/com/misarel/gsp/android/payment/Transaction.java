/*
 * Every public call opens its own connection. For GOOGLEIAB a new BillingClient connects, queries
 * the products and reports through the callback; the other channels go straight to ChannelBilling.
 * A purchase result comes back not from launchBillingFlow but from the client's
 * PurchasesUpdatedListener, so buy builds its client around the callback. Catalogue queries give
 * the client no callback, so any purchase update it sees is dropped.
 */
package com.misarel.gsp.android.payment;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.misarel.gsp.android.base.CallbackBase;
import com.misarel.gsp.android.base.GspErrorCode;
import com.misarel.gsp.android.payment.channel.ChannelHive.ChannelId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tw.channelbilling.ChannelBilling;

/**
 * One purchase or catalogue query through a channel: GOOGLEIAB through Google Play Billing, GASH
 * and MYCARD through their billing services. The store decides the price of a product, so the
 * price and currency the game passes are not sent.
 */
public class Transaction {

    /**
     * The channel every call goes through; PaymentAgent checks that it is not null.
     */
    private final ChannelId channel;
    private final Activity activity;

    Transaction(ChannelId channel, Activity activity) {
        this.channel = channel;
        this.activity = activity;
    }

    public void getValidSkuList(List<String> skuIds, String locale, final CallbackBase<List<Sku>> callback) {
        // Only Play has a catalogue here; any other channel fails at once, with no connection
        // made.
        if (channel != ChannelId.GOOGLEIAB) {
            callback.onFail(GspErrorCode.SERVICE_UNAVAILABLE, channel.getId() + " has no product list");
            return;
        }
        querySkuDetails(newGoogleClient(null), skuIds, callback, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
                // A null list counts as failure even with an OK code; an OK with an empty list
                // succeeds with an empty result.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details == null) {
                    callback.onFail(GspErrorCode.SERVICE_UNAVAILABLE, result.getDebugMessage());
                    return;
                }
                List<Sku> skus = new ArrayList<Sku>();
                for (SkuDetails detail : details) {
                    skus.add(new Sku(detail.getSku(), detail.getTitle(), detail.getPrice(), detail.getPriceCurrencyCode()));
                }
                callback.onSuccess(skus);
            }
        });
    }

    public void buy(final String sku, double price, String currencyCode, final String payload, final TransactionCallback callback) {
        if (channel != ChannelId.GOOGLEIAB) {
            // Other channels pay in one step: the listener's receipt string is the success value,
            // and on failure the same string becomes the message.
            new ChannelBilling(channel.getId()).pay(activity, sku, payload, new ChannelBilling.Listener() {
                @Override
                public void onResult(boolean paid, String receipt) {
                    if (paid) {
                        callback.onSuccess(receipt);
                    } else {
                        callback.onFail(GspErrorCode.PAYMENT_FAILED, receipt);
                    }
                }
            });
            return;
        }
        final BillingClient client = newGoogleClient(callback);
        // Play needs the product's details before it can launch a purchase, so the single sku is
        // queried first.
        querySkuDetails(client, Collections.singletonList(sku), callback, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
                // Unlike the catalogue query, an empty answer fails here, since there is nothing
                // to buy.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details == null || details.isEmpty()) {
                    callback.onFail(GspErrorCode.PAYMENT_FAILED, "no product " + sku + ": " + result.getDebugMessage());
                    return;
                }
                BillingFlowParams.Builder flow = BillingFlowParams.newBuilder().setSkuDetails(details.get(0));
                if (payload != null && payload.length() > 0) {
                    flow.setObfuscatedAccountId(payload);
                }
                // The result arrives later in onPurchasesUpdated of the client built above.
                client.launchBillingFlow(activity, flow.build());
            }
        });
    }

    /**
     * Buys the item with the given number, as GASH sells its points.
     */
    public void recharge(int sku, String payload, TransactionCallback callback) {
        // The number's decimal text is the sku, so 300 gives "300"; price 0 and a null currency
        // are passed because buy does not send them.
        buy(String.valueOf(sku), 0, null, payload, callback);
    }

    /**
     * A Play Billing client whose purchase results go to the callback, if one is given.
     */
    private BillingClient newGoogleClient(final TransactionCallback callback) {
        // Play Billing requires enablePendingPurchases before build.
        return BillingClient.newBuilder(activity).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                // Catalogue clients pass null, so their purchase updates end here.
                if (callback == null) {
                    return;
                }
                int code = result.getResponseCode();
                // Only the first purchase's JSON reaches the callback; an OK with no purchases is
                // reported as PAYMENT_FAILED.
                if (code == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
                    callback.onSuccess(purchases.get(0).getOriginalJson());
                } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                    callback.onFail(GspErrorCode.USER_CANCELED, result.getDebugMessage());
                } else {
                    callback.onFail(GspErrorCode.PAYMENT_FAILED, result.getDebugMessage());
                }
            }
        }).build();
    }

    /**
     * Connects to Play, then asks for the products; when Play can't be reached the callback is
     * told so.
     */
    private void querySkuDetails(final BillingClient client, final List<String> skuIds, final CallbackBase<?> callback,
                                 final SkuDetailsResponseListener listener) {
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Products are queried only once setup reports OK; any other code fails the
                // callback, with that code in the message.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skuIds)
                            .setType(BillingClient.SkuType.INAPP).build(), listener);
                } else {
                    callback.onFail(GspErrorCode.SERVICE_UNAVAILABLE,
                            "billing response " + result.getResponseCode() + ": " + result.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
}
