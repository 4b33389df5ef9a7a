/*
 * Stand-in for the WeChat SDK's API, which can't be had here.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    /**
     * Reads the request or response the WeChat app put into the intent and hands it to the
     * handler; false when the intent carries neither.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
