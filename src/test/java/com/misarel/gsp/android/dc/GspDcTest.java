/*
 * Tests the data-collection queue and agent on Robolectric. Records go through DataQueue, which
 * keeps them in GspLocalSetting, so a queue rebuilt by newQueue must see the same records.
 * GspDcAgent posts queued batches as a JSON array to /gspdc/collect on the local test server.
 * Records leave the queue only after a post succeeds.
 */
package com.misarel.gsp.android.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.misarel.LocalServer;
import com.misarel.gsp.android.GspLocalSetting;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.InflaterInputStream;

@RunWith(RobolectricTestRunner.class)
public class GspDcTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The queue as a new process would build it, from what GspLocalSetting keeps. */
    private DataQueue newQueue() throws Exception {
        Field instance = DataQueue.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static singleton makes the next getInstance build a new queue from stored
        // settings rather than return the one in memory.
        instance.set(null, null);
        return DataQueue.getInstance(app);
    }

    private static String repeat(char c, int n) {
        char[] chars = new char[n];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    @Test
    public void pointsAreKeptAndThenPostedByTheModuleDeflated() throws Exception {
        LocalServer server = LocalServer.get();
        newQueue();
        for (int i = 0; i < 3; i++) {
            // The checks further down show each received call stored with point 88 and each opened
            // call with point 89, keyed by task_id.
            GspDcAgent.dcReceiveNotification_88(app, "received" + i, null);
            GspDcAgent.dcOnclickNotification_89(app, "opened" + i, null);
        }
        assertTrue(GspLocalSetting.getInstance().getStringValueByKey(app, GspLocalSetting.KEY.data_all_key).contains("opened2"));
        // A rebuilt queue still holds the records, so they were written to settings and not only
        // kept in memory.
        assertTrue(newQueue().getSendData().contains("\"task_id\":\"received2\""));

        String body;
        LocalServer.Request post;
        // Earlier or partial batches may reach the server first, so posts are read until one holds
        // the last record; a body is inflated only when deflate is 1.
        do {
            post = server.await("/gspdc/collect", Config.FIRST_DELAY + Config.POST_INTERVAL + 5000);
            body = "1".equals(post.params().get("deflate")) ? new String(com.misarel.android.utils.FileUtils.readStream(
                    new InflaterInputStream(new ByteArrayInputStream(post.body))), "UTF-8") : new String(post.body, "UTF-8");
        } while (!body.contains("received2"));
        assertEquals("1", post.params().get("deflate"));
        assertEquals("animal_dc_key", post.params().get("unique_key"));
        JSONArray records = new JSONArray(body);
        Set<String> points = new HashSet<String>();
        for (int i = 0; i < records.length(); i++) {
            points.add(records.getJSONObject(i).getString("point") + " " + records.getJSONObject(i).getString("task_id"));
        }
        assertTrue(points.containsAll(Arrays.asList("88 received0", "89 opened0", "88 received2", "89 opened2")));
        // The queue is cleared after the post is answered, so this polls for up to 5 seconds (50 ×
        // 100 ms).
        for (int i = 0; i < 50 && DataQueue.getInstance(app).hasData(); i++) {
            Thread.sleep(100);
        }
        assertFalse(DataQueue.getInstance(app).hasData());
    }

    @Test
    public void aFailedPostKeepsTheBatchAndASmallBatchIsSentPlain() throws Exception {
        LocalServer server = LocalServer.get();
        DataQueue queue = newQueue();
        queue.push("{\"point\":\"88\"}");
        // Only the next request to this path fails, so the first post keeps its batch and the
        // second succeeds.
        server.fail("/gspdc/collect", 1);

        GspDcAgent.getInstance().postQueuedData();
        assertTrue(queue.hasData());

        GspDcAgent.getInstance().postQueuedData();
        LocalServer.Request post;
        do {
            post = server.await("/gspdc/collect", 5000);
        } while (!post.params().get("deflate").equals("0") || new String(post.body, "UTF-8").length() > 20);
        assertEquals("[{\"point\":\"88\"}]", new String(post.body, "UTF-8"));
        assertFalse(queue.hasData());
    }

    @Test
    public void aBatchStopsAtTheLimitAndRecordsPushedMeanwhileStay() throws Exception {
        DataQueue queue = newQueue();
        String big1 = "{\"a\":\"" + repeat('a', 30000) + "\"}";
        String big2 = "{\"b\":\"" + repeat('b', 30000) + "\"}";
        queue.push(big1);
        queue.push(big2);
        queue.push("{\"small\":1}");

        // Each big record is 30008 characters, and the batch ends before the small record.
        assertEquals(big1 + "," + big2, queue.getSendData());
        queue.push("{\"late\":2}");
        // Only the batch handed out is deleted, so the late record stays queued after the small
        // one, also in the stored copy.
        queue.delSendData();

        assertEquals("{\"small\":1},{\"late\":2}", queue.getSendData());
        assertEquals("{\"small\":1},{\"late\":2}", newQueue().getSendData());
    }
}
