/*
 * Runs the app's startup sequence for a given Application when the owner calls onCreate, in a
 * fixed order: crash handler, metadata, startup config, DcSender, platform type, logging, bundle
 * version, native libraries, social helpers and the optional megjb library. When the APK UUID has
 * changed, the config asset and possibly native libraries are extracted again before the config is
 * read. logTime and the shared startTime field time each step against the one before it.
 * StartupConfig.init is called before any StartupConfig getter is read.
 */
package com.misarel.AndroidAnimal;

import android.app.Application;
import android.util.Log;

import com.atlassian.jconnect.droid.HEJiraParams;
import com.misarel.android.ApplicationHelper;
import com.misarel.android.DcSender;
import com.misarel.android.MainActivityHolder;
import com.misarel.android.MetaInfo;
import com.misarel.android.platform.PlatformType;
import com.misarel.android.utils.LogUtils;
import com.misarel.hellolua.StartupConfig;
import com.misarel.hellolua.aps.APSManager;
import com.misarel.hellolua.aps.proxy.SocialPlatformHelperProxy;

public class MainAppWrapper {
	/**
	 * Application handed to every helper call; fixed at construction.
	 */
	Application app;
    static final String LOG_TAG = "MainAppContext";
    /**
     * Time of the last checkpoint. onCreate sets it and each logTime call moves it forward.
     */
    private long startTime;
    
    public MainAppWrapper(Application app) {
            this.app = app;
    }

    /**
     * Logs the milliseconds since the previous checkpoint and then resets it, so each line shows
     * one step's duration. For example, a start at 1000 and a call at 1250 logs 250, and the next
     * step is measured from 1250.
     */
    private void logTime(String flag) {
            long now = System.currentTimeMillis();
            LogUtils.i(LOG_TAG, "MainApplication " + flag + " " + (now - startTime));
            startTime = now;
    }

    public void onCreate() {
        LogUtils.i(LOG_TAG, "MainApplication begin init");
        startTime = System.currentTimeMillis();

        ApplicationHelper.initJavaCrashHandler(app);
        logTime("initJavaCrashHandler...");
       
        MetaInfo.init(app);
        logTime("MetaInfo init...");
        
        //检测APK UUID变化并释放文件
        if (ApplicationHelper.isApkUUidChanged(app)) {
        	
    		//释放配置文件
    	    boolean handleSuccess = ApplicationHelper.extractAssetsToFile(app, "StartupConfig.plist");
    	    // handleSuccess is reassigned by extractLibrary when the external loader is enabled.
    	    // The UUID is therefore written only when both the config extraction and the library
    	    // extraction succeed.
    	    if(handleSuccess){
                //初始化各个参数
                StartupConfig.init(app);
                logTime("init StartupConfig");
                
            	if(StartupConfig.isExternalLibLoaderEnabled()){
            		handleSuccess = ApplicationHelper.extractLibrary(app);
                    logTime("extractLibrary");
            	}
            	
        		//写入UUid
        		if(handleSuccess){
        			ApplicationHelper.writeApkUUid(app);
        			logTime("writeApkUUid");
        		}
        	}
        } else {
            // The UUID is unchanged, so previously extracted files are kept and only the config is
            // read.
            StartupConfig.init(app);
            logTime("init StartupConfig");
        }

        DcSender.init(StartupConfig.getDcUrl(),StartupConfig.getDcUniqueKey());
        HEJiraParams.getInstace().setPlatform(StartupConfig.getPlatformName());
        logTime("DcSender init...");

        // The platform type is set here, before initSocialPlatformFactory branches on
        // MainActivityHolder.PLATFORM.
        MainActivityHolder.setPlatformType(PlatformType.platformTypeOf(StartupConfig.getPlatformName()));
        // Logging stays on only in local develop mode. The earlier LogUtils calls run before this
        // setting is applied.
        LogUtils.setLogEnable(StartupConfig.isLocalDevelopMode());
        
        ApplicationHelper.handleBundleVersion(app);
        logTime("handleBundleVersion...");
        
        ApplicationHelper.loadLibrary(app, StartupConfig.isExternalLibLoaderEnabled());
        logTime("loadLibrary...");
        
        // Helpers are registered before the proxy's onApplicationCreate runs.
        initSocialPlatformFactory();
    	SocialPlatformHelperProxy.getInstance().onApplicationCreate(app);
        logTime("SocialPlatformHelperProxy:onApplicationCreate init...");
    	
        //添加cmgame
        try {
        	// megjb is optional. A LinkageError, which includes UnsatisfiedLinkError when the
        	// library is absent, is caught and logged, and the cmgame flag is left unset.
        	System.loadLibrary("megjb");
        	MainActivityHolder.setCmgame(true);
        } catch (LinkageError e) {
        	Log.w(LOG_TAG, "==========megjb not found.===========");
        }
       
    }
    
    /**
     * Registers helpers by fully qualified class name. DUOKU, BAIDUAPP and BAIDU_91 get the Duoku
     * helper plus Weibo, and QQ gets the Tencent helper only. QIHOO360 and WANDOUJIA get none, and
     * any other platform gets Weibo only.
     */
    private void initSocialPlatformFactory() {
    	boolean weiboLogin = true;
    	if (MainActivityHolder.PLATFORM == PlatformType.DUOKU || MainActivityHolder.PLATFORM == PlatformType.BAIDUAPP || MainActivityHolder.PLATFORM == PlatformType.BAIDU_91) {
    		APSManager.getInstance().registerPlatformHelper("com.misarel.hellolua.duoku.DuokuSocialPlatform");
    	} else if (MainActivityHolder.PLATFORM == PlatformType.QQ) {
    		weiboLogin = false;
    		APSManager.getInstance().registerPlatformHelper("com.misarel.android.platform.tencent.TencentSocialPlatform");
    	}  else if (MainActivityHolder.PLATFORM == PlatformType.QIHOO360 || MainActivityHolder.PLATFORM == PlatformType.WANDOUJIA) {
    		weiboLogin = false;
    	}
    	
    	if (weiboLogin) {
    		APSManager.getInstance().registerPlatformHelper("com.misarel.android.platform.weibo.WeiboSocialPlatformHelper");
    	}
    }
}
