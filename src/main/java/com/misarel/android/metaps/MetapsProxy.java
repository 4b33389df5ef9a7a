/*
 * Wraps the metaps SDK Factory in a singleton created on first use. onCreate stores the activity
 * and initialises the SDK, onResume sends the install report, and the offer wall reuses the stored
 * activity, so onCreate must run first. Exceptions are printed, not rethrown.
 */
package com.misarel.android.metaps;

import android.app.Activity;

import net.metaps.sdk.Factory;

public class MetapsProxy {

	private static MetapsProxy instance = null;
	private Activity mActivity;
	
	public static MetapsProxy getInstance() {
        if (instance == null) {
            instance = new MetapsProxy();
        }
        return instance;
    }
	
	public void onCreate(final Activity activity, MetapsReceiver receiver, String metapsApikey, int testMode) {
		try {
			mActivity = activity;
			Factory.initialize(mActivity, receiver, metapsApikey, testMode);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	public void onResume() {
		runInstallReport();
    }
	
	public void runInstallReport() {
		try {
			Factory.runInstallReport();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void goMetapsOfferWall(String userId) {
		try {
			Factory.launchOfferWall(mActivity, userId, "scenario");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
