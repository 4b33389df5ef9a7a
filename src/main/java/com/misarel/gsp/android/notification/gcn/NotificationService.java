/*
 * Runs a polling loop on one daemon thread. Each start command builds the poll URL from its intent
 * extras and replaces any loop already running. Each poll fetches a JSON array and hands every
 * message to GspNotificationAgent, until the service is destroyed.
 */
package com.misarel.gsp.android.notification.gcn;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.misarel.android.utils.DaemonThreadFactory;
import com.misarel.android.utils.HttpUtil;
import com.misarel.gsp.android.notification.GspNotificationAgent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * GSP's own push channel (GCN): polls the push URL every period seconds with the app's id and key.
 * The server answers a JSON array of messages, each with id, msg and nid, and each goes to
 * GspNotificationAgent.handleNotification.
 */
public class NotificationService extends Service {

    static final String TAG = NotificationService.class.getName();
    private static final long DEFAULT_PERIOD = 60;

    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
    private ScheduledFuture<?> polling;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing pushurl stops the service, and START_NOT_STICKY keeps the
        // system from restarting it.
        final String pushUrl = intent == null ? null : intent.getStringExtra("pushurl");
        if (pushUrl == null) {
            Log.e(TAG, "no push url, stopping");
            stopSelf();
            return START_NOT_STICKY;
        }
        final String url = new HttpUtil.URLBuilder(pushUrl)
                .put("app_id", intent.getStringExtra("gspAppId"))
                .put("app_key", intent.getStringExtra("gspAppKey"))
                .toString();
        long period = DEFAULT_PERIOD;
        try {
            // A missing extra also lands in the catch, because parseLong throws
            // NumberFormatException on null, which leaves the 60 s default.
            period = Long.parseLong(intent.getStringExtra("period"));
        } catch (NumberFormatException e) {
            Log.w(TAG, "loop period missing or not a number, polling every " + period + " s");
        }
        // Cancelling the previous loop keeps one poller per service; false lets a poll already
        // running finish.
        if (polling != null) {
            polling.cancel(false);
        }
        // An initial delay of 0 polls at once, then waits period seconds after each poll ends.
        polling = scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                poll(url);
            }
        }, 0, period, TimeUnit.SECONDS);
        // After the process is killed the system redelivers this intent, so the loop restarts with
        // the same extras.
        return START_REDELIVER_INTENT;
    }

    void poll(String url) {
        try {
            // Any failure, including a body that is not a JSON array, is logged and waits for the
            // next poll; messages before a bad entry are already handled.
            JSONArray messages = new JSONArray(HttpUtil.get(url));
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                // An absent field gives an empty string from optString and 0 from optInt.
                GspNotificationAgent.getInstance().handleNotification(this, message.optString("msg"),
                        message.optString("id"), message.optInt("nid"));
            }
        } catch (Exception e) {
            Log.e(TAG, "unable to poll " + url, e);
        }
    }

    @Override
    public void onDestroy() {
        // shutdownNow interrupts a running poll and ends the loop.
        scheduler.shutdownNow();
        super.onDestroy();
    }
}
