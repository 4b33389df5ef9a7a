/*
 * Application subclass that performs startup in a fixed order. It stores the application context
 * first. If the APK UUID changed, it clears caches, extracts the config and possibly libraries,
 * then writes or clears the UUID. It then starts GspProxy and DcSender, sets the platform type and
 * logging, handles the bundle version, loads libraries and registers social helpers. A background
 * thread fetches an advertising ID into MetaInfo.idfa and then sends the install event.
 * super.onCreate runs last. logTime and the shared startTime field time each step.
 */
package com.misarel.AndroidAnimal;

import android.app.Application;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.misarel.android.ApplicationHelper;
import com.misarel.android.DcSender;
import com.misarel.android.MainActivityHolder;
import com.misarel.android.MetaInfo;
import com.misarel.android.gsp.GspProxy;
import com.misarel.android.platform.PlatformType;
import com.misarel.android.utils.LogUtils;
import com.misarel.hellolua.StartupConfig;
import com.misarel.hellolua.aps.APSManager;
import com.misarel.hellolua.aps.proxy.SocialPlatformHelperProxy;

import java.io.IOException;

public class MainApplication extends Application {
    
    static final String LOG_TAG = "MainActivity";

    /**
     * Time of the last checkpoint, advanced by logTime.
     */
    private long startTime;
    
    /**
     * Logs the elapsed milliseconds since the last checkpoint and restarts the clock. For example,
     * calls at 2000 and 2300 log 300 for the second step.
     */
    private void logTime(String flag) {
        long now = System.currentTimeMillis();
        LogUtils.i(LOG_TAG, "MainApplication " + flag + " " + (now - startTime));
        startTime = now;
    }
    
    @Override
    public void onCreate() {
        LogUtils.i(LOG_TAG, "MainApplication begin init");
        // The context is published before any helper runs.
        MainActivityHolder.CONTEXT = getApplicationContext();
        startTime = System.currentTimeMillis();

        ApplicationHelper.initJavaCrashHandler(this);
        logTime("initJavaCrashHandler...");
       
        MetaInfo.init(this);
        logTime("MetaInfo init...");
        
        //检测APK UUID变化并释放文件
        if (ApplicationHelper.isApkUUidChanged(this)) {
        	//清除缓存
        	ApplicationHelper.cleanCaches(this);

    		//释放配置文件
    	    boolean handleSuccess = ApplicationHelper.extractAssetsToFile(this, "StartupConfig.plist");
    	    if(handleSuccess){
                //初始化各个参数
                StartupConfig.init(this);
                logTime("init StartupConfig");
                
            	if(StartupConfig.isExternalLibLoaderEnabled()){
            		handleSuccess = ApplicationHelper.extractLibrary(this);
                    logTime("extractLibrary");
            	}
            	
        		//写入UUid
        		if(handleSuccess){
        			// The UUID is written only when the config extraction and any enabled library
        			// extraction succeed. Otherwise it is cleared.
        			ApplicationHelper.writeApkUUid(this);
        			logTime("writeApkUUid");
        		}else
        		{   //解压失败时清除UUid
        			ApplicationHelper.clearApkUUid(this);
        			logTime("clearApkUUid");
        		}
        	}
        } else {
            StartupConfig.init(this);
            logTime("init StartupConfig");
        }
        // All four values come from StartupConfig, so this call must follow its init on both
        // branches above.
        GspProxy.getInstance().onCreate(StartupConfig.getPlatformName(),
        				StartupConfig.getGspAppId(), 
        				StartupConfig.getGspSecretKey(), 
        				StartupConfig.getDcUniqueKey());
        
        // A plain log, not logTime, so startTime is not advanced. The next "DcSender init" figure
        // therefore also includes the GspProxy time.
        LogUtils.i(LOG_TAG, "GspProxy init...");
        
        DcSender.init(StartupConfig.getDcUrl(), StartupConfig.getDcUniqueKey());
        logTime("DcSender init...");

        MainActivityHolder.setPlatformType(PlatformType.platformTypeOf(StartupConfig.getPlatformName()));
        LogUtils.setLogEnable(StartupConfig.isLocalDevelopMode());
        
        ApplicationHelper.handleBundleVersion(this);
        logTime("handleBundleVersion...");
        
        ApplicationHelper.loadLibrary(this, StartupConfig.isExternalLibLoaderEnabled());
        logTime("loadLibrary...");
        
        initSocialPlatformFactory();
    	SocialPlatformHelperProxy.getInstance().onApplicationCreate(this);
    	
    	logTime("SocialPlatformHelperProxy:onApplicationCreate init...");
    	
    	// The Play Services advertising-ID lookup blocks and must not run on the main thread, so
    	// it runs here. sendInstall is called only after MetaInfo.idfa is assigned.
    	new Thread(new Runnable(){

			@Override
			public void run() {
				MetaInfo.idfa = getGoogleAdId();
		        DcSender.sendInstall();
			}
    	}).start();
    	
    	// Runs only after every startup step above has finished.
    	super.onCreate();
    	LogUtils.i(LOG_TAG, "MainApplication super.onCreate init...");
       
    }
    
    /**
     * Chooses helpers by MainActivityHolder.PLATFORM. DUOKU and BAIDUAPP register the Duoku
     * helper, QQ the Tencent helper and GOOGLEPLAY the Facebook helper. QIHOO360, WANDOUJIA and
     * every other platform register nothing.
     */
    private void initSocialPlatformFactory() {
    	boolean weiboLogin = false;
    	if (MainActivityHolder.PLATFORM == PlatformType.DUOKU || MainActivityHolder.PLATFORM == PlatformType.BAIDUAPP) {
    		APSManager.getInstance().registerPlatformHelper("com.misarel.hellolua.duoku.DuokuSocialPlatform");
    	} else if (MainActivityHolder.PLATFORM == PlatformType.QQ) {
    		APSManager.getInstance().registerPlatformHelper("com.misarel.android.platform.tencent.TencentSocialPlatform");
    	} else if (MainActivityHolder.PLATFORM == PlatformType.QIHOO360 || MainActivityHolder.PLATFORM == PlatformType.WANDOUJIA) {
    		weiboLogin = false;
    	} else if (MainActivityHolder.PLATFORM == PlatformType.GOOGLEPLAY) {
    		APSManager.getInstance().registerPlatformHelper("com.misarel.android.platform.facebook.FacebookSocialPlatformHelper");
    	}
    	
    	if (weiboLogin) {
    		APSManager.getInstance().registerPlatformHelper("com.misarel.android.platform.weibo.WeiboSocialPlatformHelper");
    	}
    }
    /**
     * Returns the Play Services advertising ID. On an IOException, unavailable or repairable Play
     * Services, a NullPointerException or a SecurityException, it falls back to
     * Settings.Secure.ANDROID_ID. The call blocks, so it is run from the worker thread.
     */
    private String getGoogleAdId()
    {
        String adId;
        try {
        	adId = AdvertisingIdClient.getAdvertisingIdInfo(this).getId();
        }catch (IOException
        		| GooglePlayServicesNotAvailableException
        		| GooglePlayServicesRepairableException
        		| NullPointerException
                |SecurityException  e) {
        	adId = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);        	
        }
        return adId;
    }
}
