/*
 * Lets a social platform SDK follow the app's lifecycles: two hooks cover attaching the base
 * context and creating the Application, and the rest mirror the activity's callbacks, including
 * activity results and new intents.
 */
package com.misarel.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Application and activity lifecycle hooks of a social platform SDK.
 */
public interface SocialPlatformHelper {
    void onAppAttachBaseContext(Application application, Context base);

    void onApplicationCreate(Application application);

    void onActivityCreate(Bundle savedInstanceState);

    void onActivityResult(int requestCode, int responseCode, Intent intent);

    void onActivityStart();

    void onActivityResume();

    void onActivityNewIntent(Intent intent);

    void onActivityPause();

    void onActivityStop();

    void onActivityDestroy();
}
