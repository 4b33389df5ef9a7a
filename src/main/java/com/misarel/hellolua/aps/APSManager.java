package com.misarel.hellolua.aps;

import android.util.Log;

import com.misarel.android.SocialPlatformHelper;
import com.misarel.hellolua.aps.proxy.SocialPlatformHelperProxy;

/**
 * Registers social platform helpers by class name, so a build holds only the platforms it ships.
 */
public class APSManager {

    static final String TAG = APSManager.class.getName();

    private static final APSManager instance = new APSManager();

    public static APSManager getInstance() {
        return instance;
    }

    /**
     * Creates the helper and adds it to SocialPlatformHelperProxy. A class this build does not hold
     * is logged and skipped.
     */
    public void registerPlatformHelper(String className) {
        try {
            SocialPlatformHelper helper = (SocialPlatformHelper) Class.forName(className).newInstance();
            SocialPlatformHelperProxy.getInstance().addHelper(className, helper);
            Log.i(TAG, "registered platform helper " + className);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "platform helper " + className + " is not in this build");
        } catch (Exception e) {
            Log.e(TAG, "unable to create platform helper " + className, e);
        }
    }
}
