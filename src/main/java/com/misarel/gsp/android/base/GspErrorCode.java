/*
 * Failure reasons that CallbackBase.onFail reports; Transaction reports the last three.
 */
package com.misarel.gsp.android.base;

public enum GspErrorCode {
    SUCCESS,
    MODULE_INIT_FAILED,
    SERVICE_UNAVAILABLE,
    USER_CANCELED,
    PAYMENT_FAILED
}
