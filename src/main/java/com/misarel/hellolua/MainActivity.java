/*
 * Forwards each activity lifecycle event to SocialPlatformHelperProxy, calling it after super for
 * set-up events and before super for tear-down events. onCreate also registers this activity with
 * MainActivityHolder, sets up the clipboard and share helpers, reports the notification-opened
 * point and starts LogService.
 */
package com.misarel.hellolua;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.misarel.android.BaseActivity;
import com.misarel.android.LogService;
import com.misarel.android.MainActivityHolder;
import com.misarel.android.gsp.GspProxy;
import com.misarel.android.platform.facebook.FacebookProxy;
import com.misarel.android.utils.ClipboardUtil;
import com.misarel.android.utils.SystemShareUtil;
import com.misarel.hellolua.aps.proxy.SocialPlatformHelperProxy;

/**
 * The game's activity. The engine draws its screen and is not part of this project, so the
 * content is a plain empty view; this class joins what only the activity can.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty view satisfies setContentView; nothing is drawn through it.
        setContentView(new View(this));
        MainActivityHolder.setActivity(this);
        ClipboardUtil.init(this);
        SystemShareUtil.init(this);
        SocialPlatformHelperProxy.getInstance().onActivityCreate(savedInstanceState);
        GspProxy.getInstance().callNotification89PointAtOnCreate();
        // Starting a service that is already running only delivers another start command, so a
        // recreated activity does not start a second instance.
        startService(new Intent(this, LogService.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        SocialPlatformHelperProxy.getInstance().onActivityStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SocialPlatformHelperProxy.getInstance().onActivityResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that created
        // the activity.
        setIntent(intent);
        SocialPlatformHelperProxy.getInstance().onActivityNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SocialPlatformHelperProxy.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only FacebookProxy receives saved state; the helper proxy has no such call.
        FacebookProxy.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        // Helpers hear pause, stop and destroy before the framework's own handling runs.
        SocialPlatformHelperProxy.getInstance().onActivityPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        SocialPlatformHelperProxy.getInstance().onActivityStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        SocialPlatformHelperProxy.getInstance().onActivityDestroy();
        super.onDestroy();
    }
}
