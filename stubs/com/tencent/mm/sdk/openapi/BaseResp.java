/*
 * Stand-in for the WeChat SDK's response type, which can't be had here: the WeChat app's answer
 * to a request of this app.
 */
package com.tencent.mm.sdk.openapi;

public class BaseResp {
    public String transaction;
    public int errCode;
    public String errStr;
}
