/*
 * Wraps the raw order parameter map for one trade and pulls typed fields out of it at construction
 * through MapHelper: uid, amount, the "meta" map and the "extraData" map. The meta map becomes a
 * GoodsMeta whose pay code is read under a key each subclass chooses through getKeyOfPayCode.
 * Because that hook is called from this constructor, a subclass must answer it without using its
 * own fields, which are not yet initialized at that point.
 */
package com.misarel.android.platform;

import com.misarel.android.platform.model.GoodsMeta;
import com.misarel.android.utils.MapHelper;

import java.util.Map;

public abstract class AnimalOrder {

    private Map<String, Object> rawParams;

    private GoodsMeta goodsMeta;
    private int amount;
    private String tradeId;

    private Map<String, Object> extendInfo;
    private long uid ;

    public AnimalOrder(String tradeId, Map<String, Object> orderParams) {
        this.tradeId = tradeId;
        this.rawParams = orderParams;
        MapHelper ph = new MapHelper(rawParams);
        // Missing values default to uid 0 and amount 1.
        this.uid = ph.optLong("uid", 0);
        this.amount = ph.optInt("amount", 1);
        Map<String, Object> metaParams = ph.getValue("meta", null);
        this.goodsMeta = parseGoodsMeta(metaParams);
        this.extendInfo = ph.getValue("extraData",null);
    }

    /**
     * A null meta map gives an empty GoodsMeta. The pay code is set, trimmed, only when the
     * subclass key is non-blank and the map holds a value under it.
     */
    public GoodsMeta parseGoodsMeta(Map<String, Object> rawParams) {
        GoodsMeta goodsMeta ;
        if (rawParams == null) {
            goodsMeta = new GoodsMeta();
        } else {
            MapHelper ph = new MapHelper(rawParams);
            goodsMeta = new GoodsMeta();
            goodsMeta.setGoodsId(ph.optInt("id", 0));
            String codeKey = getKeyOfPayCode();
            if (codeKey != null && codeKey.trim().length() > 0) {
                String payCode = ph.optString(codeKey, null);
                if (payCode != null) {
                    goodsMeta.setPayCode(payCode.trim());
                }
            }

            // Price is scaled to fen and rounded, e.g. price 6.5 gives 650 and 0.57 gives 57.
            double money = ph.optDouble("price", 0) * 100;
            goodsMeta.setMoneyInFen((int)Math.round(money));
            // Reads the same "price" key again as an int; this is separate from the fen value
            // above.
            goodsMeta.setMoney(ph.optInt("price", 0));
            goodsMeta.setProductName(ph.optString("props",null));
        }
        return goodsMeta;
    }

    /**
     * Called during construction, before subclass fields are set.
     */
    protected abstract String getKeyOfPayCode();

    public GoodsMeta getGoodsMeta() {
        return goodsMeta;
    }

    public void setGoodsMeta(GoodsMeta goodsMeta) {
        this.goodsMeta = goodsMeta;
    }

    public Map<String, Object> getRawParams() {
        return rawParams;
    }

    public void setRawParams(Map<String, Object> rawParams) {
        this.rawParams = rawParams;
    }

    public String getTradeId() {
        return tradeId;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public Map<String, Object> getExtendInfo() {
        return extendInfo;
    }

    /**
     * Builds a new helper on each call around the current extendInfo, which may be null when no
     * "extraData" was given.
     */
    public MapHelper getExtendInfoHelper() {
        return new MapHelper(extendInfo);
    }

    public void setExtendInfo(Map<String, Object> extendInfo) {
        this.extendInfo = extendInfo;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
