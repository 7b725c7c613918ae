/*
 * Builds conversation IDs and opens chat pages through TUICore's registry of named pages.
 * startChatActivity packs the id, name and type into a Bundle and chooses the page from the type.
 */
package com.tencent.qcloud.tuikit.tuisearch.util;

import android.os.Bundle;

import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuikit.tuisearch.bean.ChatInfo;

/**
 * 搜索组件的公共方法
 */
public class TUISearchUtils {

    /**
     * 会话 ID：群聊为 "group_" 加群 ID，单聊为 "c2c_" 加用户 ID
     */
    public static String getConversationIdByUserId(String id, boolean isGroup) {
        return (isGroup ? "group_" : "c2c_") + id;
    }

    /**
     * 打开聊天页面（按名字 "TUIC2CChatActivity" 或 "TUIGroupChatActivity" 登记的页面）
     */
    public static void startChatActivity(ChatInfo chatInfo) {
        // A null chat is logged and ignored, so no page is started.
        if (chatInfo == null) {
            TUISearchLog.e("TUISearchUtils", "startChatActivity: chatInfo is null");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("chatId", chatInfo.getId());
        bundle.putString("chatName", chatInfo.getChatName());
        bundle.putInt("chatType", chatInfo.getType());
        // Any type other than TYPE_GROUP opens the one-to-one chat page.
        TUICore.startActivity(chatInfo.getType() == ChatInfo.TYPE_GROUP ? "TUIGroupChatActivity" : "TUIC2CChatActivity", bundle);
    }
}
