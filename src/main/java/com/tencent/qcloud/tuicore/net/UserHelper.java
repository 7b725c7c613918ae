/*
 * Process-wide store for login state, token, user profile, emoticon groups and group
 * notifications, all kept in the default MMKV instance. Each setter updates a static in-memory
 * copy, where one exists, and writes it through to MMKV. Getters load lazily from MMKV when the
 * cached copy is empty or null. Favourite emoticons live inside the emoticon group whose id is
 * "0". Group notifications are stored per group and per logged-in IM user.
 */
package com.tencent.qcloud.tuicore.net;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.mmkv.MMKV;
import com.tencent.qcloud.tuicore.bean.NotificationBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserHelper {

    public static final String KEY_LOGIN_STATUS = "LoginStatus";
    public static final String KEY_LOGIN_TOKEN = "token";
    public static final String KEY_USER_INFO = "LoginUserInfo";
    public static final String KEY_EMOTIONS = "emotionsData";
    public static final String KEY_GROUP_NOTIFICATION = "groupNotification_";
    /**
     * An empty string means not loaded yet, so getLoginToken reads MMKV again.
     */
    private static String USER_LOGIN_TOKEN = "";
    private static UserInfoBean userInfoBean;
    private static List<EmoticonsGroupBean> EMOTIONS_DADA; //所有表情
    private static List<EmoticonsBean> FAVORITE_EMOTIONS_DATA = new ArrayList<>(); //收藏表情

    /**
     * 登录状态记录
     */
    public static boolean isLogin() {
        return MMKV.defaultMMKV().decodeBool(KEY_LOGIN_STATUS, false);
    }

    public static void setLoginStatus(boolean logged) {
        MMKV.defaultMMKV().encode(KEY_LOGIN_STATUS, logged);
    }

    public static void setLoginToken(String token) {
        USER_LOGIN_TOKEN = token;
        MMKV.defaultMMKV().encode(KEY_LOGIN_TOKEN, token);
    }

    /**
     * 登录token
     */
    public static String getLoginToken() {
        // After a logout the stored token is also "", so this branch runs again on every call
        // until a new token is set.
        if (USER_LOGIN_TOKEN.isEmpty()) {
            USER_LOGIN_TOKEN = MMKV.defaultMMKV().decodeString(KEY_LOGIN_TOKEN, "");
        }
        return USER_LOGIN_TOKEN;
    }

    /**
     * 登录用户信息记录
     */
    public static void setUserInfo(UserInfoBean bean) {
        userInfoBean = bean;
        // Passing null stores the JSON text "null", which getUserInfo later parses back to null.
        MMKV.defaultMMKV().encode(KEY_USER_INFO, new Gson().toJson(userInfoBean));
    }

    public static UserInfoBean getUserInfo() {
        if (userInfoBean == null) {
            userInfoBean = new Gson().fromJson(MMKV.defaultMMKV().decodeString(KEY_USER_INFO), UserInfoBean.class);
        }
        return userInfoBean;
    }

    public static String getUserInfoJsonString() {
        return MMKV.defaultMMKV().decodeString(KEY_USER_INFO);
    }

    /**
     * 存储所有表情
     */
    public static void setEmotions(List<EmoticonsGroupBean> list) {
        EMOTIONS_DADA = list;
        MMKV.defaultMMKV().encode(KEY_EMOTIONS, new Gson().toJson(list));
    }

    public static List<EmoticonsGroupBean> getEmotions() {
        // An empty cached list counts as unloaded, so a stored non-empty list will replace it.
        if (EMOTIONS_DADA == null || EMOTIONS_DADA.isEmpty()) {
            String data = MMKV.defaultMMKV().decodeString(KEY_EMOTIONS, "");
            if (data != null && !data.isEmpty()) {
                EMOTIONS_DADA = toArrayList(data, EmoticonsGroupBean.class);
            }
        }
        return EMOTIONS_DADA;
    }

    /**
     * Returns the live list inside group "0", so callers that change it change the cache, but
     * nothing is saved until setEmotions runs. Without a group "0", a fresh empty list is returned
     * that is not attached to any group.
     */
    public static List<EmoticonsBean> getFavoriteEmotions() {
        if (getEmotions() != null && getEmotions().size() > 0) {
            for (int i = 0; i < getEmotions().size(); i++) {
                if (getEmotions().get(i).getId().equals("0")) {
                    if (getEmotions().get(i).getEmoticons() == null) {
                        getEmotions().get(i).setEmoticons(new ArrayList<>());
                    }
                    return getEmotions().get(i).getEmoticons();
                }
            }
        }
        return new ArrayList<>();
    }

    //添加收藏表情
    public static void addEmotions(EmoticonsBean item) {
        List<EmoticonsGroupBean> list = getEmotions();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getId().equals("0")) {
                    if (list.get(i).getEmoticons() == null) {
                        list.get(i).setEmoticons(new ArrayList<>());
                    }
                    // New favourites go to index 0, so the newest appears first.
                    list.get(i).getEmoticons().add(0, item);
                    break;
                }
            }
            // The whole group list is re-saved even when no group "0" was found. Nothing happens
            // at all when no emoticons are loaded.
            setEmotions(list);
        }
    }

    /**
     * 群通知Key
     */
    private static String getUserGroupKey(String groupId) {
        // Including the logged-in IM user keeps each account's notifications apart, for example
        // "groupNotification_g1_u1" for group g1 and user u1.
        return KEY_GROUP_NOTIFICATION + groupId + "_" + V2TIMManager.getInstance().getLoginUser();
    }

    /**
     * 保存群聊通知
     */
    public static void setGroupNotification(String groupId, NotificationBean bean) {
        MMKV.defaultMMKV().encode(getUserGroupKey(groupId), new Gson().toJson(bean));
    }

    /**
     * 获取群聊通知
     */
    public static NotificationBean getGroupNotification(String groupId) {
        // A missing entry yields "", which Gson parses to null.
        return new Gson().fromJson(MMKV.defaultMMKV().decodeString(getUserGroupKey(groupId), ""), NotificationBean.class);
    }

    /**
     * 清除数据
     */
    public static void clear() {
        // The setters reset the static caches first; clear then wipes every key in the default
        // MMKV instance, including saved group notifications.
        setLoginToken("");
        setLoginStatus(false);
        setUserInfo(null);
        EMOTIONS_DADA = null;
        MMKV.defaultMMKV().clear();
    }


    /**
     * Parsing to JsonObject first and then converting each one to clz gets around generic type
     * erasure, which would otherwise leave the list holding Gson maps instead of T instances.
     */
    public static <T> List<T> toArrayList(String json, Class<T> clz) {
        Type type = new TypeToken<ArrayList<JsonObject>>() {
        }.getType();
        ArrayList<JsonObject> jsonObjectList = new Gson().fromJson(json, type);
        List<T> listOfT = new ArrayList<>();
        for (JsonObject jsonObject : jsonObjectList) {
            listOfT.add(new Gson().fromJson(jsonObject, clz));
        }
        return listOfT;
    }

}
