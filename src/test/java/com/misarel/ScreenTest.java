/*
 * Robolectric tests of the game's Android screen layer: the main activity's lifecycle fan-out to
 * platform helpers, the WeChat entry activities, dialogs that answer through Recorder, Lua setup,
 * resource strings, ad and tracking proxies, and text sharing. Most tests start MainActivity first
 * so a running activity is held in MainActivityHolder before the helpers are called. Dialog tests
 * click a button, idle the main looper so posted work runs, then wait on the Recorder and compare
 * the thread it answered on with the one runOnGLThread uses.
 */
package com.misarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;

import com.facebook.Session;
import com.misarel.android.BaseActivity;
import com.misarel.android.LogService;
import com.misarel.android.LuaHelper;
import com.misarel.android.MainActivityHolder;
import com.misarel.android.SocialPlatformHelper;
import com.misarel.android.metaps.MetapsProxy;
import com.misarel.android.metaps.MetapsReceiver;
import com.misarel.android.party.PartyProxy;
import com.misarel.android.platform.facebook.FacebookProxy;
import com.misarel.android.tapjoy.TapjoyProxy;
import com.misarel.android.utils.ClipboardUtil;
import com.misarel.android.utils.DialogUtil;
import com.misarel.android.utils.SystemShareUtil;
import com.misarel.gsp.android.dc.DataQueue;
import com.misarel.hellolua.MainActivity;
import com.misarel.hellolua.aps.proxy.SocialPlatformHelperProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() drives create, start, post-create, resume and visible, so the returned activity is
     * fully resumed.
     */
    static MainActivity startMainActivity() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The name of the thread that stands in for the GL thread. */
    static String glThreadName(BaseActivity activity) throws InterruptedException {
        final Recorder recorder = new Recorder();
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                recorder.onCancel();
            }
        });
        recorder.await(5000);
        return recorder.thread;
    }

    @Test
    public void mainActivityJoinsTheHolderHelpersNotificationPointAndLogService() throws Exception {
        final List<String> calls = new ArrayList<String>();
        // A dynamic proxy implements SocialPlatformHelper, appends each called method's name in
        // order and returns null, so the assert below checks exactly which lifecycle calls were
        // forwarded and in what sequence.
        SocialPlatformHelperProxy.getInstance().addHelper("recording", (SocialPlatformHelper) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{SocialPlatformHelper.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
        FacebookProxy.getInstance().init();
        // The id extra task89 is expected to appear as task_id in the data queued for sending.
        Intent launch = new Intent(app, MainActivity.class).putExtra("msg", "hello").putExtra("id", "task89");

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        Intent request = new Intent("pick");
        controller.get().startActivityForResult(request, 7);
        // Delivering a result for request code 7 puts onActivityResult between resume and pause in
        // the recorded calls.
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, new Intent());
        Bundle saved = new Bundle();
        // Saving state before destroy gives a bundle from which a Facebook session is restored
        // afterwards.
        controller.saveInstanceState(saved).pause().stop().destroy();

        // The holder still points at the destroyed activity; destroy does not clear it.
        assertEquals(controller.get(), MainActivityHolder.ACTIVITY);
        assertEquals(Arrays.asList("onActivityCreate", "onActivityStart", "onActivityResume", "onActivityResult",
                "onActivityPause", "onActivityStop", "onActivityDestroy"), calls);
        assertNotNull(Session.restoreSession(app, null, null, saved));
        assertTrue(DataQueue.getInstance(app).getSendData().contains("\"task_id\":\"task89\""));
        assertEquals(LogService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // An unset clipboard key reads as an empty string, not null.
        assertEquals("", ClipboardUtil.getClipboardText("k"));
        ClipboardUtil.setClipboardText("k", "copied");
        assertEquals("copied", ClipboardUtil.getClipboardText("k"));
    }

    /**
     * Marks the intent as a WeChat request of the given type through the wx_kind and wx_req_type
     * extras.
     */
    private static Intent weChatRequest(Class<?> entry, int type) {
        return new Intent(RuntimeEnvironment.getApplication(), entry).putExtra("wx_kind", "req").putExtra("wx_req_type", type);
    }

    @Test
    public void aTypeFourWeChatRequestOpensTheGameAndEverythingElseOnlyFinishes() {
        // Both WeChat entry activities, in the main and overseas packages, must behave the same.
        for (Class<? extends Activity> entry : Arrays.asList(com.misarel.AndroidAnimal.wxapi.WXEntryActivity.class,
                com.misarel.AndroidAnimal.overseas.wxapi.WXEntryActivity.class)) {
            // Cleared so the first launch is cold: with no held activity, MainActivity is opened
            // without FLAG_ACTIVITY_CLEAR_TOP and the entry finishes.
            MainActivityHolder.ACTIVITY = null;
            Activity cold = Robolectric.buildActivity(entry, weChatRequest(entry, 4)).create().get();
            Intent opened = shadowOf(cold).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(0, opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
            assertTrue(cold.isFinishing());

            // Once MainActivity is running, the same type 4 request opens it with CLEAR_TOP set.
            startMainActivity();
            Activity running = Robolectric.buildActivity(entry, weChatRequest(entry, 4)).create().get();
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, shadowOf(running).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // A type 2 request and a response with error code -2 start nothing and only finish.
            Activity other = Robolectric.buildActivity(entry, weChatRequest(entry, 2)).create().get();
            Intent response = new Intent(app, entry).putExtra("wx_kind", "resp").putExtra("wx_err_code", -2);
            Activity answered = Robolectric.buildActivity(entry, response).create().get();
            for (Activity activity : Arrays.asList(other, answered)) {
                assertNull(shadowOf(activity).getNextStartedActivity());
                assertTrue(activity.isFinishing());
            }
        }
    }

    @Test
    public void luaGetsAStateWithItsLibraries() {
        LuaHelper.initLuaEnv();
        // The Lua state is checked only through its success line in the captured log.
        assertTrue(StartTest.logged("initLuaEnv successfully"));
    }

    @Test
    public void appStringsComeFromTheResources() {
        startMainActivity();
        // These strings come from the app's resources once the activity has started.
        assertEquals("Cute Animal", MainActivityHolder.getAppName());
        assertEquals("Misarel", MainActivityHolder.getProviderName());
        assertEquals("400-000-0000", MainActivityHolder.getFCTel());
        assertFalse(MainActivityHolder.isCmgame());
    }

    @Test
    public void adAndTrackingCallsReachTheSdksAndEarlyCallsAreCaught() {
        MainActivity activity = startMainActivity();
        // These calls come before any SDK onCreate: the offer wall and Tapjoy calls must not
        // throw, and the early payment is only logged as dropped.
        MetapsProxy.getInstance().goMetapsOfferWall("u1");
        TapjoyProxy.getInstance().showOffer();
        TapjoyProxy.getInstance().setUserID("u1");
        PartyProxy.getInstance().payment("gem", 0.99f, "USD", 1);
        assertTrue(StartTest.logged("payment before start dropped: gem"));

        // After each proxy's onCreate the same kinds of calls reach the SDKs; the payment log line
        // shows app id 11 and quantity 2 from the arguments.
        MetapsProxy.getInstance().onCreate(activity, new MetapsReceiver(), "metaps-key", 1);
        MetapsProxy.getInstance().goMetapsOfferWall("u2");
        TapjoyProxy.getInstance().onCreate(activity, "tj-id", "tj-key");
        PartyProxy.getInstance().onCreate(activity, 11, "token");
        PartyProxy.getInstance().payment("gem", 0.99f, "USD", 2);

        assertTrue(StartTest.logged("offer wall for user u2, scenario scenario"));
        assertTrue(StartTest.logged("The Connect call succeeded"));
        assertTrue(StartTest.logged("payment of app 11: 2 x gem for 0.99 USD"));
    }

    @Test
    public void alertDialogButtonsAnswerOnTheGlThreadAndBackNeedsTwoReleases() throws Exception {
        MainActivity activity = startMainActivity();
        Recorder yes = new Recorder();
        DialogUtil.alertDialog("Sure?", "Yes", "No", yes);
        // The click posts the answer; idling the main looper runs posted work before the recorder
        // is awaited.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("success", yes.await(5000));
        assertNull(yes.result);
        // The positive answer has a null result and arrives on the thread runOnGLThread uses.
        assertEquals(glThreadName(activity), yes.thread);

        Recorder no = new Recorder();
        DialogUtil.alertDialog("Sure?", "Yes", "No", no);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("cancel", no.await(5000));

        Recorder back = new Recorder();
        DialogUtil.alertDialog("Sure?", "Yes", "No", back);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The first back release leaves the dialog showing; only the second dismisses it and
        // answers cancel.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertEquals("cancel", back.await(5000));
    }

    @Test
    public void editorDialogShowsTheDefaultAndAnswersTheTypedText() throws Exception {
        startMainActivity();
        Recorder typed = new Recorder();
        DialogUtil.dialogWithEditor("Name?", "OK", "Cancel", "player", typed);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view is the editor, prefilled with the default text; the positive
        // button answers with whatever it holds at the click.
        EditText editor = (EditText) shadowOf(dialog).getView();
        assertEquals("player", editor.getText().toString());
        editor.setText("hero");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("success", typed.await(5000));
        assertEquals("hero", typed.result);
    }

    @Test
    public void shareOpensAChooserOnlyWithATitleAndTargetsAMatchingApp() {
        MainActivity activity = startMainActivity();
        // A null text is refused with false.
        assertFalse(SystemShareUtil.shareText(null, "Share"));

        // A real title wraps the send in a chooser, while the title default starts ACTION_SEND
        // directly with the text in EXTRA_TEXT.
        assertTrue(SystemShareUtil.shareText("hi", "Share"));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(SystemShareUtil.shareText("hi", "default"));
        Intent direct = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, direct.getAction());
        assertEquals("hi", direct.getStringExtra(Intent.EXTRA_TEXT));

        // With no app resolving a text/plain send, sharing to twitter fails; after three apps are
        // registered, com.twitter.android, the first registered twitter package, is the target,
        // not the mail app or the later twitter one.
        assertFalse(SystemShareUtil.shareTextWithApp("twitter", "hi", null));
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        for (String pkg : new String[]{"com.example.mail", "com.twitter.android", "com.twitter.lite"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Share";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, info);
        }
        assertTrue(SystemShareUtil.shareTextWithApp("twitter", "hi", null));
        assertEquals("com.twitter.android", shadowOf(activity).getNextStartedActivity().getPackage());
    }
}
