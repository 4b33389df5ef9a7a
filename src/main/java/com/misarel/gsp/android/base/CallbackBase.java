package com.misarel.gsp.android.base;

/**
 * The answer of an asynchronous GSP call.
 */
public interface CallbackBase<T> {
    void onSuccess(T result);

    void onFail(GspErrorCode error, String message);
}
