/*
 * Plain holder for one order's goods: its id, pay code, price and product name. Every field has a
 * setter, but only the pay code and the price in fen can be read back.
 */
package com.misarel.android.platform.model;

/**
 * The goods of an order, as the order's "meta" table describes them.
 */
public class GoodsMeta {

    private int goodsId;
    private String payCode;
    /**
     * moneyInFen and money are set independently of each other; neither is derived from the other
     * here.
     */
    private int moneyInFen;
    private int money;
    private String productName;

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public String getPayCode() {
        return payCode;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    public int getMoneyInFen() {
        return moneyInFen;
    }

    public void setMoneyInFen(int moneyInFen) {
        this.moneyInFen = moneyInFen;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
