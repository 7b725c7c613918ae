/*
 * Stores the chat auto-login data (user id, signature, token and an auto-login flag) in a
 * SharedPreferences file of its own, behind a singleton that is created on first use. Each
 * accessor opens that file again through the application instance. Setters use apply(), so a new
 * value can be read back at once while the disk write finishes in the background. The token can be
 * written here but not read back.
 */
package com.velvitra.oa.tencent.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvitra.oa.MainApplication;

/**
 * 自动登录信息：聊天账号、签名、token 和是否自动登录，保存在自己的 SharedPreferences 中
 * (不在 MMKV 默认实例里，UserHelper.clear() 不会清掉它)
 */
public class UserInfo {

    private static final String PREFERENCES = "UserInfo";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USER_SIG = "userSig";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_AUTO_LOGIN = "autoLogin";
    private static UserInfo instance;

    /**
     * Synchronized so that two threads calling at the same moment cannot each create an instance.
     */
    public static synchronized UserInfo getInstance() {
        if (instance == null) {
            instance = new UserInfo();
        }
        return instance;
    }

    /**
     * This needs MainApplication.instance() to be set, so the accessors only work once the
     * application has been created.
     */
    private SharedPreferences preferences() {
        return MainApplication.instance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getUserId() {
        // A missing key returns an empty string, not null, and getUserSig does the same.
        return preferences().getString(KEY_USER_ID, "");
    }

    public void setUserId(String userId) {
        preferences().edit().putString(KEY_USER_ID, userId).apply();
    }

    public String getUserSig() {
        return preferences().getString(KEY_USER_SIG, "");
    }

    public void setUserSig(String userSig) {
        preferences().edit().putString(KEY_USER_SIG, userSig).apply();
    }

    public void setToken(String token) {
        preferences().edit().putString(KEY_TOKEN, token).apply();
    }

    public boolean isAutoLogin() {
        // This defaults to false, so auto-login stays off until setAutoLogin(true) has been
        // stored.
        return preferences().getBoolean(KEY_AUTO_LOGIN, false);
    }

    public void setAutoLogin(boolean autoLogin) {
        preferences().edit().putBoolean(KEY_AUTO_LOGIN, autoLogin).apply();
    }
}
