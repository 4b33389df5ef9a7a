/*
 * Queues push-notification data points as JSON records and posts them in batches on one daemon
 * scheduler thread that init starts. The static dc methods only write to DataQueue through the
 * context they are given, so they do not depend on init. The posting loop reads the queue through
 * the context that init stores.
 */
package com.misarel.gsp.android.dc;

import android.content.Context;
import android.util.Log;

import com.misarel.android.utils.DaemonThreadFactory;
import com.misarel.android.utils.HttpUtil;
import com.misarel.gsp.android.GspMetaHive;
import com.misarel.gsp.android.GspModule;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.DeflaterOutputStream;

/**
 * The data-collection module. Points are queued in DataQueue as JSON records and posted to
 * Config's URL in batches: first after Config.FIRST_DELAY, then every Config.POST_INTERVAL.
 */
public class GspDcAgent implements GspModule {

    private static final String LOG_TAG = "GspDcAgent";

    private static final GspDcAgent instance = new GspDcAgent();

    private ScheduledExecutorService scheduler;

    private Context context;

    public static GspDcAgent getInstance() {
        return instance;
    }

    /**
     * A push notification was received.
     */
    public static void dcReceiveNotification_88(Context context, String taskId, Map<String, Object> extra) {
        queuePoint(context, "88", taskId, extra);
    }

    /**
     * The app was opened from a push notification.
     */
    public static void dcOnclickNotification_89(Context context, String taskId, Map<String, Object> extra) {
        queuePoint(context, "89", taskId, extra);
    }

    private static void queuePoint(Context context, String point, String taskId, Map<String, Object> extra) {
        try {
            JSONObject record = new JSONObject();
            record.put("point", point);
            record.put("task_id", taskId);
            record.put("game_user_id", GspMetaHive.getInstance().getGameUserId());
            // Time is in whole seconds, truncated: 12345 ms gives 12.
            record.put("time", System.currentTimeMillis() / 1000);
            if (extra != null) {
                // The extra map becomes a nested object; a null map leaves the key out.
                record.put("extra", new JSONObject(extra));
            }
            DataQueue.getInstance(context).push(record.toString());
        } catch (JSONException e) {
            Log.e(LOG_TAG, "unable to queue point " + point, e);
        }
    }

    @Override
    public synchronized void init(Context in_context) {
        // The application context outlives any activity passed in; repeated calls only replace the
        // stored context.
        context = in_context.getApplicationContext();
        // The scheduler is created once, so a second init starts no second posting loop.
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
            // Fixed delay counts from the end of each run, so posts never overlap.
            scheduler.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    postQueuedData();
                }
            }, Config.FIRST_DELAY, Config.POST_INTERVAL, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Posts one batch as a JSON array, deflated from Config.MIN_DEFLATE_LENGTH bytes on; the
     * batch leaves the queue only after a post that succeeded.
     */
    void postQueuedData() {
        DataQueue queue = DataQueue.getInstance(context);
        if (!queue.hasData()) {
            return;
        }
        try {
            // getSendData's text is wrapped in brackets to form the JSON array body.
            byte[] body = ("[" + queue.getSendData() + "]").getBytes("UTF-8");
            // The limit is inclusive: a body exactly MIN_DEFLATE_LENGTH bytes long is deflated,
            // and the deflate flag in the URL tells the server which form it gets.
            boolean deflate = body.length >= Config.MIN_DEFLATE_LENGTH;
            if (deflate) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                DeflaterOutputStream deflater = new DeflaterOutputStream(out);
                deflater.write(body);
                // close finishes the deflate stream; the bytes are complete only after it.
                deflater.close();
                body = out.toByteArray();
            }
            String url = new HttpUtil.URLBuilder(Config.getURL())
                    .put("unique_key", Config.getUniqueKey())
                    .put("platform", Config.getPlatform())
                    .put("deflate", deflate ? "1" : "0")
                    .toString();
            HttpUtil.post(url, body);
            // Reached only when post returned without an IOException; on failure the batch stays
            // queued and the next run sends it again.
            queue.delSendData();
        } catch (IOException e) {
            Log.e(LOG_TAG, "unable to post data to " + Config.getURL(), e);
        }
    }

    /**
     * Records read the game user id from GspMetaHive when they are queued.
     */
    @Override
    public void setGameUserId(String in_sGUID) {
    }

    @Override
    public Map moduleInfo() {
        return null;
    }
}
