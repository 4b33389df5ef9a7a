/*
 * Stand-in for JIRA Mobile Connect's settings, which can't be had here: the platform and user id
 * that feedback is filed under.
 */
package com.atlassian.jconnect.droid;

import android.content.Context;

public class HEJiraParams {

    private static final HEJiraParams instance = new HEJiraParams();

    private Context context;
    private String platform;
    private String uid;

    public static HEJiraParams getInstace() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
