package com.misarel.android;

/**
 * The game user id, set by the game once its player has logged in.
 */
public class UserIdHolder {

    private static String userId;

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        UserIdHolder.userId = userId;
    }
}
