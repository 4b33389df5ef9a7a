/*
 * Wraps the GSP SDK behind a single eagerly created instance. It exposes a network check, SDK
 * setup with data-collection parameters, the game user id, the customer-support screen, SKU lookup
 * and purchases made through PaymentAgent transactions. Most methods read the shared
 * MainActivityHolder activity or context, so that holder must be filled before they are called.
 * Purchases are posted to the UI thread. SDK exceptions are caught and printed rather than
 * rethrown, so results reach callers only through the callbacks they pass in.
 */
package com.misarel.android.gsp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.util.Log;

import com.misarel.android.MainActivityHolder;
import com.misarel.gsp.android.CallbackModuleInit;
import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.base.CallbackBase;
import com.misarel.gsp.android.base.GspErrorCode;
import com.misarel.gsp.android.customersupport.GspCustomerSupportAgent;
import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.gsp.android.dc.model.DcParams;
import com.misarel.gsp.android.exception.GspException;
import com.misarel.gsp.android.payment.PaymentAgent;
import com.misarel.gsp.android.payment.Sku;
import com.misarel.gsp.android.payment.Transaction;
import com.misarel.gsp.android.payment.TransactionCallback;
import com.misarel.gsp.android.payment.channel.ChannelHive.ChannelId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GspProxy {
	
	static final String TAG = GspProxy.class.getName();
	
	/**
	 * Built when the class loads, so getInstance needs no locking and always returns this same
	 * object.
	 */
	private static final GspProxy instance = new GspProxy();
	
	public static GspProxy getInstance() {
		Log.i(TAG, "Get Instance-----");
		return instance;
	}
	
	/**
	 * 判断是否有网络
	 */
	public Boolean isNetworkAvailable() {
        // Requires MainActivityHolder.ACTIVITY to be set; a null activity throws here before any
        // network state is read.
        ConnectivityManager conMan = (ConnectivityManager) MainActivityHolder.ACTIVITY
        		.getSystemService(Context.CONNECTIVITY_SERVICE);

        State mobile = null;
        State wifi = null;
        NetworkInfo mobileNetworkInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetworkInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        
        // getNetworkInfo can return null when the device has no such network type; the state then
        // stays null and simply fails the CONNECTED comparison below.
        if (mobileNetworkInfo != null)
        	mobile = mobileNetworkInfo.getState();
        if (wifiNetworkInfo != null)
        	wifi = wifiNetworkInfo.getState();
        
        // Only CONNECTED counts, so a network that is still connecting reports false. Either
        // mobile or wifi being connected is enough.
        if (mobile == State.CONNECTED || wifi == State.CONNECTED) {
            return Boolean.TRUE;
        } else {
            return Boolean.FALSE;
        }
	}
	
	public void onCreate(
            String platformName,
            String gspId,
            String gspKey,
            String dcKey) {
    	initGSPSDK(platformName, gspId, gspKey, dcKey);
    }
    
	/**
	 * Looks at the launch intent: only when it carries a "msg" extra does it report a notification
	 * click, passing the "id" extra as the task id, which may itself be null.
	 */
	public void callNotification89PointAtOnCreate(){
		Intent intent = MainActivityHolder.ACTIVITY.getIntent();
		String msg = intent.getStringExtra("msg");
		if (msg != null) {
			String taskId = intent.getStringExtra("id");
			Log.i(TAG, "taskId-----" + taskId);
			GspDcAgent.dcOnclickNotification_89(MainActivityHolder.ACTIVITY.getApplicationContext(), taskId, null);
		}
	}
    
    public void initGSPSDK(
            String platformName,
            String gspId,
            String gspKey,
            String dcKey) {
    	
        try {
        	Log.i(TAG,"init gsp Begin."+"platform:"+platformName);
        	DcParams dcParams = new DcParams();
        	// Data collection is pointed at the TW node, while the environment below is
        	// initialised against the US server node; the two settings are independent.
        	dcParams.setDcServerNode(DcParams.DcServerNode.TW);
        	dcParams.setPlatform(platformName);  
        	dcParams.setUniqueKey(dcKey);
        	
        	// Initialisation completes asynchronously: onMoudleComplete fires per module and
        	// onAllMoudleComplete once overall, and both only log the outcome.
        	GspEnvironment.getInstance().init(MainActivityHolder.CONTEXT, gspId, gspKey, GspEnvironment.ServerNode.US, dcParams, new CallbackModuleInit() {
        		@Override
        		public void onAllMoudleComplete(GspErrorCode error, String error_msg) {
        			if (GspErrorCode.SUCCESS == error) {
        				Log.i(TAG, "init gsp module all success");
        			} else {
        				Log.e(TAG, "init gsp module fail " + error + " " + error_msg);
        			}
        		}
        		@Override
        		public void onMoudleComplete(GspEnvironment.GspModuleId moduleId, GspErrorCode error, String error_msg) {
        			if (GspErrorCode.SUCCESS == error) {
        				Log.i(TAG, "init gsp module " + moduleId + " success");
        			} else {
        				Log.e(TAG, "init gsp module " + moduleId + " fail " + error + " " + error_msg);
        			}
        			
        			// Only a default branch exists, so no module currently triggers follow-up
        			// work.
        			switch (moduleId) {
                		default:
                			break;
        			}
        		}
    		});
        } catch (GspException gspException) {
        	gspException.printStackTrace();
        }catch(Exception ex) {
        	ex.printStackTrace();
        }
	}
    
    public void setGameUserIdForGSP(String accountId) {
        // for gsp
    	Log.i(TAG, "set game user id=["+ (accountId == null? "null" : accountId) +"]");
        try {
        	// A null account id is logged and skipped rather than passed to the SDK.
        	if (accountId != null) {
        		Log.i(TAG, "set game user id="+accountId);
	            GspEnvironment.getInstance().setGameUserId(accountId);
        	}
        } catch (GspException gspException) {
            gspException.printStackTrace();
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public void showCustomerDiaLog(){
    	final Activity activity = MainActivityHolder.ACTIVITY;
    	Log.i(TAG, "showCustomerDiaLog Enter");
    	
    	// The feedback screen is shown from the UI thread, as Android requires for UI work, using
    	// the activity captured before posting.
    	activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "GspCustomerSupportAgent showJiraFeedbackMainActivity.");
				GspCustomerSupportAgent.getInstance().showJiraFeedbackMainActivity(activity);
			}
		});
    }
    
    public void getValidSkuList(String channelId, List<String> skuId,String locale, CallbackBase<List<Sku>> callback) {
    	// An id that matches no ChannelId yields null, which is then handed to startTransaction.
    	final ChannelId channel = getChannelById(channelId);
		PaymentAgent agent = PaymentAgent.getInstance();
	    final Activity ctx = MainActivityHolder.ACTIVITY;
	    // If starting the transaction or the query throws, the exception is only printed and this
	    // code never invokes the callback.
	    try {
	    	Transaction t = agent.startTransaction(channel, null,ctx);
	    	
	    	t.getValidSkuList(skuId, locale, callback);
	    	
	    } catch (Exception e) {
	        e.printStackTrace();
	        return;
	    }
	}
    
	//Turn platform-Id to gsp-ChannelId
    private ChannelId getChannelById(String channelId) {
		
    	ChannelId result = null;
    	ChannelId[] choices = ChannelId.values();
        
    	for (ChannelId c : choices) {
            if (channelId.equals(c.getId())) {
                result = c;
                break;
            }
        }
    	
    	return result;
	}

	/**
	 * Always uses the Google in-app billing channel with an empty platform map. The price string
	 * is parsed to a double inside the runnable; a malformed price such as "abc" throws
	 * NumberFormatException, which is caught there, so the callback is not called.
	 */
	public void buy(final String sku, final String price,final String currencyCode, final TransactionCallback callback){
    	MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
		    	PaymentAgent agent = PaymentAgent.getInstance();
	            final Activity ctx = MainActivityHolder.ACTIVITY;
	            try {
	            	Map<String, String> plats = new HashMap<String, String>();
	            	ChannelId cid = ChannelId.GOOGLEIAB;
	            		            
	                Transaction t = agent.startTransaction(cid, plats, ctx);
	                t.buy(sku, Double.parseDouble(price), currencyCode, "", callback);
	            } catch (Exception e) {
	                e.printStackTrace();
	                return;
	            }
			}
		});
    }
    
    public void buyWithChannel(final String channelId, final String sku, final String price,final String currencyCode, final TransactionCallback callback){
    	
    	MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
		    	PaymentAgent agent = PaymentAgent.getInstance();
	            final Activity ctx = MainActivityHolder.ACTIVITY;
	            try {
	            	// The map is passed empty; nothing is added before the transaction starts.
	            	Map<String, String> plats = new HashMap<String, String>();
	            	// Channel names match case-insensitively, and anything else falls back to
	            	// Google billing: "gash" selects GASH, "MyCard" selects MYCARD, "xyz" selects
	            	// GOOGLEIAB.
	            	ChannelId cid = ChannelId.GOOGLEIAB;
	            	if(channelId.equalsIgnoreCase("GASH")){
	            		cid = ChannelId.GASH;
	            	}
	            	else if(channelId.equalsIgnoreCase("MYCARD")){
	            		cid = ChannelId.MYCARD;
	            	}
	            		            
	                Transaction t = agent.startTransaction(cid, plats, ctx);
	                t.buy(sku, Double.parseDouble(price), currencyCode, "", callback);
	            } catch (Exception e) {
	                e.printStackTrace();
	                return;
	            }
			}
		});
    }
    
    /**
     * Unlike the other purchase methods, this calls recharge with an integer sku on the GASH
     * channel and takes no price or currency.
     */
    public void buyWithGash(final int sku, final TransactionCallback callback){
    	MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
		    	PaymentAgent agent = PaymentAgent.getInstance();
	            final Activity ctx = MainActivityHolder.ACTIVITY;
	            
	            try {
	            	Map<String, String> plats = new HashMap<String, String>();
	            	ChannelId cid = ChannelId.GASH;
	            		        
	                Transaction t = agent.startTransaction(cid, plats, ctx);
	                t.recharge(sku, "", callback);
	            } catch (Exception e) {
	                e.printStackTrace();
	                return;
	            }
			}
		});
    }
    
}
