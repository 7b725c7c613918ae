/*
 * Parses a group's custom JSON into a bean that may carry a notification, then decides whether
 * that notification should be shown to the logged-in user. It does this by comparing the parsed
 * notification with the copy UserHelper holds locally for the group.
 */
package com.tencent.qcloud.tuicore.bean;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.net.UserHelper;

import java.io.Serializable;

public class GroupCustomBean implements Serializable {
    public static final String KEY_EXT = "ext";

    private NotificationBean notification;

    public NotificationBean getNotification() {
        return notification;
    }

    public void setNotification(NotificationBean notification) {
        this.notification = notification;
    }

    /**
     * Never returns null: null input, empty input or a null Gson result all yield an empty bean
     * whose notification is null.
     */
    public static GroupCustomBean mapToCustomBean(String  json) {
        GroupCustomBean bean = null;
        if (json != null) {
            if (!json.isEmpty()) {
               bean = new Gson().fromJson(json, GroupCustomBean.class);
            }
        }

        if (bean == null) {
            bean = new GroupCustomBean();
        }

        return bean;
    }

    /**
     * True only for a notification with a non-zero creation time whose creator is not the login
     * user, and only if there is no local copy or the local copy's creation time differs. For
     * example, remote 200 against local 100 gives true, and equal times give false.
     */
    public static boolean isShowNotification(String groupId, GroupCustomBean bean) {
        if (bean == null || bean.getNotification() == null ||
                bean.getNotification().getCreatedTime() == 0) {
            return false;
        }
        NotificationBean localBean = UserHelper.getGroupNotification(groupId);

        if (!bean.getNotification().getCreatedUserId()
                .equals(V2TIMManager.getInstance().getLoginUser()) && localBean == null) {
            return true;
        } else if (!bean.getNotification().getCreatedUserId()
                .equals(V2TIMManager.getInstance().getLoginUser()) &&
                localBean.getCreatedTime() != bean.getNotification().getCreatedTime()) {
            return true;
        }
        return false;
    }

}
