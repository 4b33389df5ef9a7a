/*
 * Adapts the social-platform lifecycle interface to Facebook. Activity create, result, start and
 * stop are forwarded to the FacebookProxy singleton, with saved state and result arguments passed
 * through unchanged. The application-level hooks and the resume, new-intent, pause and destroy
 * hooks do nothing, so Facebook work only begins at activity creation.
 */
package com.misarel.android.platform.facebook;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.misarel.android.SocialPlatformHelper;

public class FacebookSocialPlatformHelper implements SocialPlatformHelper {
  @Override
  public void onAppAttachBaseContext(Application application, Context base) {

  }

  @Override
  public void onApplicationCreate(Application application) {

  }

  @Override
  public void onActivityCreate(Bundle savedInstanceState) {
    FacebookProxy.getInstance().onCreate(savedInstanceState);
  }

  @Override
  public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    FacebookProxy.getInstance().onActivityResult(requestCode, responseCode, intent);
  }

  @Override
  public void onActivityStart() {
    FacebookProxy.getInstance().onStart();
  }

  @Override
  public void onActivityResume() {

  }

  @Override
  public void onActivityNewIntent(Intent intent) {

  }

  @Override
  public void onActivityPause() {

  }

  @Override
  public void onActivityStop() {
    FacebookProxy.getInstance().onStop();
  }

  @Override
  public void onActivityDestroy() {

  }
}
