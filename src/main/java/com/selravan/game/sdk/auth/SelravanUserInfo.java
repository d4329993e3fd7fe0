package com.selravan.game.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.selravan.game.sdk.SelravanSdk;
import com.selravan.game.sdk.exception.SelravanSdkNotInitializedException;
import com.selravan.game.sdk.util.SelravanUtil;

/**
 * The logged in user, kept in memory and in the SharedPreferences file "selravan_sdk_user".
 */
public class SelravanUserInfo {

    private static final String PREFERENCES_NAME = "selravan_sdk_user";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_AUTO_LOGIN_TOKEN = "auto_login_token";

    /**
     * Only the id and nickname are kept in memory. The token is always read from the preferences.
     */
    private static String _userId;
    private static String _nickname;

    /**
     * Sets the logged in user in memory and saves it with its auto login token.
     */
    public static synchronized void setUserInfo(String userId, String nickname, String autoLoginToken) {
        // All methods lock the class, so a reader never sees memory half-updated.
        SelravanUserInfo._userId = userId;
        SelravanUserInfo._nickname = nickname;
        // commit writes before returning and on the caller's thread, so the saved user survives an
        // immediate process exit.
        getPreferences().edit()
                .putString(KEY_USER_ID, userId)
                .putString(KEY_NICKNAME, nickname)
                .putString(KEY_AUTO_LOGIN_TOKEN, autoLoginToken)
                .commit();
    }

    /**
     * @return the saved auto login token, or null if there is none.
     */
    public static synchronized String getAutoLoginToken() {
        return getPreferences().getString(KEY_AUTO_LOGIN_TOKEN, null);
    }

    /**
     * Loads the saved user into memory.
     */
    public static synchronized void restoreUserInfoFromLocal() {
        SharedPreferences preferences = getPreferences();
        // A missing key gives null, which isLoggedIn reads as logged out.
        SelravanUserInfo._userId = preferences.getString(KEY_USER_ID, null);
        SelravanUserInfo._nickname = preferences.getString(KEY_NICKNAME, null);
    }

    public static synchronized String getUserId() {
        return SelravanUserInfo._userId;
    }

    public static synchronized String getNickname() {
        return SelravanUserInfo._nickname;
    }

    public static synchronized boolean isLoggedIn() {
        // Only the in-memory id is read, so a saved user counts as logged in only after
        // restoreUserInfoFromLocal or setUserInfo.
        return !SelravanUtil.isEmpty(SelravanUserInfo._userId);
    }

    /**
     * Forgets the user in memory and in the preferences: the next login must sign in again.
     */
    public static synchronized void clearUserInfo() {
        SelravanUserInfo._userId = null;
        SelravanUserInfo._nickname = null;
        // clear() removes every key of this file, the auto login token included.
        getPreferences().edit().clear().commit();
    }

    private static SharedPreferences getPreferences() {
        // Every preference access needs the SDK context, and this throws
        // SelravanSdkNotInitializedException until SelravanSdk has one.
        Context context = SelravanSdk.getSdkContext();
        if (context == null)
            throw new SelravanSdkNotInitializedException();
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
