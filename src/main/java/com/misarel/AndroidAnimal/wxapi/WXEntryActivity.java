/*
 * Relays WeChat SDK events for this package. An IWXAPI built with PlatformHelper's app id parses
 * each incoming intent through handleIntent, which calls onReq or onResp here. Both callbacks end
 * with finish, so the activity never stays open.
 */
package com.misarel.AndroidAnimal.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.misarel.android.MainActivityHolder;
import com.misarel.android.platform.PlatformHelper;
import com.misarel.hellolua.MainActivity;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private static final String 	TAG = WXEntryActivity.class.getSimpleName();
	
	private IWXAPI 	mWXApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    mWXApi = WXAPIFactory.createWXAPI(this, PlatformHelper.getWXAppId());
	    mWXApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    // Replaces the held intent so that later getIntent calls see this one.
	    setIntent(intent);
	    mWXApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		Log.d(TAG, "------onReq." + baseReq.transaction);
        // Only request type 4 launches MainActivity. With MainActivityHolder.ACTIVITY non-null,
        // CLEAR_TOP brings an existing MainActivity forward by clearing what sits above it;
        // otherwise a plain start is used.
        if (baseReq.getType() == 4) {
        	if (MainActivityHolder.ACTIVITY != null) {
        		Log.d(TAG, "AndroidBubbleActivity BROUGHT_TO_FRONT");
        		Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent); 
        	} else {
        		Log.d(TAG, "SplashActivity start");
        		Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent); 
        	}
        }
        finish();
	}

	@Override
	public void onResp(BaseResp baseResp) {
		Log.d(TAG, "------onResp." + baseResp.transaction + ":" + baseResp.errCode + ":" + baseResp.errStr);
		finish();
	}
}
