package com.misarel.gsp.android.config;

import android.content.Context;
import android.util.Log;

import com.misarel.android.utils.FileUtils;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The GSP settings file in assets, GspConfig.json: one object a section (server nodes, DC nodes,
 * notification), each value a string. The file is read once, and each section kept.
 */
public class GspConfigManager {

    static final String TAG = GspConfigManager.class.getName();
    private static final String CONFIG_FILE = "GspConfig.json";

    private static final GspConfigManager instance = new GspConfigManager();

    private final Map<String, Map<String, Object>> sections = new HashMap<String, Map<String, Object>>();

    private JSONObject config;

    public static GspConfigManager getInstance() {
        return instance;
    }

    /**
     * The notification section, or null when the settings file has none.
     */
    public Map<String, Object> getNotificationConfig(Context context) {
        return getSection(context, "notification");
    }

    /**
     * The URL of a server node, or null when the section does not name it.
     */
    public String getNodeUrl(Context context, String section, Enum<?> node) {
        Map<String, Object> nodes = getSection(context, section);
        return nodes == null ? null : (String) nodes.get(node.name());
    }

    private synchronized Map<String, Object> getSection(Context context, String name) {
        if (!sections.containsKey(name)) {
            Map<String, Object> values = null;
            if (config == null) {
                config = load(context);
            }
            JSONObject section = config.optJSONObject(name);
            if (section != null) {
                values = new HashMap<String, Object>();
                Iterator<String> keys = section.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    values.put(key, section.optString(key));
                }
            }
            sections.put(name, values);
        }
        return sections.get(name);
    }

    private JSONObject load(Context context) {
        try {
            InputStream in = context.getAssets().open(CONFIG_FILE);
            try {
                return new JSONObject(new String(FileUtils.readStream(in), "UTF-8"));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "unable to read " + CONFIG_FILE, e);
            return new JSONObject();
        }
    }
}
