package com.misarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.atlassian.jconnect.droid.activity.FeedbackActivity;
import com.atlassian.jconnect.droid.activity.FeedbackInboxActivity;
import com.atlassian.jconnect.droid.activity.FeedbackMainActivity;
import com.google.android.gcm.GCMRegistrar;
import com.misarel.android.gsp.GspProxy;
import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.config.GspConfigManager;
import com.misarel.gsp.android.customersupport.GspCustomerSupportAgent;
import com.misarel.gsp.android.dc.DataQueue;
import com.misarel.gsp.android.exception.GspException;
import com.misarel.gsp.android.notification.GspNotificationAgent;
import com.misarel.gsp.android.notification.gcn.NotificationService;
import com.misarel.hellolua.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GspTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, Object> config = GspConfigManager.getInstance().getNotificationConfig(app);
    private final Map<String, Object> shipped = new HashMap<String, Object>(config);

    @After
    public void restoreConfig() {
        config.clear();
        config.putAll(shipped);
    }

    private static void setNetwork(ConnectivityManager cm, int type, boolean connected) {
        shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** A device with Google services, where the GCM client has not listened for an answer yet. */
    private void installGoogleServices() throws Exception {
        java.lang.reflect.Field earlier = GCMRegistrar.class.getDeclaredField("registrationReceiver");
        earlier.setAccessible(true);
        earlier.set(null, null);
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        shadowOf(app.getPackageManager()).installPackage(gsf);
    }

    private boolean listensForRegistration() {
        return !shadowOf(app).getReceiversForIntent(new Intent("com.google.android.c2dm.intent.REGISTRATION")).isEmpty();
    }

    @Test
    public void networkIsAvailableWithWifiOrMobileConnected() {
        ScreenTest.startMainActivity();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        setNetwork(cm, ConnectivityManager.TYPE_MOBILE, false);
        setNetwork(cm, ConnectivityManager.TYPE_WIFI, false);
        assertFalse(GspProxy.getInstance().isNetworkAvailable());
        setNetwork(cm, ConnectivityManager.TYPE_WIFI, true);
        assertTrue(GspProxy.getInstance().isNetworkAvailable());
        setNetwork(cm, ConnectivityManager.TYPE_WIFI, false);
        setNetwork(cm, ConnectivityManager.TYPE_MOBILE, true);
        assertTrue(GspProxy.getInstance().isNetworkAvailable());
    }

    @Test
    public void customerSupportOpensOnlyOnceAUserIdIsSet() throws Exception {
        MainActivity activity = ScreenTest.startMainActivity();
        GspCustomerSupportAgent support = GspCustomerSupportAgent.getInstance();
        support.setGameUserId(null);
        GspProxy.getInstance().setGameUserIdForGSP(null);
        GspProxy.getInstance().showCustomerDiaLog();
        support.showJiraFeedbackActivity(activity);
        support.showJiraFeedbackInboxActivity(activity);
        support.showJiraDialog(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        GspProxy.getInstance().setGameUserIdForGSP("player7");
        GspProxy.getInstance().showCustomerDiaLog();
        ShadowLooper.idleMainLooper();
        assertEquals(FeedbackMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        support.showJiraFeedbackActivity(activity);
        assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        support.showJiraFeedbackInboxActivity(activity);
        assertEquals(FeedbackInboxActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        support.showJiraDialog(activity);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void notificationInitRefusesAnIncompleteConfig() {
        GspNotificationAgent agent = GspNotificationAgent.getInstance();
        String[][] broken = {{"is_open", null}, {"service_type", null}, {"sender_id", ""}};
        for (String[] change : broken) {
            config.put(change[0], change[1]);
            try {
                agent.init(app);
                fail("accepted " + change[0] + "=" + change[1]);
            } catch (GspException expected) {
                assertTrue(expected.getMessage().contains(change[0]));
            }
            config.putAll(shipped);
        }
        config.clear();
        try {
            agent.init(app);
            fail("accepted an empty config");
        } catch (GspException expected) {
            assertTrue(expected.getMessage().contains("config is null"));
        }
    }

    @Test
    public void gcmRegistersThenHandsTheIdToTheGspServerAndUnregistersWhenRefused() throws Exception {
        LocalServer server = LocalServer.get();
        installGoogleServices();
        GspNotificationAgent agent = GspNotificationAgent.getInstance();

        agent.init(app);
        Intent register = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals("YOUR_GCM_SENDER_ID", register.getStringExtra("sender"));

        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
        ShadowLooper.idleMainLooper();
        assertEquals("reg-1", GCMRegistrar.getRegistrationId(app));

        server.fail("/gsp/notification/register", 1);
        GspEnvironment.getInstance().setGameUserId("player9");
        LocalServer.Request refused = server.await("/gsp/notification/register", 10000);
        assertEquals("reg-1", refused.params().get("reg_id"));
        assertEquals("player9", refused.params().get("game_user_id"));
        for (int i = 0; i < 50 && !GCMRegistrar.getRegistrationId(app).isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("", GCMRegistrar.getRegistrationId(app));
    }

    @Test
    public void destroyStopsGcmOnlyAfterAGcmInit() throws Exception {
        installGoogleServices();
        GspNotificationAgent agent = GspNotificationAgent.getInstance();
        agent.init(app);
        assertTrue(listensForRegistration());

        config.put("service_type", "GCN");
        agent.init(app);
        agent.destroy(app);
        assertTrue(listensForRegistration());

        config.put("service_type", "GCM");
        agent.init(app);
        agent.destroy(app);
        assertFalse(listensForRegistration());
    }

    @Test
    public void gcnPollsThePushUrlAndEachMessageIsShownBroadcastAndCounted() throws Exception {
        LocalServer server = LocalServer.get();
        server.answer("/gsp/push", "[{\"id\":\"t88\",\"msg\":\"Come back!\",\"nid\":3}]");
        config.put("service_type", "GCN");
        GspNotificationAgent.getInstance().init(app);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), start.getComponent().getClassName());
        assertEquals("60", start.getStringExtra("period"));

        Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1);
        LocalServer.Request poll = server.await("/gsp/push", 10000);
        assertEquals("animal_gsp_app", poll.params().get("app_id"));
        assertEquals("animal_gsp_secret", poll.params().get("app_key"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 50 && shadowOf(nm).getNotification(3) == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull(shadowOf(nm).getNotification(3));
        Intent opens = shadowOf(shadowOf(nm).getNotification(3).contentIntent).getSavedIntent();
        assertEquals("Come back!", opens.getStringExtra("msg"));
        assertEquals("t88", opens.getStringExtra("id"));
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("Come back!", broadcast.getStringExtra("gsp.notify"));
        assertTrue(DataQueue.getInstance(app).getSendData().contains("\"task_id\":\"t88\""));

        GspNotificationAgent.getInstance().handleNotification(app, "no id", "", 4);
        assertNotNull(shadowOf(nm).getNotification(4));
        assertEquals("no id", shadowOf(shadowOf(nm).getNotification(4).contentIntent).getSavedIntent().getStringExtra("msg"));
        assertFalse(DataQueue.getInstance(app).getSendData().contains("no id"));
    }
}
