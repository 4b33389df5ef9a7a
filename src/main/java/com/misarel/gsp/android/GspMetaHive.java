/*
 * Holds the process-wide GSP ids in one shared instance with plain getters and setters, and each
 * field is null until its setter runs. ServerUtilities builds its register URL from the server url
 * and app id. GspDcAgent stamps each queued record with the game user id as it stands when the
 * record is queued.
 */
package com.misarel.gsp.android;

/**
 * The ids the GSP client works with: the app's, its secret, the GSP server and the game user.
 */
public class GspMetaHive {

    private static final GspMetaHive instance = new GspMetaHive();

    private String gspAppId;
    private String gspAppSecret;
    private String serverUrl;
    private String gameUserId;

    public static GspMetaHive getInstance() {
        return instance;
    }

    public String getGspAppId() {
        return gspAppId;
    }

    public void setGspAppId(String gspAppId) {
        this.gspAppId = gspAppId;
    }

    public String getGspAppSecret() {
        return gspAppSecret;
    }

    public void setGspAppSecret(String gspAppSecret) {
        this.gspAppSecret = gspAppSecret;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }
}
