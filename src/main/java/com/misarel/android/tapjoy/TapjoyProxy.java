/*
 * Wraps the Tapjoy SDK in one lazily created shared object. onCreate sends the connect request,
 * and the other methods forward resume, pause, offer-wall and user-id calls to
 * TapjoyConnect.getTapjoyConnectInstance(). Failures never reach the caller: onCreate, onResume,
 * onPause and showOffer silently swallow any Throwable, and setUserID prints the trace of an
 * Exception.
 */
package com.misarel.android.tapjoy;

import android.content.Context;
import android.util.Log;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;

import java.util.Hashtable;

public class TapjoyProxy {

	private static TapjoyProxy instance;

	/**
	 * Creates the object on the first call and returns that same one on every later call.
	 */
	public static TapjoyProxy getInstance() {
		if (instance == null) {
			instance = new TapjoyProxy();
		}
		return instance;
	}

	public void onCreate(Context context, String appId, String appKey) {

		try {
			Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
			connectFlags.put("enable_logging", "true");
			// The notifier only logs the outcome, so nothing records whether the connect
			// succeeded.
			TapjoyConnect.requestTapjoyConnect(context, appId, appKey, connectFlags, new TapjoyConnectNotifier() {
				@Override
				public void connectSuccess() {
					Log.i("tapjoy", "The Connect call succeeded ");
				}
	
				@Override
				public void connectFail() {
					Log.i("tapjoy", "The connect call failed");
				}
			});
		} catch (Throwable ex) {

		}
	}

	public void onResume() {

		try {
			TapjoyConnect.getTapjoyConnectInstance().appResume();
		} catch (Throwable ex) {

		}

	}

	public void onPause() {

		try {
			TapjoyConnect.getTapjoyConnectInstance().appPause();
		} catch (Throwable ex) {

		}

	}
	
	public void showOffer() {

		try {
			TapjoyConnect.getTapjoyConnectInstance().showOffers();
		} catch (Throwable ex) {

		}

	}

	public void setUserID(String userID) {
		try {
			TapjoyConnect.getTapjoyConnectInstance().setUserID(userID);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
