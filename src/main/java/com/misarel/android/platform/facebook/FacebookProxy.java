/*
 * Bridges script-side calls to the Facebook Android SDK session model, covering login, logout,
 * profile and friend queries, app-request dialogs, Open Graph posts and business tokens. Each
 * lua-prefixed entry point posts the matching instance method to the activity's UI thread, and
 * most results travel back through an InvokeCallback wrapped in runOnGLThread. All operations read
 * Session.getActiveSession(), so a login, logout or share login replaces the session that later
 * calls use. Graph calls that need permissions first go through startRequestWithPermissionNeeded,
 * which checks /me/permissions and asks only for those not yet granted before continuing. The host
 * activity must forward its lifecycle calls and onActivityResult here.
 */
package com.misarel.android.platform.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.model.OpenGraphAction;
import com.facebook.model.OpenGraphObject;
import com.facebook.widget.WebDialog;
import com.misarel.android.InvokeCallback;
import com.misarel.android.MainActivityHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a process-wide singleton reached through getInstance(). The lua-prefixed wrappers call
 * getInstance() rather than acting on this, so they reach the shared instance whatever object
 * received the call.
 */
public class FacebookProxy {

    /**
     * Passed to Session.OpenRequest on login. The SDK hands it back through onActivityResult,
     * which forwards it to the active session.
     */
    static final int REQUEST_CODE_LOGIN = 30001;
    static final int REQUEST_CODE_ADD_PERMISSIONS = 30002;
    /**
     * Error code given to InvokeCallback.onError when the login status callback receives an
     * exception.
     */
    static final int RESPONSE_CODE_ERROR_LOGIN = 10001;
    private static final String TAG = FacebookProxy.class.getName();
    /**
     * Volatile so that the double-checked locking in getInstance() publishes a fully built
     * instance to other threads.
     */
    private static volatile FacebookProxy instance;
    //创建Open Graph 中的命名空间
    private static String OG_NAMESPACE = "cuteanimal";
    /**
     * Added to the active session in onStart, removed in onStop and in sessionLogout.
     */
    private Session.StatusCallback statusCallback = new SessionStatusCallback();
    /**
     * Set by initSession to the active session at that moment, and used by isShareLogin and
     * shareLogin as the starting share session.
     */
    private Session loginSession;
    /**
     * Filled lazily from loginSession, or replaced by a new Session in shareLogin. Once a new
     * Session is created it is also made the active session.
     */
    private Session shareSession;

    /**
     * Session setup touches the activity, so the work is posted to the UI thread and this call
     * returns at once, before init has run.
     */
    public void luaInit() {
        MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FacebookProxy.getInstance().init();
            }
        });
    }

    public void luaLogin(final InvokeCallback callback) {
        MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FacebookProxy.getInstance().login(callback);
            }
        });
    }

    /**
     * Runs on the caller's thread, unlike most wrappers, and returns the login state
     * synchronously.
     */
    public boolean luaIsLogin() {
        return FacebookProxy.getInstance().isLogin();
    }

    public void luaLogout(final InvokeCallback callback) {
        MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FacebookProxy.getInstance().logout(callback);
            }
        });
    }

    /**
     * Called directly on the caller's thread. It clears token data but leaves the active session
     * registered.
     */
    public void luaCloseSession() {
        FacebookProxy.getInstance().closeSession();
    }

    public void luaRequestUserInfo(final InvokeCallback callback) {
        MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FacebookProxy.getInstance().requestUserInfo(callback);
            }
        });
    }

    public void luaGetFriendList(final InvokeCallback callback) {
        MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FacebookProxy.getInstance().getFriendList(callback);
            }
        });
    }

    /**
     * All five arguments are captured as finals and passed through unchanged once the UI thread
     * runs the Runnable.
     */
    public void luaSendRequestToFriends(final List<String> fids, final String title, final String message, final Map<Object, Object> data, final InvokeCallback callback) {
        MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FacebookProxy.getInstance().sendRequestToFriends(fids, title, message, data, callback);
            }
        });
    }

    /**
     * params become Open Graph object properties and data becomes its data object. actionType and
     * objectType are joined to the namespace later on.
     */
    public void luaSendNewsFeedWithParameters(final HashMap<String, Object> params, final HashMap<Object, Object> data, final String actionType, final String objectType, final InvokeCallback callback) {
        MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FacebookProxy.getInstance().sendNewsFeedWithParameters(params, data, actionType, objectType, callback);
            }
        });
    }

    public boolean luaIsShareLogin() {
        return FacebookProxy.getInstance().isShareLogin();
    }

    public void luaShareLogin() {
        MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FacebookProxy.getInstance().shareLogin();
            }
        });
    }

    public void luaTokenForBusiness(final InvokeCallback callback) {
        MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FacebookProxy.getInstance().tokenForBusiness(callback);
            }
        });
    }

    public void luaReadAppRequests(final InvokeCallback callback) {
        MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FacebookProxy.getInstance().readAppRequests(callback);
            }
        });
    }

    /**
     * 必须在Activity.onCreate 里调用
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * 必须在Activity.onStart 里调用
     */
    public void onStart() {
        // Hooks the logging statusCallback onto whichever session is active at start. If no
        // session exists yet, nothing is attached.
        Session session = Session.getActiveSession();
        if (session != null) {
            session.addCallback(statusCallback);
        }
    }

    /**
     * 必须在Activity.onStop 里调用
     */
    public void onStop() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.removeCallback(statusCallback);
        }
    }

    /**
     * Forwards login and permission dialog results to the active session. Without this step,
     * openForRead and the new-permission requests started here never finish.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(MainActivityHolder.ACTIVITY, requestCode, resultCode, data);
        }
    }

    /**
     * Stores the active session's state in the bundle so the SDK can restore it when the activity
     * is recreated.
     */
    public void onSaveInstanceState(Bundle outState) {
        Session session = Session.getActiveSession();
        if (session != null) {
            Session.saveSession(session, outState);
        }
    }

    /**
     * Double-checked lazy creation: the first null test skips the lock once the instance exists,
     * and the second test inside the lock stops two threads from each building one.
     */
    public static FacebookProxy getInstance() {
        if (instance == null) {
            synchronized (FacebookProxy.class) {
                if (instance == null) {
                    instance = new FacebookProxy();
                }
            }
        }
        return instance;
    }

    public void init() {
        initSession();
    }

    /**
     * Reuses an active session if one exists. Otherwise it creates a session bound to the activity
     * and makes it active.
     */
    private void initSession() {
        Session session = Session.getActiveSession();
        if (session == null) {
            session = new Session(MainActivityHolder.ACTIVITY);
            Session.setActiveSession(session);

            // CREATED_TOKEN_LOADED means the new session found a cached token, so it is opened for
            // read at once with the login request code and no status callback.
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                Session.OpenRequest openReq = new Session.OpenRequest(MainActivityHolder.ACTIVITY);
                openReq.setRequestCode(REQUEST_CODE_LOGIN);
                session.openForRead(openReq);
            }
        }
        // Runs in both branches, so loginSession always matches the active session after init.
        loginSession = session;
    }

    /**
     * A session stuck in OPENING is torn down first. sessionLogout then calls this same callback's
     * onSuccess with an empty map, before the login result arrives.
     */
    public void login(final InvokeCallback callback) {
        Session session = Session.getActiveSession();
        if (session != null) {
            // Only OPENING triggers the teardown. A session in any other state is kept and handled
            // by initSession and sessionLogin.
            if (session.getState().equals(SessionState.OPENING)) {
                sessionLogout(callback);
            }
        }
        initSession();
        sessionLogin(callback);
    }

    /**
     * Maps SDK session states to the callback. OPENED or OPENED_TOKEN_UPDATED gives onSuccess with
     * a map holding accessToken, CLOSED_LOGIN_FAILED gives onCancel, an exception gives onError,
     * and OPENING is ignored until the next change.
     */
    private void sessionLogin(final InvokeCallback callback) {
        Session.StatusCallback innerCallback = new Session.StatusCallback() {
            @Override
            public void call(final Session session, final SessionState state, final Exception exception) {
                // An exception takes priority over the reported state, so a failed open is
                // reported as an error even if a state came with it.
                if (exception != null) {
                    final String exceptionStr = exception.toString();
                    MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(RESPONSE_CODE_ERROR_LOGIN, exceptionStr);
                        }
                    });
                } else if (state.equals(SessionState.OPENED) || state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
                    // The token is read here, on the SDK callback thread, and only the finished
                    // map is handed to the GL thread.
                    final HashMap<String, String> ret = new HashMap<>();
                    ret.put("accessToken", session.getAccessToken());
                    MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(ret);
                        }
                    });
                } else if (state.equals(SessionState.OPENING)) {
                    // still opening, wait for the next state change
                } else if (state.equals(SessionState.CLOSED_LOGIN_FAILED)) {
                    // A failed login, which includes the user closing the dialog, is reported as a
                    // cancel and not as an error.
                    MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCancel();
                        }
                    });
                }
            }
        };

        // initSession has just ensured an active session exists, so this is not null when called
        // from login.
        Session session = Session.getActiveSession();
        // A session that is neither opened nor closed, such as a fresh CREATED one, can be opened
        // in place and keep its request code. An opened or closed session cannot be reopened, so
        // openActiveSession builds a new one and allows login UI (true).
        if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(MainActivityHolder.ACTIVITY).setCallback(innerCallback).setRequestCode(REQUEST_CODE_LOGIN));
        } else {
            // The session opened here becomes the new active session, not the one read above.
            Session.openActiveSession(MainActivityHolder.ACTIVITY, true, innerCallback);
        }
    }

    /**
     * Counts as logged in only in OPENED or OPENED_TOKEN_UPDATED. OPENING and the CREATED states
     * return false.
     */
    public boolean isLogin() {
        Session session = Session.getActiveSession();
        return (session != null) && (session.getState().equals(SessionState.OPENED) || session.getState().equals(SessionState.OPENED_TOKEN_UPDATED));
    }

    public void logout(final InvokeCallback callback) {
        sessionLogout(callback);
    }

    /**
     * With no active session this does nothing, and the callback is not called.
     */
    private void sessionLogout(final InvokeCallback callback) {
        Session session = Session.getActiveSession();
        if (session != null) {
            // Success is posted before the session is closed, and any exception thrown by the
            // callback is caught and printed so it cannot break the GL-thread task.
            MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.onSuccess(new HashMap());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Removes the logging callback first, so closing the session does not log through it.
            session.removeCallback(statusCallback);
            session.closeAndClearTokenInformation();
            // Clearing the active session makes the next initSession create a fresh Session and
            // not reuse the closed one.
            Session.setActiveSession(null);
        }
    }

    /**
     * Unlike sessionLogout it keeps the session active and calls no callback.
     */
    private void closeSession() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
    }

    /**
     * Returns null when no session is active. Otherwise it returns whatever token the session
     * holds, which may be empty before login.
     */
    public String accessToken() {
        Session session = Session.getActiveSession();
        return session != null ? session.getAccessToken() : null;
    }

    /**
     * Profile fetch in two steps: the permission check must succeed before makeRequestUserInfo
     * runs. Errors and cancels from the check are passed on via the GL thread.
     */
    public void requestUserInfo(final InvokeCallback callback) {
        // onSuccess ignores its result, which is null from startRequestWithPermissionNeeded, and
        // starts the Graph request.
        InvokeCallback innerCallback = new InvokeCallback() {
            @Override
            public void onSuccess(Object result) {
                makeRequestUserInfo(callback);
            }

            @Override
            public void onError(final int errorCode, final String errExtra) {
                MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(errorCode, errExtra);
                    }
                });
            }

            @Override
            public void onCancel() {
                MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCancel();
                    }
                });
            }
        };
        // Both permissions are checked, and any one not yet granted is asked for before the
        // request.
        startRequestWithPermissionNeeded(
                new ArrayList<String>(Arrays.asList("public_profile", "user_friends")),
                innerCallback);
    }

    /**
     * Falls back to the login session on first use, so a user already logged in also counts as
     * share-logged in.
     */
    public boolean isShareLogin() {
        if (shareSession == null && loginSession != null) {
            shareSession = loginSession;
        }
        return (shareSession != null) && (shareSession.getState().equals(SessionState.OPENED) || shareSession.getState().equals(SessionState.OPENED_TOKEN_UPDATED));
    }

    /**
     * Opens a session for sharing. Results go only to the log, so callers must poll isShareLogin
     * to learn the outcome.
     */
    public void shareLogin() {
        if (shareSession == null && loginSession != null) {
            shareSession = loginSession;
        }

        // Any share session not in CREATED state, including an opened one, is replaced by a new
        // Session that becomes active. Only an unopened CREATED session is kept.
        if (shareSession == null || !shareSession.getState().equals(SessionState.CREATED)) {
            shareSession = new Session(MainActivityHolder.ACTIVITY);
            Session.setActiveSession(shareSession);
        }


        // A session just created above is neither opened nor closed, so it normally takes this
        // branch and opens for read with a logging callback.
        if (!shareSession.isOpened() && !shareSession.isClosed()) {

            Session.OpenRequest request = new Session.OpenRequest(MainActivityHolder.ACTIVITY);
            request.setCallback(new Session.StatusCallback() {
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    if (exception == null) {
                        if (state.equals(SessionState.OPENED) || state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
                            Log.d(FacebookProxy.TAG, "SessionState.OPENED");
                        } else if (state.equals(SessionState.CLOSED_LOGIN_FAILED)) {
                            Log.d(FacebookProxy.TAG, "SessionState.CLOSED_LOGIN_FAILED");
                        }
                    } else {
                        Log.d(FacebookProxy.TAG, exception.toString());
                    }
                }
            });

            shareSession.openForRead(request);

        } else {

            // Reached when the kept session is already opened or closed. openActiveSession creates
            // and activates another session, which shareSession does not point to.
            Session.openActiveSession(MainActivityHolder.ACTIVITY, true, new Session.StatusCallback() {
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    if (exception == null) {
                        if (state.equals(SessionState.OPENED) || state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
                            Log.d(FacebookProxy.TAG, "SessionState.OPENED");
                        } else if (state.equals(SessionState.CLOSED_LOGIN_FAILED)) {
                            Log.d(FacebookProxy.TAG, "SessionState.CLOSED_LOGIN_FAILED");
                        }
                    } else {
                        Log.d(FacebookProxy.TAG, exception.toString());
                    }
                }
            });
        }
    }

    /**
     * Fetches id, name and picture of the current user. Success gives the raw JSON text, and
     * failure gives error code 0 with the SDK error text.
     */
    private void makeRequestUserInfo(final InvokeCallback callback) {
        final Session session = Session.getActiveSession();
        Bundle params = new Bundle();
        params.putString("fields", "id,name,picture");
        // The session is captured here so the completion handler can tell whether the user
        // switched sessions while the request was in flight.
        Request req = new Request(session, "me", params, HttpMethod.GET,
                new Request.Callback() {
                    public void onCompleted(Response response) {
                        final FacebookRequestError error = response.getError();
                        if (error != null) {
                            MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(0, error.toString());
                                }
                            });
                        } else if (session == Session.getActiveSession()) {
                            // Reached only when the active session is unchanged. Otherwise the
                            // response is dropped and no callback runs.
                            final String raw = response.getRawResponse();
                            MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(raw);
                                }
                            });
                        }
                    }
                });
        req.executeAsync();
    }

    /**
     * After the permission check, requests the friend list and converts it to a JSON array string.
     * Each element carries id, name, picture, installed and devices, taken as raw Graph
     * properties.
     */
    public void getFriendList(final InvokeCallback callback) {
        InvokeCallback innerCallback = new InvokeCallback() {
            @Override
            public void onSuccess(Object result) {

                final Session session = Session.getActiveSession();
                // The captured session is compared with the active one on completion, so replies
                // for a replaced session are discarded.
                Request friendRequest = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {
                    @Override
                    public void onCompleted(final List<GraphUser> users, Response response) {
                        final FacebookRequestError error = response.getError();
                        if (error != null) {
                            MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(0, error.toString());
                                }
                            });
                        } else if (session == Session.getActiveSession()) {
                            MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A null list yields no callback. A JSONException is printed
                                    // and also yields no callback.
                                    if (users != null) {
                                        try {
                                            // For example, two friends give a two-element array,
                                            // each element a JSON object with those five keys.
                                            // Missing properties come back null from getProperty.
                                            JSONArray jsonArray = new JSONArray();
                                            for (GraphUser user : users) {
                                                JSONObject jobj = new JSONObject();
                                                jobj.put("id", user.getProperty("id"));
                                                jobj.put("name", user.getProperty("name"));
                                                jobj.put("picture", user.getProperty("picture"));
                                                jobj.put("installed", user.getProperty("installed"));
                                                jobj.put("devices", user.getProperty("devices"));

                                                jsonArray.put(jobj);
                                            }
                                            String jsonString = jsonArray.toString();
                                            callback.onSuccess(jsonString);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }
                            });
                        }
                    }
                });
                // One page of up to 1000 friends starting at offset 0. Friends past that limit are
                // not fetched.
                Bundle params = new Bundle();
                params.putString("fields", "id,name,picture,installed,devices");
                params.putInt("limit", 1000);
                params.putInt("offset", 0);
                friendRequest.setParameters(params);
                friendRequest.executeAsync();
            }

            @Override
            public void onError(final int errorCode, final String errExtra) {
                MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(errorCode, errExtra);
                    }
                });
            }

            @Override
            public void onCancel() {
                MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCancel();
                    }
                });
            }
        };
        startRequestWithPermissionNeeded(
                new ArrayList<String>(Arrays.asList("public_profile", "user_friends")),
                innerCallback);
    }

    /**
     * Needs publish_actions. Once the permission check passes, it builds an Open Graph object and
     * hands it to sendNewsFeedWithObject, which posts the object and then an action.
     */
    public void sendNewsFeedWithParameters(final HashMap<String, Object> params, final HashMap<Object, Object> data, final String actionType, final String objectType, final InvokeCallback callback) {

        ArrayList<String> permissionsNeeded = new ArrayList<String>(Arrays.asList("publish_actions"));
        InvokeCallback innerCallback = new InvokeCallback() {
            @Override
            public void onSuccess(Object result) {
                // The object type is namespaced, so objectType "item" becomes "cuteanimal:item".
                OpenGraphObject ogb = OpenGraphObject.Factory.createForPost(createOGType(objectType));

                // Each params entry is copied as a top-level object property, with values passed
                // through unchanged.
                for (String key : params.keySet()) {
                    ogb.setProperty(key, params.get(key));
                }

                // A null or empty data map adds no data object. Otherwise the map is turned into
                // JSON and set as the object's data.
                if (data != null && data.size() > 0) {
                    JSONObject jsonObject = new JSONObject(data);
                    GraphObject go = GraphObject.Factory.create(jsonObject);
                    ogb.setData(go);
                }

                sendNewsFeedWithObject(ogb, actionType, objectType, callback);
            }

            @Override
            public void onError(int errorCode, String errExtra) {
                callback.onError(errorCode, errExtra);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        };

        startRequestWithPermissionNeeded(permissionsNeeded, innerCallback);
    }

    /**
     * Opens the Facebook requests dialog. The result reaches the callback directly from the dialog
     * listener, not through runOnGLThread.
     */
    public void sendRequestToFriends(List<String> friendIds, String title, String message, Map<Object, Object> params, final InvokeCallback callback) {
        Bundle parameters = new Bundle();
        // The friend list is added only inside this block, so when params is null the "to" field
        // is never set, even if friendIds is given.
        if (params != null) {
            Iterator<Map.Entry<Object, Object>> iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Object, Object> entry = iter.next();
                parameters.putString(entry.getKey().toString(), entry.getValue().toString());
            }

            // Joins ids with commas and no spaces: ["11","22","33"] becomes "to"="11,22,33". An
            // empty list leaves "to" unset.
            if (friendIds != null && friendIds.size() > 0) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0, j = friendIds.size(); i < j; i++) {
                    String friendId = friendIds.get(i).toString();
                    if (i == 0) {
                        sb.append(friendId);
                    } else {
                        sb.append(",").append(friendId);
                    }
                }

                parameters.putString("to", sb.toString());
            }
        }
        // The active session is passed as it is, and the dialog is built and shown on the calling
        // thread, which the lua wrapper makes the UI thread.
        Session session = Session.getActiveSession();
        WebDialog.RequestsDialogBuilder builder = new WebDialog.RequestsDialogBuilder(MainActivityHolder.ACTIVITY, session, parameters);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setOnCompleteListener(new WebDialog.OnCompleteListener() {
            @Override
            public void onComplete(Bundle values, FacebookException error) {
                // A dialog failure is reported with error code 1.
                if (error != null) {
                    callback.onError(1, error.toString());
                } else {
                    // A "request" value means the request was sent. Its absence, for example when
                    // the user closes the dialog, is treated as a cancel.
                    final String requestId = values.getString("request");
                    if (requestId != null) {
                        Log.i(TAG, "request sent");

                        List<String> uids = new ArrayList<String>();
                        // Every returned key starting with "to" is treated as a recipient id, and
                        // its string value is collected in no set order.
                        Iterator<String> keyIterator = values.keySet().iterator();
                        while (keyIterator.hasNext()) {
                            String key = keyIterator.next();
                            if (key != null && key.startsWith("to")) {
                                uids.add(values.getString(key));
                            }
                        }

                        // The callback receives a map with the request id under requestIds and the
                        // recipient list under snsIds.
                        Map<String, Object> ret = new HashMap<String, Object>();
                        ret.put("requestIds", requestId);
                        ret.put("snsIds", uids);
                        callback.onSuccess(ret);
                    } else {
                        Log.i(TAG, "request cancelled");
                        callback.onCancel();
                    }
                }
            }
        });
        final WebDialog requestsDialog = builder.build();
        requestsDialog.show();
    }

    //检测并获取所有需要的permission
    private void startRequestWithPermissionNeeded(final ArrayList<String> permissionsNeeded, final InvokeCallback callback) {

        // Reads the user's permission list and collects needed permissions that are not marked
        // granted. If all are granted it reports success with null, and if any are missing it
        // requests them and reports the result of that request.
        final Session session = Session.getActiveSession();

        // The session is captured so a reply that arrives after the active session changed is
        // ignored.
        Request permissionRequest = Request.newGraphPathRequest(session, "/me/permissions", new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                FacebookRequestError error = response.getError();
                if (error != null) {
                    Log.i(TAG, error.toString());
                    callback.onError(0, error.toString());
                } else if (session == Session.getActiveSession()) {
                    // Expects the Graph response to hold a "data" array of objects with
                    // "permission" and "status" fields.
                    JSONArray dataArray = (JSONArray) response.getGraphObject().getProperty("data");
                    // An empty permission list takes no branch, so the callback is not called.
                    if (dataArray.length() > 0) {
                        ArrayList<String> requestPermissions = new ArrayList<String>();
                        // Example: needed [public_profile, user_friends], with public_profile
                        // granted and user_friends declined, gives requestPermissions
                        // [user_friends].
                        for (int j = 0; j < permissionsNeeded.size(); j++) {
                            String needPerm = permissionsNeeded.get(j);
                            boolean found = false;
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject obj = dataArray.optJSONObject(i);
                                try {
                                    // Matching is case-insensitive and requires status "granted".
                                    // Any other status leaves found false, so the permission is
                                    // asked for again.
                                    if (obj.getString("permission") != null && obj.getString("permission").equalsIgnoreCase(needPerm)) {
                                        if (obj.getString("status") != null && obj.getString("status").equalsIgnoreCase("granted")) {
                                            found = true;
                                            break;
                                        }

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            if (!found) {
                                requestPermissions.add(needPerm);
                            }
                        }
                        // Missing permissions are asked for through the publish-permission
                        // request, whether they are read or publish permissions.
                        if (requestPermissions.size() > 0) {
                            // Request code 100 goes to the SDK and comes back through
                            // onActivityResult to the active session.
                            Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(MainActivityHolder.ACTIVITY, requestPermissions);
                            newPermissionsRequest.setRequestCode(100);

                            // Posts made with the new permissions default to being visible to
                            // everyone.
                            newPermissionsRequest.setDefaultAudience(SessionDefaultAudience.EVERYONE);
                            newPermissionsRequest.setCallback(new Session.StatusCallback() {
                                @Override
                                public void call(Session session, SessionState state, Exception exception) {
                                    if (exception == null) {
                                        callback.onSuccess(null);
                                    } else {
                                        callback.onError(1, exception.toString());
                                    }
                                }
                            });
                            session.requestNewPublishPermissions(newPermissionsRequest);
                        } else {
                            // Nothing is missing, so the caller continues at once with no dialog.
                            callback.onSuccess(null);
                        }
                    }

                }
            }
        });
        permissionRequest.executeAsync();
    }

    /**
     * Two chained Graph posts: first the object is created, then its new id is placed in an
     * action. The callback receives either the action's JSON or the first error, with code -1.
     */
    private void sendNewsFeedWithObject(OpenGraphObject ogb, final String actionType, final String objectType, final InvokeCallback callback) {
        //创建object 完成回调
        Request.Callback objectCallback = new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                FacebookRequestError error = response.getError();
                if (error != null) {
                    Log.i(TAG, "err:" + error.getErrorMessage());
                    callback.onError(-1, error.toString());
                } else {

                    //创建Action 命名
                    OpenGraphAction openGraphAction = OpenGraphAction.Factory.createForPost(OG_NAMESPACE + ":" + actionType);
                    // Marks the action as explicitly shared when it is posted.
                    openGraphAction.setExplicitlyShared(true);
                    // The action links to the object through a property named after objectType,
                    // holding the id the first post returned.
                    openGraphAction.setProperty(objectType, response.getGraphObject().getProperty("id"));

                    Request.Callback actionCallback = new Request.Callback() {

                        @Override
                        public void onCompleted(Response response) {
                            FacebookRequestError error = response.getError();
                            if (error != null) {
                                callback.onError(-1, error.toString());
                            } else {
                                callback.onSuccess(response.getGraphObject().getInnerJSONObject().toString());
                            }
                        }
                    };

                    //request发送
                    Request actionRequest = Request.newPostOpenGraphActionRequest(Session.getActiveSession(), openGraphAction, actionCallback);
                    actionRequest.executeAsync();
                }
            }
        };

        //request发送
        Request objectRequest = Request.newPostOpenGraphObjectRequest(Session.getActiveSession(), ogb, objectCallback);
        objectRequest.executeAsync();
    }

    /**
     * Asks for the token_for_business field of the current user without a permission check.
     * Success gives the raw JSON text, and only while the session that started the request is
     * still active.
     */
    public void tokenForBusiness(final InvokeCallback callback) {
        final Session session = Session.getActiveSession();
        Bundle params = new Bundle();
        params.putString("fields", "token_for_business");
        Request req = new Request(session, "me", params, HttpMethod.GET,
                new Request.Callback() {
                    public void onCompleted(Response response) {
                        final FacebookRequestError error = response.getError();
                        if (error != null) {
                            MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(0, error.toString());
                                }
                            });
                        } else if (session == Session.getActiveSession()) {
                            final String raw = response.getRawResponse();
                            MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(raw);
                                }
                            });
                        }
                    }
                });
        req.executeAsync();
    }

    /**
     * Lists the user's app requests and returns the raw JSON. Unlike the other reads, it reports
     * success even if the active session changed in the meantime.
     */
    public void readAppRequests(final InvokeCallback callback) {
        final Session session = Session.getActiveSession();
        Request requests = new Request(session, "/me/apprequests", null, HttpMethod.GET, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                final FacebookRequestError error = response.getError();
                if (error != null) {
                    MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(0, error.toString());
                        }
                    });
                } else {
                    final String raw = response.getRawResponse();
                    MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(raw);
                        }
                    });
                }
            }
        });
        requests.executeAsync();
    }

    /**
     * Prefixes a type with the namespace and a colon, as in "cuteanimal:item".
     */
    private String createOGType(String type) {
        return OG_NAMESPACE + ":" + type;
    }

    /**
     * Shared status listener attached in onStart. It only logs open, failed-login and exception
     * events, and never touches a caller's callback.
     */
    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if (exception == null) {
                if (state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED) {
                    Log.d(FacebookProxy.TAG, "SessionState.OPENED");
                } else if (state == SessionState.CLOSED_LOGIN_FAILED) {
                    Log.d(FacebookProxy.TAG, "SessionState.CLOSED_LOGIN_FAILED");
                }
            } else {
                Log.d(FacebookProxy.TAG, exception.toString());
            }
        }
    }

}
