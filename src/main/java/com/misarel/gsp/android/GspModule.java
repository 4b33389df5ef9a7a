package com.misarel.gsp.android;

import android.content.Context;

import com.misarel.gsp.android.exception.GspException;

import java.util.Map;

/**
 * A service of the GSP client that GspEnvironment starts and keeps informed of the game user.
 */
public interface GspModule {
    void init(Context context) throws GspException;

    void setGameUserId(String in_sGUID) throws GspException;

    Map moduleInfo() throws GspException;
}
