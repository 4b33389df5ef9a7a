/*
 * Robolectric tests for two reporting paths: DcSender's GET reports to the shared LocalServer, and
 * LogService's uploads of files left in the errorlogs directory. Each test tells the server to
 * fail a path, then waits for the requests that reach it, skipping ones it did not cause, such as
 * the start's install report. Deletions are checked by polling the file system.
 */
package com.misarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.misarel.android.DcSender;
import com.misarel.android.LogService;
import com.misarel.android.MainActivityHolder;
import com.misarel.android.MetaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void write(File file, String content) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
    }

    /**
     * Polls every 100 ms, up to 100 times (about ten seconds), until none of the files exists;
     * gone is ANDed over all files, so one survivor keeps the loop going, and running out throws
     * an AssertionError.
     */
    private static void awaitDeleted(File... files) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            boolean gone = true;
            for (File file : files) {
                gone &= !file.exists();
            }
            if (gone) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("not deleted");
    }

    /** The next report to path that is not the start's install report, which may land there too. */
    private static LocalServer.Request awaitReport(LocalServer server, String path, long timeoutMillis) throws Exception {
        // Skips requests whose category is first_open; a null from await ends the loop and is
        // returned, so callers see a timeout as null.
        LocalServer.Request request;
        do {
            request = server.await(path, timeoutMillis);
        } while (request != null && "first_open".equals(request.params().get("category")));
        return request;
    }

    @Test
    public void sendCarriesTheKeysAndEncodedParametersAndRetriesAFailedGet() throws Exception {
        LocalServer server = LocalServer.get();
        LocalServer.Request install;
        // Waits for the collect report carrying this install's install_key, skipping others, so
        // DcSender is set up only after the start's report has arrived.
        do {
            install = server.await("/dc/collect", 120000);
        } while (!MetaInfo.getInstallKey().equals(install.params().get("install_key")));
        DcSender.init(LocalServer.BASE + "/dc/send", "dc key");
        // Asks the server to fail /dc/send once, so the send is expected twice: once failing and
        // once retried with the same query.
        server.fail("/dc/send", 1);
        Map<String, String> data = new HashMap<String, String>();
        // The space, & and = must arrive form-encoded as a+b%26c%3Dd so they do not split the
        // query.
        data.put("note", "a b&c=d");

        DcSender.send("7", "42", data);
        LocalServer.Request failed = awaitReport(server, "/dc/send", 120000);
        LocalServer.Request retried = awaitReport(server, "/dc/send", 30000);

        assertNotNull(retried);
        assertEquals(failed.query, retried.query);
        assertTrue(retried.query.contains("note=a+b%26c%3Dd"));
        Map<String, String> params = retried.params();
        assertEquals("42", params.get("_user_id"));
        assertEquals("dc key", params.get("_uniq_key"));
        assertEquals("7", params.get("_ac_type"));

        // A null user id must leave _user_id out of the query entirely; an empty value would read
        // back as "", not null.
        DcSender.send("7", null, data);
        assertNull(awaitReport(server, "/dc/send", 30000).params().get("_user_id"));
    }

    @Test
    public void logServiceUploadsEachKindAndDeletesOnlyAfterASuccessfulPost() throws Exception {
        LocalServer server = LocalServer.get();
        // Crash report posts keep failing while the log upload succeeds, so the test can see which
        // files survive a failed post.
        server.fail("/log/crashreport.php", 1000);
        MainActivityHolder.ACTIVITY = null;
        File dir = new File(app.getFilesDir(), "../errorlogs");
        dir.mkdirs();
        // loginfo.dat supplies uid and ver for uploads; the space in "7 7" checks the value is
        // kept whole.
        write(new File(dir, "loginfo.dat"), "uid=7 7\nver=1.0\n");
        File log = new File(dir, "a.log");
        write(log, "log line");
        File crash = new File(dir, "b.crash");
        write(crash, "crash");
        // The info file belongs to b.crash only: that post must carry own=info and no uid from
        // loginfo.dat.
        File crashInfo = new File(dir, "b.crash.info.dat");
        write(crashInfo, "own=info");
        File dump = new File(dir, "c.dmp");
        write(dump, "dump");

        Robolectric.buildService(LogService.class).create();

        LocalServer.Request upload = server.await("/log/upload.php", 10000);
        Map<String, String> params = upload.params();
        assertEquals("a.log", params.get("file"));
        assertEquals("7 7", params.get("uid"));
        assertEquals("1.0", params.get("ver"));
        assertEquals("log line", new String(upload.body, "UTF-8"));
        awaitDeleted(log);

        Set<String> failedCrashes = new HashSet<String>();
        // Collects names until two distinct crash files have been posted; repeated posts of the
        // same file only land in the set once.
        while (failedCrashes.size() < 2) {
            LocalServer.Request request = server.await("/log/crashreport.php", 10000);
            Map<String, String> crashParams = request.params();
            failedCrashes.add(crashParams.get("file"));
            if ("b.crash".equals(crashParams.get("file"))) {
                assertEquals("info", crashParams.get("own"));
                assertFalse(crashParams.containsKey("uid"));
            }
        }
        assertTrue(failedCrashes.contains("ANDROID_CC_c.dmp.crash"));
        // All three files must remain while their posts fail.
        assertTrue(crash.exists() && dump.exists() && crashInfo.exists());

        // Letting crash posts succeed should delete the crash, its info file and the dump.
        server.fail("/log/crashreport.php", 0);
        awaitDeleted(crash, crashInfo, dump);
    }
}
