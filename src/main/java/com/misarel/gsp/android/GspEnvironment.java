/*
 * Singleton that owns the GSP client's three modules in a fixed order and passes setup on to them.
 * init stores the application context, puts the app id, secret and server URL into GspMetaHive and
 * the DC settings into Config, then starts the modules one by one and reports each. setGameUserId
 * later passes the id to GspMetaHive and then to each module in the same order.
 */
package com.misarel.gsp.android;

import android.content.Context;

import com.misarel.gsp.android.base.GspErrorCode;
import com.misarel.gsp.android.config.GspConfigManager;
import com.misarel.gsp.android.customersupport.GspCustomerSupportAgent;
import com.misarel.gsp.android.dc.Config;
import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.gsp.android.dc.model.DcParams;
import com.misarel.gsp.android.exception.GspException;
import com.misarel.gsp.android.notification.GspNotificationAgent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Starts the GSP client's modules and hands the game user id on to them.
 */
public class GspEnvironment {

    public enum ServerNode {
        US
    }

    public enum GspModuleId {
        DC, CUSTOMER_SUPPORT, NOTIFICATION
    }

    private static final GspEnvironment instance = new GspEnvironment();

    /**
     * LinkedHashMap keeps insertion order, so the modules start, and get the user id, in the order
     * DC, customer support, notification.
     */
    private final Map<GspModuleId, GspModule> modules = new LinkedHashMap<GspModuleId, GspModule>();

    private Context context;

    private GspEnvironment() {
        modules.put(GspModuleId.DC, GspDcAgent.getInstance());
        modules.put(GspModuleId.CUSTOMER_SUPPORT, GspCustomerSupportAgent.getInstance());
        modules.put(GspModuleId.NOTIFICATION, GspNotificationAgent.getInstance());
    }

    public static GspEnvironment getInstance() {
        return instance;
    }

    /**
     * Keeps the ids, points the server and DC URLs at the nodes the settings file names, then
     * starts each module. Each module's result, and then the whole result, goes to the callback;
     * a module that fails does not stop the others.
     */
    public void init(Context androidContext, String appId, String appSecret, ServerNode serverNode,
                     DcParams dcParams, CallbackModuleInit callback) throws GspException {
        if (androidContext == null) {
            throw new GspException("the android context is null");
        }
        // Keeps the application context instead of the one passed in, so a passed activity isn't
        // held.
        context = androidContext.getApplicationContext();
        GspConfigManager configManager = GspConfigManager.getInstance();
        GspMetaHive hive = GspMetaHive.getInstance();
        hive.setGspAppId(appId);
        hive.setGspAppSecret(appSecret);
        // Node URLs come from the settings file through GspConfigManager, looked up under
        // "server_node" and "dc_server_node" with the chosen node.
        hive.setServerUrl(configManager.getNodeUrl(context, "server_node", serverNode));
        Config.setURL(configManager.getNodeUrl(context, "dc_server_node", dcParams.getDcServerNode()));
        // Config is fully set before any module starts.
        Config.setUniqueKey(dcParams.getUniqueKey());
        Config.setPlatform(dcParams.getPlatform());

        // Collects the ids of the modules that failed: if DC and NOTIFICATION fail, the final
        // message is "failed modules: DC NOTIFICATION".
        StringBuilder failed = new StringBuilder();
        for (Map.Entry<GspModuleId, GspModule> module : modules.entrySet()) {
            try {
                module.getValue().init(context);
                callback.onMoudleComplete(module.getKey(), GspErrorCode.SUCCESS, null);
            } catch (GspException e) {
                failed.append(' ').append(module.getKey());
                callback.onMoudleComplete(module.getKey(), GspErrorCode.MODULE_INIT_FAILED, e.getMessage());
            }
        }
        if (failed.length() == 0) {
            callback.onAllMoudleComplete(GspErrorCode.SUCCESS, null);
        } else {
            callback.onAllMoudleComplete(GspErrorCode.MODULE_INIT_FAILED, "failed modules:" + failed);
        }
    }

    /**
     * GspMetaHive gets the id first; a GspException from one module stops the modules after it
     * from getting it.
     */
    public void setGameUserId(String gameUserId) throws GspException {
        GspMetaHive.getInstance().setGameUserId(gameUserId);
        for (GspModule module : modules.values()) {
            module.setGameUserId(gameUserId);
        }
    }

    /**
     * Null until init has run.
     */
    public Context getAndroidContext() {
        return context;
    }
}
