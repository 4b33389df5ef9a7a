/*
 * Stand-in for the WeChat SDK's request type, which can't be had here: a request the WeChat app
 * sent to this app.
 */
package com.tencent.mm.sdk.openapi;

public class BaseReq {
    public String transaction;
    private final int type;

    public BaseReq(int type, String transaction) {
        this.type = type;
        this.transaction = transaction;
    }

    public int getType() {
        return type;
    }
}
