/*
 * Sends a text message once the user confirms it in a dialog, and reports the send result through
 * InvokeCallback. sendAnimalTextMessage builds a dialog on the activity in MainActivityHolder that
 * the user can't dismiss without a button, and confirming calls sendTextMessage. That method
 * registers a one-shot receiver for the sent broadcast, then passes the message to SmsManager with
 * a PendingIntent for that broadcast. SendMessageLocals supplies the dialog's labels and both
 * toast texts.
 */
package com.misarel.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.misarel.android.InvokeCallback;
import com.misarel.android.MainActivityHolder;

public class SmsUtil {

    /**
     * Action of the broadcast the radio sends back through the PendingIntent; the receiver filters
     * on it.
     */
    private static final String ACTION_SMS_SENT = "com.misarel.android.SMS_SENT";

    /**
     * The texts of the confirmation dialog and of the message shown after sending.
     */
    public static class SendMessageLocals {
        /**
         * title and text fill the dialog; this text is the dialog's message, kept apart from the
         * text that is actually sent.
         */
        private String title;
        private String text;
        private String confirmLabel;
        private String cancelLabel;
        /**
         * The two messages are shown in a toast once the sent result arrives, picked by whether
         * the result was RESULT_OK.
         */
        private String sendSuccessMsg;
        private String sendFailMsg;

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setConfirmLabel(String confirmLabel) {
            this.confirmLabel = confirmLabel;
        }

        public void setCancelLabel(String cancelLabel) {
            this.cancelLabel = cancelLabel;
        }

        public void setSendSuccessMsg(String sendSuccessMsg) {
            this.sendSuccessMsg = sendSuccessMsg;
        }

        public void setSendFailMsg(String sendFailMsg) {
            this.sendFailMsg = sendFailMsg;
        }
    }

    /**
     * Asks for confirmation on the current activity, then sends text to dest. The radio's sent
     * result reaches the callback: onSuccess(null), or onError(0) when sending failed; a declined
     * dialog gives onCancel. Must be called on the UI thread.
     */
    public static void sendAnimalTextMessage(final String dest, final String text,
                                             final SendMessageLocals locals, final InvokeCallback callback) {
        // Read once, so the dialog and the receiver both use the activity that was current when
        // this was called.
        final Activity activity = MainActivityHolder.ACTIVITY;
        // setCancelable(false) stops back presses and outside taps from closing the dialog, so it
        // ends through one of its buttons and the callback gets onCancel or the send outcome.
        new AlertDialog.Builder(activity)
                .setTitle(locals.title)
                .setMessage(locals.text)
                .setCancelable(false)
                .setPositiveButton(locals.confirmLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendTextMessage(activity, dest, text, locals, callback);
                    }
                })
                .setNegativeButton(locals.cancelLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .show();
    }

    private static void sendTextMessage(Context context, String dest, String text,
                                        final SendMessageLocals locals, final InvokeCallback callback) {
        // The receiver is registered before the send, so the sent broadcast can't arrive before
        // anything is listening.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregisters itself on the first broadcast, so this receiver reports only once.
                context.unregisterReceiver(this);
                // The result code is whatever the radio set on the broadcast: Activity.RESULT_OK
                // when the message was sent, an SmsManager error code otherwise, which goes into
                // the error text while the error code stays 0.
                int resultCode = getResultCode();
                boolean sent = resultCode == Activity.RESULT_OK;
                Toast.makeText(context, sent ? locals.sendSuccessMsg : locals.sendFailMsg, Toast.LENGTH_SHORT).show();
                if (sent) {
                    callback.onSuccess(null);
                } else {
                    callback.onError(0, "sms not sent, result " + resultCode);
                }
            }
        }, new IntentFilter(ACTION_SMS_SENT));
        PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_SMS_SENT), 0);
        // No service centre address and no delivery intent are given, so the callback reflects
        // only that the message was sent, not that it reached dest.
        SmsManager.getDefault().sendTextMessage(dest, null, text, sentIntent, null);
    }
}
