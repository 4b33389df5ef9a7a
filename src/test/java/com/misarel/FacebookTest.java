/*
 * Runs the game's FacebookProxy against the Facebook SDK under Robolectric with no network. A
 * JVM-wide https handler sends every SDK connection to GraphConnection. It answers from the shared
 * GRAPH table and logs each request in REQUESTS. Each test resets the proxy and session through
 * startLogin, fakes a finished login activity through login, then calls the proxy's lua methods.
 * It checks the recorded callback kind, result, code and thread.
 */
package com.misarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookException;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.misarel.android.MainActivityHolder;
import com.misarel.android.utils.FileUtils;
import com.misarel.android.platform.facebook.FacebookProxy;
import com.misarel.hellolua.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

/**
 * Facebook's servers are not here: the SDK's https connections are answered in-process from this
 * test's own graph data, keyed by method and path without the API version.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    /**
     * Maps a key such as "GET /me/friends" to an answer written as a three-digit status, one
     * space, then the body. It is static and never cleared, so entries from one test stay visible
     * to later tests, and each test puts the answers it relies on.
     */
    static final Map<String, String> GRAPH = new ConcurrentHashMap<String, String>();
    /**
     * Each entry is the request key followed by the posted body, in arrival order, so a test can
     * check what was sent as well as what was answered.
     */
    static final List<String> REQUESTS = java.util.Collections.synchronizedList(new ArrayList<String>());

    static {
        // The JVM accepts this factory only once and throws an Error on a second call, so it sits
        // in a static initializer that runs when the class loads.
        URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
            @Override
            public URLStreamHandler createURLStreamHandler(String protocol) {
                // Returning null for any other protocol leaves the JDK's own handler in charge of
                // it.
                return !"https".equals(protocol) ? null : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL url) {
                        return new GraphConnection(url);
                    }
                };
            }
        });
    }

    static class GraphConnection extends HttpURLConnection {
        private final ByteArrayOutputStream posted = new ByteArrayOutputStream();
        private String answer;

        GraphConnection(URL url) {
            super(url);
        }

        /**
         * The answer is computed on first use and then cached. The SDK must finish writing the
         * body before asking for the status or the stream, or REQUESTS records an empty body.
         */
        private String answer() {
            if (answer == null) {
                byte[] bytes = posted.toByteArray();
                String body = new String(bytes);
                // A body that begins with the gzip header bytes is inflated before it is logged,
                // so REQUESTS always holds readable text.
                if (bytes.length > 1 && bytes[0] == (byte) 0x1f && bytes[1] == (byte) 0x8b) {
                    try {
                        body = new String(FileUtils.readStream(new GZIPInputStream(new ByteArrayInputStream(posted.toByteArray()))));
                    } catch (java.io.IOException e) {
                        throw new AssertionError(e);
                    }
                }
                // The key drops a leading API version and collapses repeated slashes. For example,
                // POST to "/v2.0/me//objects/x" becomes "POST /me/objects/x". An unknown key
                // answers "200 {}".
                String key = getRequestMethod() + " " + url.getPath().replaceFirst("^/v\\d+\\.\\d+", "").replaceAll("/+", "/");
                REQUESTS.add(key + " " + body);
                answer = GRAPH.containsKey(key) ? GRAPH.get(key) : "200 {}";
            }
            return answer;
        }

        @Override
        public OutputStream getOutputStream() {
            return posted;
        }

        @Override
        public int getResponseCode() {
            // For "400 {...}", the first three characters give the status 400.
            return Integer.parseInt(answer().substring(0, 3));
        }

        @Override
        public InputStream getInputStream() {
            // The body starts after the status and its space, at index 4.
            return new ByteArrayInputStream(answer().substring(4).getBytes());
        }

        @Override
        public InputStream getErrorStream() {
            // The SDK reads failed responses through the error stream, so error answers give the
            // same body as successful ones.
            return getInputStream();
        }

        /**
         * No socket is opened; everything is served from memory.
         */
        @Override
        public void connect() {
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }

    /**
     * Grants all three permissions the faked login asks for, so permission checks pass.
     */
    private static final String GRANTED = "200 {\"data\":[{\"permission\":\"public_profile\",\"status\":\"granted\"},"
            + "{\"permission\":\"user_friends\",\"status\":\"granted\"},{\"permission\":\"publish_actions\",\"status\":\"granted\"}]}";

    private ActivityController<MainActivity> controller;

    /** Starts the game and asks for Facebook's login screen, as luaInit and luaLogin do. */
    private Intent startLogin(Recorder recorder) {
        // Clears the state that survives between tests: the active session, the proxy singleton
        // and the cached token. Without this, luaLogin could reuse an earlier session and never
        // start LoginActivity.
        Session.setActiveSession(null);
        try {
            Field instance = FacebookProxy.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        new Session(RuntimeEnvironment.getApplication()).closeAndClearTokenInformation();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        FacebookProxy.getInstance().luaInit();
        FacebookProxy.getInstance().luaLogin(recorder);
        // Runs the work posted to the main looper so the login activity is actually started before
        // the check below.
        ShadowLooper.idleMainLooper();
        Intent login = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        return login;
    }

    private Recorder login() throws Exception {
        Recorder recorder = new Recorder();
        Intent login = startLogin(recorder);
        Class<?> request = Class.forName("com.facebook.AuthorizationClient$AuthorizationRequest");
        // Result.createTokenResult is private to the SDK, so it is reached by reflection. A null
        // authorization request is passed because the activity result handler needs only the token
        // here.
        Method tokenResult = Class.forName("com.facebook.AuthorizationClient$Result").getDeclaredMethod("createTokenResult", request, AccessToken.class);
        tokenResult.setAccessible(true);
        AccessToken token = AccessToken.createFromExistingAccessToken("token-1", null, null, AccessTokenSource.TEST_USER,
                Arrays.asList("public_profile", "user_friends", "publish_actions"));
        Intent data = new Intent().putExtra("com.facebook.LoginActivity:Result", (Serializable) tokenResult.invoke(null, null, token));
        // Delivering the result for the same intent completes the session opening that luaLogin
        // began.
        shadowOf(controller.get()).receiveResult(login, Activity.RESULT_OK, data);
        // The proxy answers asynchronously, so the test blocks until the recorder has a result.
        assertEquals("success", PaymentTest.await(recorder));
        return recorder;
    }

    /**
     * Reads a private field declared on type, which need not be the runtime class of owner.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void loginOpensTheSessionThroughTheActivityAndLogoutClearsIt() throws Exception {
        Recorder recorder = login();
        assertEquals("token-1", ((Map<?, ?>) recorder.result).get("accessToken"));
        // Results must arrive on the thread BaseActivity uses in place of the GL thread, not on
        // the test thread.
        assertEquals(ScreenTest.glThreadName(MainActivityHolder.ACTIVITY), recorder.thread);
        FacebookProxy proxy = FacebookProxy.getInstance();
        assertTrue(proxy.luaIsLogin());
        assertTrue(proxy.luaIsShareLogin());

        Object statusCallback = field(proxy, FacebookProxy.class, "statusCallback");
        List<?> callbacks = (List<?>) field(Session.getActiveSession(), Session.class, "callbacks");
        // Stopping the activity must unhook the proxy's status callback from the session, and
        // starting it must hook it back. Otherwise the callback would stay registered, or be added
        // twice, across activity restarts.
        controller.stop();
        assertFalse(callbacks.contains(statusCallback));
        controller.start();
        assertTrue(callbacks.contains(statusCallback));

        Recorder logout = new Recorder();
        proxy.luaLogout(logout);
        assertEquals("success", PaymentTest.await(logout));
        // A successful logout answers with an empty map, not null.
        assertTrue(((Map<?, ?>) logout.result).isEmpty());
        assertNull(Session.getActiveSession());
        assertFalse(proxy.luaIsLogin());
    }

    @Test
    public void aCancelledLoginIsAnErrorAndClosingOrShareLoginLeavesTheUserOut() throws Exception {
        Recorder cancelled = new Recorder();
        Intent login = startLogin(cancelled);
        // A cancelled login is answered as an error, and the test expects the error code 10001.
        shadowOf(controller.get()).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals("error", PaymentTest.await(cancelled));
        assertEquals(10001, cancelled.code);

        login();
        Session loginSession = Session.getActiveSession();
        FacebookProxy.getInstance().luaShareLogin();
        // A share login replaces the active session with a new one, and its opened state is what
        // luaIsShareLogin reports.
        assertTrue(loginSession != Session.getActiveSession());
        assertEquals(Session.getActiveSession().isOpened(), FacebookProxy.getInstance().luaIsShareLogin());
        FacebookProxy.getInstance().luaCloseSession();
        assertFalse(FacebookProxy.getInstance().luaIsLogin());
    }

    @Test
    public void graphReadsCheckPermissionsAndAnswerTheRawJson() throws Exception {
        GRAPH.put("GET /me/permissions", GRANTED);
        GRAPH.put("GET /me", "200 {\"id\":\"1\",\"name\":\"Ann\",\"token_for_business\":\"tfb\"}");
        GRAPH.put("GET /me/friends", "200 {\"data\":[{\"id\":\"2\",\"name\":\"Bob\",\"installed\":true}]}");
        // A 400 here checks that a graph error reaches the callback as an error carrying the
        // server's message.
        GRAPH.put("GET /me/apprequests", "400 {\"error\":{\"message\":\"no requests\",\"type\":\"OAuthException\",\"code\":100}}");
        login();
        FacebookProxy proxy = FacebookProxy.getInstance();

        Recorder me = new Recorder();
        proxy.luaRequestUserInfo(me);
        assertEquals("success", PaymentTest.await(me));
        assertTrue(((String) me.result).contains("\"name\":\"Ann\""));

        Recorder friends = new Recorder();
        proxy.luaGetFriendList(friends);
        assertEquals("success", PaymentTest.await(friends));
        assertEquals("Bob", new JSONArray((String) friends.result).getJSONObject(0).getString("name"));

        Recorder business = new Recorder();
        proxy.luaTokenForBusiness(business);
        assertEquals("success", PaymentTest.await(business));
        assertTrue(((String) business.result).contains("tfb"));

        Recorder requests = new Recorder();
        proxy.luaReadAppRequests(requests);
        assertEquals("error", PaymentTest.await(requests));
        // For graph errors the callback gets code 0, with the raw error JSON as its result.
        assertEquals(0, requests.code);
        assertTrue(((String) requests.result).contains("no requests"));

        // With user_friends missing, the friend list must first ask for the permission through an
        // activity. The permission check finishes on another thread, so the loop polls up to 50
        // times at 50 ms, about 2.5 seconds, running the main looper each time.
        GRAPH.put("GET /me/permissions", "200 {\"data\":[{\"permission\":\"public_profile\",\"status\":\"granted\"}]}");
        proxy.luaGetFriendList(new Recorder());
        for (int i = 0; i < 50 && shadowOf(controller.get()).peekNextStartedActivityForResult() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(100, shadowOf(controller.get()).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void theRequestsDialogGetsTheFriendsAndAnswersWhatWasSent() throws Exception {
        login();
        Map<Object, Object> data = new HashMap<Object, Object>();
        data.put("data", "gift");
        Recorder sent = new Recorder();
        // Recipient ids are joined with a comma, which shows up URL-encoded as %2C in the dialog
        // URL.
        FacebookProxy.getInstance().luaSendRequestToFriends(Arrays.asList("11", "22"), "Gift", "Take it", data, sent);
        WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
        String url = (String) field(dialog, WebDialog.class, "url");
        assertTrue(url.contains("to=11%2C22") && url.contains("data=gift"));

        Bundle values = new Bundle();
        values.putString("request", "req9");
        values.putString("to[0]", "11");
        // The dialog's answer carries the request id and each recipient as to[n]. The proxy turns
        // these into requestIds and a list of snsIds.
        dialog.getOnCompleteListener().onComplete(values, null);
        assertEquals("req9", ((Map<?, ?>) sent.result).get("requestIds"));
        assertEquals(Arrays.asList("11"), ((Map<?, ?>) sent.result).get("snsIds"));

        Recorder closed = new Recorder();
        FacebookProxy.getInstance().luaSendRequestToFriends(null, "Gift", "Take it", null, closed);
        ((WebDialog) ShadowDialog.getLatestDialog()).getOnCompleteListener().onComplete(new Bundle(), null);
        assertEquals("cancel", closed.kind);

        Recorder failed = new Recorder();
        FacebookProxy.getInstance().luaSendRequestToFriends(null, "Gift", "Take it", null, failed);
        ((WebDialog) ShadowDialog.getLatestDialog()).getOnCompleteListener().onComplete(null, new FacebookException("closed"));
        // An error from the dialog itself is reported with code 1.
        assertEquals(1, failed.code);
    }

    @Test
    public void theNewsFeedPostsTheObjectThenTheActionNamingIt() throws Exception {
        GRAPH.put("GET /me/permissions", GRANTED);
        // The news feed first creates the object, then posts the action that refers to the
        // object's returned id.
        GRAPH.put("POST /me/objects/cuteanimal:item", "200 {\"id\":\"obj1\"}");
        GRAPH.put("POST /me/cuteanimal:share", "200 {\"id\":\"act1\"}");
        login();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("title", "Level 5");
        HashMap<Object, Object> data = new HashMap<Object, Object>();
        data.put("level", 5);

        Recorder posted = new Recorder();
        FacebookProxy.getInstance().luaSendNewsFeedWithParameters(params, data, "share", "item", posted);
        assertEquals("success", PaymentTest.await(posted));
        assertTrue(((String) posted.result).contains("act1"));
        String action = null;
        // Only the last matching action request is kept. That is the one from this call, since
        // REQUESTS also holds earlier requests.
        for (String request : new ArrayList<String>(REQUESTS)) {
            action = request.startsWith("POST /me/cuteanimal:share") ? request : action;
        }
        // The action body must name "obj1", the id the object post answered with, which shows the
        // two steps ran in order.
        assertTrue(action.contains("obj1"));

        // When the action step fails after the object was created, the callback reports code -1.
        GRAPH.put("POST /me/cuteanimal:share", "400 {\"error\":{\"message\":\"denied\",\"type\":\"OAuthException\",\"code\":200}}");
        Recorder refused = new Recorder();
        FacebookProxy.getInstance().luaSendNewsFeedWithParameters(params, data, "share", "item", refused);
        assertEquals("error", PaymentTest.await(refused));
        assertEquals(-1, refused.code);

        // Making the object post fail too checks that an error in the first step still reaches the
        // callback as an error.
        GRAPH.put("POST /me/objects/cuteanimal:item", GRAPH.get("POST /me/cuteanimal:share"));
        Recorder lost = new Recorder();
        FacebookProxy.getInstance().luaSendNewsFeedWithParameters(params, data, "share", "item", lost);
        assertEquals("error", PaymentTest.await(lost));
    }
}
