/*
 * Builds and sends analytics events to a data-collection endpoint as HTTP GET URLs. Call init
 * first to set the base URL and unique key. Each send* helper fills a parameter map with device
 * and app details read from MetaInfo on the caller's thread, then passes it to send. send builds
 * the URL right away and hands the network request to a single background thread, which retries
 * failed requests.
 */
package com.misarel.android;

import android.util.Log;

import com.misarel.android.utils.DaemonThreadFactory;
import com.misarel.android.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DcSender {

	/**
	 * With a single worker thread, queued sends run one at a time in the order they were
	 * submitted, so a request that keeps failing holds up every send queued after it.
	 */
	private static final ExecutorService es = Executors.newSingleThreadExecutor(new DaemonThreadFactory());

    /**
     * Together with retryInterval, a request that never succeeds keeps the worker busy for at
     * least 10 × 10000 ms = 100 s, because the sleep also runs after the last failed attempt.
     */
    private static final int retryTimes = 10;

    private static final long retryInterval = 10000;

	private static String baseUrl;

    private static String uniqKey;

    /**
     * Must run before any send, because send reads baseUrl and uniqKey when it builds the URL.
     */
    public static void init(String url, String uniqKey){
    	baseUrl = url;
        DcSender.uniqKey = uniqKey;
	}

    /**
     * The URL is built on the calling thread from baseUrl and uniqKey as they are at call time.
     * Only the HTTP GET runs in the background, so the caller never waits on the network.
     */
    public static void send(String acType, String uid, Map<String, String> data){
        HttpUtil.URLBuilder ub = new HttpUtil.URLBuilder(baseUrl);
        // A null uid leaves _user_id out of the URL. Every helper in this class passes null here.
        if(uid != null) {
            ub.put("_user_id", uid);
        }
        final String url = ub.put("_uniq_key", uniqKey)
        		.put("_ac_type", acType)
                .put(data)
                .toString();

        es.execute(new Runnable() {
            @Override
            public void run() {
                // Stops at the first GET that returns without throwing. An interrupted sleep is
                // ignored and the loop moves on to the next attempt.
                for(int i = 0 ; i < retryTimes ; i++) {
                    try {
                        HttpUtil.get(url);
                        Log.v("DcSender", "Success to send to dc: " + url);
                        break;
                    } catch (Exception e) {
                        Log.e("DcSender", "Unable to send to dc: " + url, e);
                        try {
                            Thread.sleep(retryInterval);
                        } catch (InterruptedException e1) {
                        }
                    }
                }
            }
        });

    }

    /**
     * Reads MainActivityHolder.CONTEXT for the Android and advertising IDs, so that context must
     * be set before this is called.
     */
    public static void sendInstall(){
        String ac_type = "11";
        String installKey = MetaInfo.getInstallKey();
        Map<String, String> params = new HashMap<String, String>();
        // Sends "crack" when MetaInfo.isRoot() is true and "nocrack" otherwise. The other helpers
        // below use the same mapping.
        params.put("equipment", MetaInfo.isRoot() ? "crack" : "nocrack");
        params.put("install_key",installKey);
        params.put("category", "first_open");
        params.put("idfa", "");
        params.put("serial_number", MetaInfo.getDeviceSerialNumber());
        params.put("android_id", MetaInfo.getAndroidId(MainActivityHolder.CONTEXT));
        params.put("google_aid" , MetaInfo.getGoogleAdId(MainActivityHolder.CONTEXT));
        DcSender.send(ac_type, null, params);
    }

    /**
     * Sends the same action type as sendInstall, but with a caller-chosen category and a fuller
     * set of locale, network, time and version fields.
     */
    public  static void sendInstallInfo(String category, String referer){

    	/*参数拼接*/
        String ac_type = "11";
        String installKey = MetaInfo.getInstallKey();
        Map<String, String> params = new HashMap<String, String>();
        params.put("category", category);
        params.put("install_key",installKey);
        // A null referer leaves src out instead of sending an empty value.
        if(referer != null){
            params.put("src", referer);
        }
        // Joins language and country with an underscore, so language "en" and country "US" give
        // "en_US".
        params.put("lang", MetaInfo.getLanguage()+"_"+MetaInfo.getCountry());
        params.put("ip",MetaInfo.getIpAddress());
        params.put("mac",MetaInfo.getMacAddress());
        params.put("equipment", MetaInfo.isRoot() ? "crack" : "nocrack");
        params.put("time", MetaInfo.getBeijingTimeStr());
        params.put("time_zone", String.valueOf(MetaInfo.getTimeZone()));
        params.put("location", MetaInfo.getCountry());
        params.put("gameversion", String.valueOf(MetaInfo.getApkVersionCode()));
        params.put("clienttype", MetaInfo.getDeviceModel());
        params.put("clientversion", MetaInfo.getOsVersion());
        params.put("gameVersion", MetaInfo.getApkVersion());
        DcSender.send(ac_type, null, params);
    }

    public  static void sendNotiInfo(){
        String ac_type = "101";
        String installKey = MetaInfo.getInstallKey();
        Map<String, String> params = new HashMap<String, String>();
        params.put("category", "noti");
        params.put("sub_category","noti_enter");
        params.put("install_key",installKey);
        params.put("lang", MetaInfo.getLanguage()+"_"+MetaInfo.getCountry());
        params.put("ip",MetaInfo.getIpAddress());
        params.put("mac",MetaInfo.getMacAddress());
        params.put("equipment", MetaInfo.isRoot() ? "crack" : "nocrack");
        params.put("time", MetaInfo.getBeijingTimeStr());
        params.put("time_zone", String.valueOf(MetaInfo.getTimeZone()));
        params.put("location", MetaInfo.getCountry());
        params.put("gameversion", String.valueOf(MetaInfo.getApkVersionCode()));
        params.put("clienttype", MetaInfo.getDeviceModel());
        params.put("clientversion", MetaInfo.getOsVersion());
        params.put("gameVersion", MetaInfo.getApkVersion());
        DcSender.send(ac_type, null, params);
    }

    /**
     * Differs from sendPromoteRegister only in the action type value.
     */
    public static void sendPromoteActivate(String channelId){
        String ac_type = "7";
        Map<String, String> params = new HashMap<String, String>();
        params.put("udid", MetaInfo.getUdid());
        // The user id goes into the data map here, not through send's uid argument, which is null.
        params.put("_user_id","12345");
        params.put("channel_id",channelId);
        params.put("mac",MetaInfo.getMacAddress());
        params.put("platform","googleplay");
        params.put("serial_number",MetaInfo.getDeviceSerialNumber());
        // android_id is filled from getUdid, the same value sent as udid, not from getAndroidId.
        params.put("android_id", MetaInfo.getUdid());
        params.put("install_key",MetaInfo.getInstallKey());
        DcSender.send(ac_type,null,params);
    }

    public static void sendPromoteRegister(String channelId){
        String ac_type = "6";
        Map<String, String> params = new HashMap<String, String>();
        params.put("udid", MetaInfo.getUdid());
        params.put("_user_id","12345");
        params.put("channel_id",channelId);
        params.put("mac",MetaInfo.getMacAddress());
        params.put("platform","googleplay");
        params.put("serial_number",MetaInfo.getDeviceSerialNumber());
        params.put("android_id", MetaInfo.getUdid());
        params.put("install_key",MetaInfo.getInstallKey());
        DcSender.send(ac_type, null, params);
    }

    /**
     * Carries the same device fields as sendNotiInfo, plus the caller's typeId as a decimal string
     * and a recall sub-category.
     */
    public static void sendRecallNotiInfo(int typeId){
        String ac_type = "101";
        String installKey = MetaInfo.getInstallKey();
        Map<String, String> params = new HashMap<String, String>();
        params.put("category", "recall ");
        params.put("sub_category","get_recall_notification_back");
        params.put("typeId",String.valueOf(typeId));
        params.put("install_key",installKey);
        params.put("lang", MetaInfo.getLanguage()+"_"+MetaInfo.getCountry());
        params.put("ip",MetaInfo.getIpAddress());
        params.put("mac",MetaInfo.getMacAddress());
        params.put("equipment", MetaInfo.isRoot() ? "crack" : "nocrack");
        params.put("time", MetaInfo.getBeijingTimeStr());
        params.put("time_zone", String.valueOf(MetaInfo.getTimeZone()));
        params.put("location", MetaInfo.getCountry());
        params.put("gameversion", String.valueOf(MetaInfo.getApkVersionCode()));
        params.put("clienttype", MetaInfo.getDeviceModel());
        params.put("clientversion", MetaInfo.getOsVersion());
        params.put("gameVersion", MetaInfo.getApkVersion());
        DcSender.send(ac_type, null, params);
     }
}
