/*
 * Static helpers around the chat SDK. They cover login that also starts the group component, a
 * first-open flag in the "AppSettings" preferences, group creation, sending a custom message to a
 * group, and opening a group chat through TUICore. The SDK calls run asynchronously and report
 * through their callbacks. firstInGroup chains getGroupsInfo into startGroupChatActivity.
 */
package com.velvitra.oa.tencent.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMCreateGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuikit.tuigroup.TUIGroupService;
import com.velvitra.oa.MainApplication;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天相关的公共方法
 */
public class TUIUtils {

    private static final String PREFERENCES = "AppSettings";
    private static final String KEY_FIRST_OPEN = "firstOpen";

    /**
     * 登录聊天服务，成功后群组件开始监听群事件
     */
    public static void login(String userId, String userSig, V2TIMCallback callback) {
        V2TIMManager.getInstance().login(userId, userSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                // This runs before the caller's onSuccess, so group events are already being
                // watched when the caller continues. The callback must not be null, because it is
                // always called.
                TUIGroupService.onLogin();
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    /**
     * This is a different preferences file from the one UserInfo uses.
     */
    private static SharedPreferences preferences() {
        return MainApplication.instance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * 是否第一次打开 (显示引导页)
     */
    public static boolean isFirstOpen() {
        // The default is true, so a fresh install or cleared app data counts as a first open until
        // setFirstOpen(false) is stored.
        return preferences().getBoolean(KEY_FIRST_OPEN, true);
    }

    public static void setFirstOpen(boolean firstOpen) {
        preferences().edit().putBoolean(KEY_FIRST_OPEN, firstOpen).apply();
    }

    /**
     * 创建群聊，当前登录用户为群主
     */
    public static void createGroup(List<String> memberIds, String groupType, String groupName, V2TIMValueCallback<String> callback) {
        V2TIMGroupInfo groupInfo = new V2TIMGroupInfo();
        groupInfo.setGroupType(groupType);
        groupInfo.setGroupName(groupName);
        List<V2TIMCreateGroupMemberInfo> members = new ArrayList<>();
        for (String id : memberIds) {
            // The logged-in user is left out because the creator becomes owner. For example, ids
            // [me, a, b] give members a and b. A null id throws a NullPointerException.
            if (!id.equals(V2TIMManager.getInstance().getLoginUser())) {
                V2TIMCreateGroupMemberInfo member = new V2TIMCreateGroupMemberInfo();
                member.setUserID(id);
                members.add(member);
            }
        }
        V2TIMManager.getGroupManager().createGroup(groupInfo, members, callback);
    }

    /**
     * 在群里发一条自定义提示消息
     */
    public static void sendGroupTipsMessage(String groupID, String customData, V2TIMSendCallback<V2TIMMessage> callback) {
        // The custom data is sent as UTF-8 bytes. A null customData throws before anything is
        // sent.
        V2TIMMessage message = V2TIMManager.getMessageManager().createCustomMessage(customData.getBytes(StandardCharsets.UTF_8));
        // A null receiver together with a groupID sends to the group. onlineUserOnly set to false
        // keeps the message for members who are offline, and no offline-push info is attached.
        V2TIMManager.getMessageManager().sendMessage(message, null, groupID, V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, null, callback);
    }

    /**
     * 新建的群：进入第一个群的聊天
     */
    public static void firstInGroup(List<String> groupIDs) {
        V2TIMManager.getGroupManager().getGroupsInfo(groupIDs, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> results) {
                // Only the first result is used, and only when its result code is 0. Any further
                // group ids are ignored.
                if (!results.isEmpty() && results.get(0).getResultCode() == 0) {
                    startGroupChatActivity(results.get(0).getGroupInfo());
                }
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }

    public static void startGroupChatActivity(V2TIMGroupInfo groupInfo) {
        Bundle bundle = new Bundle();
        // These are the same chatId, chatName and chatType keys that
        // OfflineMessageDispatcher.redirect passes to TUICore.
        bundle.putString("chatId", groupInfo.getGroupID());
        bundle.putString("chatName", groupInfo.getGroupName());
        bundle.putInt("chatType", V2TIMConversation.V2TIM_GROUP);
        TUICore.startActivity("TUIGroupChatActivity", bundle);
    }
}
