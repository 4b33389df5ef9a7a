/*
 * Immutable product record that Transaction builds from Play's SkuDetails: price is the store's
 * display string, not a number, and currencyCode is its currency.
 */
package com.misarel.gsp.android.payment;

/**
 * A product as the store sells it.
 */
public class Sku {

    private final String skuId;
    private final String title;
    private final String price;
    private final String currencyCode;

    public Sku(String skuId, String title, String price, String currencyCode) {
        this.skuId = skuId;
        this.title = title;
        this.price = price;
        this.currencyCode = currencyCode;
    }

    public String getSkuId() {
        return skuId;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
