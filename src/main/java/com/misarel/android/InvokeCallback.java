package com.misarel.android;

/**
 * Result of a call made on behalf of the game's Lua scripts.
 */
public interface InvokeCallback {
    void onSuccess(Object result);

    void onError(int errorCode, String errExtra);

    void onCancel();
}
