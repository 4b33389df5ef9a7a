package com.misarel;

import com.misarel.android.InvokeCallback;
import com.misarel.gsp.android.base.GspErrorCode;
import com.misarel.gsp.android.payment.TransactionCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Records the one answer a call gives, and the thread it came on.
 */
public class Recorder implements InvokeCallback {

    private final CountDownLatch done = new CountDownLatch(1);
    public volatile String kind;
    public volatile Object result;
    public volatile int code;
    public volatile String thread;

    private void record(String kind, Object result, int code) {
        this.kind = kind;
        this.result = result;
        this.code = code;
        this.thread = Thread.currentThread().getName();
        done.countDown();
    }

    @Override
    public void onSuccess(Object result) {
        record("success", result, 0);
    }

    @Override
    public void onError(int errorCode, String errExtra) {
        record("error", errExtra, errorCode);
    }

    @Override
    public void onCancel() {
        record("cancel", null, 0);
    }

    /** A purchase callback that records here; a failure's kind is "fail:" and its error code. */
    public TransactionCallback transaction() {
        return new TransactionCallback() {
            @Override
            public void onSuccess(String receipt) {
                record("success", receipt, 0);
            }

            @Override
            public void onFail(GspErrorCode error, String message) {
                record("fail:" + error, message, 0);
            }
        };
    }

    /** Waits for the answer; returns its kind, or null when none came. */
    public String await(long millis) throws InterruptedException {
        done.await(millis, TimeUnit.MILLISECONDS);
        return kind;
    }
}
