/*
 * One shared proxy stands in for all helpers: APSManager adds each by class name, and each
 * lifecycle call loops over the map's values in insertion order. With no helpers registered every
 * call does nothing. The loops catch nothing, so a helper that throws stops the call from reaching
 * the helpers after it.
 */
package com.misarel.hellolua.aps.proxy;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.misarel.android.SocialPlatformHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Forwards every lifecycle call to each registered helper, in the order they were registered.
 */
public class SocialPlatformHelperProxy implements SocialPlatformHelper {

    private static final SocialPlatformHelperProxy instance = new SocialPlatformHelperProxy();

    /**
     * Keyed by class name: registering a class again replaces its helper.
     */
    private final Map<String, SocialPlatformHelper> helpers = new LinkedHashMap<String, SocialPlatformHelper>();

    public static SocialPlatformHelperProxy getInstance() {
        return instance;
    }

    public void addHelper(String className, SocialPlatformHelper helper) {
        // Re-adding a key replaces the helper but keeps its first position: register A, then B,
        // then A again, and calls go to the new A, then B.
        helpers.put(className, helper);
    }

    @Override
    public void onAppAttachBaseContext(Application application, Context base) {
        // Only helpers already in the map receive a call; one added later misses the events before
        // it.
        for (SocialPlatformHelper helper : helpers.values()) {
            helper.onAppAttachBaseContext(application, base);
        }
    }

    @Override
    public void onApplicationCreate(Application application) {
        for (SocialPlatformHelper helper : helpers.values()) {
            helper.onApplicationCreate(application);
        }
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        // savedInstanceState is null on a first create and is passed through as is.
        for (SocialPlatformHelper helper : helpers.values()) {
            helper.onActivityCreate(savedInstanceState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // requestCode reaches every helper unchanged, so each must ignore codes it did not start.
        for (SocialPlatformHelper helper : helpers.values()) {
            helper.onActivityResult(requestCode, responseCode, intent);
        }
    }

    @Override
    public void onActivityStart() {
        for (SocialPlatformHelper helper : helpers.values()) {
            helper.onActivityStart();
        }
    }

    @Override
    public void onActivityResume() {
        for (SocialPlatformHelper helper : helpers.values()) {
            helper.onActivityResume();
        }
    }

    @Override
    public void onActivityNewIntent(Intent intent) {
        for (SocialPlatformHelper helper : helpers.values()) {
            helper.onActivityNewIntent(intent);
        }
    }

    @Override
    public void onActivityPause() {
        for (SocialPlatformHelper helper : helpers.values()) {
            helper.onActivityPause();
        }
    }

    @Override
    public void onActivityStop() {
        for (SocialPlatformHelper helper : helpers.values()) {
            helper.onActivityStop();
        }
    }

    @Override
    public void onActivityDestroy() {
        for (SocialPlatformHelper helper : helpers.values()) {
            helper.onActivityDestroy();
        }
    }
}
