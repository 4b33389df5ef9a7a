/*
 * Robolectric tests of application start-up: how MainApplication and its wrapper pick the platform
 * from the extracted StartupConfig.plist, install the Java crash handler, initialize the GSP
 * modules and send the install report. The logged helper searches Robolectric's captured log, and
 * setSetting edits one key in the extracted plist so that a later onCreate reads the changed
 * value. Several tests call app.onCreate again after changing preferences, files or settings, then
 * check the holder's platform, the logs or the server's requests.
 */
package com.misarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.misarel.AndroidAnimal.MainAppWrapper;
import com.misarel.AndroidAnimal.MainApplication;
import com.misarel.android.ApplicationHelper;
import com.misarel.android.MainActivityHolder;
import com.misarel.android.MetaInfo;
import com.misarel.android.platform.PlatformType;
import com.misarel.android.utils.FileUtils;
import com.misarel.gsp.android.CallbackModuleInit;
import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.base.GspErrorCode;
import com.misarel.gsp.android.config.GspConfigManager;
import com.misarel.gsp.android.dc.Config;
import com.misarel.gsp.android.dc.model.DcParams;
import com.misarel.hellolua.MainActivity;
import com.misarel.hellolua.StartupConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    /**
     * Scans every captured log item and returns true on the first message that contains text;
     * items with a null message are skipped.
     */
    static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Replaces the value of key in the extracted StartupConfig.plist. */
    static void setSetting(File filesDir, String key, String valueXml) throws Exception {
        // The pattern matches the key element, the whitespace after it and the rest of the
        // following line from its opening <, keeping the key through $1, and replaces only the
        // first match; e.g. <key>K</key> followed by <string>old</string> becomes <key>K</key>
        // followed by valueXml. key is read as a regex and valueXml as a replacement string, so $
        // or \ in them act specially.
        File plist = new File(filesDir, "StartupConfig.plist");
        String content = FileUtils.readFileToString(plist)
                .replaceFirst("(<key>" + key + "</key>\\s*)<[^\n]*", "$1" + valueXml);
        FileOutputStream out = new FileOutputStream(plist);
        out.write(content.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void mainActivityStartsAfterTheApplication() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // With the default extracted settings the platform is googleplay and the DC collect URL
        // points at the local test server.
        assertEquals("googleplay", StartupConfig.getPlatformName());
        assertEquals(PlatformType.GOOGLEPLAY, MainActivityHolder.PLATFORM);
        assertSame(activity, MainActivityHolder.ACTIVITY);
        assertEquals(LocalServer.BASE + "/gspdc/collect", Config.getURL());
        assertTrue(logged("registered platform helper com.misarel.android.platform.facebook.FacebookSocialPlatformHelper"));
    }

    @Test
    public void anUncaughtExceptionLeavesACrashFileAndReachesThePreviousHandler() throws Exception {
        final Throwable[] seen = new Throwable[1];
        // The previous default handler is restored in finally for other tests; a recording handler
        // is set first so the crash handler installed next has one to pass the exception to.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                seen[0] = e;
            }
        });
        try {
            ApplicationHelper.initJavaCrashHandler(app);
            final RuntimeException boom = new RuntimeException("boom");
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw boom;
                }
            });
            thread.start();
            // join returns only after the thread's uncaught handling has run, so the crash file
            // and the recorded throwable are in place before the asserts.
            thread.join();

            assertSame(boom, seen[0]);
            File[] crashes = new File(app.getFilesDir(), "../errorlogs").listFiles();
            // Exactly one file, ending in .crash and holding the exception text, must be in
            // errorlogs.
            assertEquals(1, crashes.length);
            assertTrue(crashes[0].getName().endsWith(".crash"));
            assertTrue(FileUtils.readFileToString(crashes[0]).contains("RuntimeException: boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void theExtractedSettingsAreReadUntilTheApkChangesAndAFailedExtractionIsRetried() throws Exception {
        File extracted = new File(app.getFilesDir(), "StartupConfig.plist");
        assertTrue(extracted.isFile());
        // Right after start the stored apk uuid matches, so no change is reported.
        assertFalse(ApplicationHelper.isApkUUidChanged(app));

        // Changing PlatformName to duoku and rerunning onCreate shows the extracted plist is what
        // gets read; the missing duoku class is only logged and start-up continues.
        setSetting(app.getFilesDir(), "PlatformName", "<string>duoku</string>");
        app.onCreate();
        assertEquals(PlatformType.DUOKU, MainActivityHolder.PLATFORM);
        assertTrue(logged("com.misarel.hellolua.duoku.DuokuSocialPlatform is not in this build"));
        assertTrue(logged("MainApplication super.onCreate init..."));

        // A stale stored uuid marks the apk as changed; with a directory where the plist should
        // be, the file cannot be extracted and isApkUUidChanged stays true.
        app.getSharedPreferences("application_helper", 0).edit().putString("apk_uuid", "an older apk").commit();
        extracted.delete();
        extracted.mkdir();
        app.onCreate();
        assertTrue(ApplicationHelper.isApkUUidChanged(app));

        // With the empty directory removed, the next onCreate extracts again, stores the current
        // uuid and reads googleplay back from the packaged settings.
        extracted.delete();
        app.onCreate();
        assertFalse(ApplicationHelper.isApkUUidChanged(app));
        assertEquals(PlatformType.GOOGLEPLAY, MainActivityHolder.PLATFORM);
    }

    @Test
    public void gspInitReportsEachModuleAndAFailingOneDoesNotStopTheOthers() throws Exception {
        // The returned notification map is emptied in place to make that module fail, and its
        // shipped entries are put back in finally for other tests.
        Map<String, Object> notification = GspConfigManager.getInstance().getNotificationConfig(app);
        Map<String, Object> shipped = new HashMap<String, Object>(notification);
        final List<String> reports = new ArrayList<String>();
        notification.clear();
        try {
            DcParams dcParams = new DcParams();
            dcParams.setDcServerNode(DcParams.DcServerNode.TW);
            GspEnvironment.getInstance().init(app, "id", "secret", GspEnvironment.ServerNode.US, dcParams, new CallbackModuleInit() {
                @Override
                public void onMoudleComplete(GspEnvironment.GspModuleId moduleId, GspErrorCode error, String error_msg) {
                    // Messages are trimmed so the comparison below ignores surrounding whitespace.
                    reports.add(moduleId + " " + error + (error_msg == null ? "" : " " + error_msg.trim()));
                }

                @Override
                public void onAllMoudleComplete(GspErrorCode error, String error_msg) {
                    reports.add("all " + error + " " + error_msg);
                }
            });
        } finally {
            notification.putAll(shipped);
        }
        // Modules report in order DC, CUSTOMER_SUPPORT, NOTIFICATION, and the summary names only
        // the failed one, so one failure does not stop the rest.
        assertEquals(Arrays.asList("DC SUCCESS", "CUSTOMER_SUPPORT SUCCESS",
                "NOTIFICATION MODULE_INIT_FAILED Notification module init interrupt, the config is null",
                "all MODULE_INIT_FAILED failed modules: NOTIFICATION"), reports);
    }

    @Test
    public void theInstallReportFallsBackToTheAndroidId() throws Exception {
        LocalServer server = LocalServer.get();
        // Sets the Android id and reruns onCreate; the install report for this id must also carry
        // it as google_aid.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        app.onCreate();

        LocalServer.Request install;
        // Reports from earlier starts can arrive first, so requests are skipped until one carries
        // this android_id; a timeout fails at assertNotNull.
        do {
            install = server.await("/dc/collect", 30000);
            assertNotNull(install);
        } while (!"a1b2c3d4".equals(install.params().get("android_id")));
        Map<String, String> params = install.params();
        assertEquals("a1b2c3d4", params.get("google_aid"));
        assertEquals(MetaInfo.getInstallKey(), params.get("install_key"));
        assertEquals("first_open", params.get("category"));
        assertEquals("animal_dc_key", params.get("_uniq_key"));
    }

    @Test
    public void theWrapperRunsTheSequenceForAGivenApplication() {
        // HE is set first so the assert below shows the wrapper's onCreate reset the platform to
        // googleplay from the settings.
        MainActivityHolder.setPlatformType(PlatformType.HE);
        new MainAppWrapper(app).onCreate();

        assertEquals(PlatformType.GOOGLEPLAY, MainActivityHolder.PLATFORM);
        assertTrue(logged("com.misarel.android.platform.weibo.WeiboSocialPlatformHelper is not in this build"));
        assertFalse(MainActivityHolder.isCmgame());
    }
}
