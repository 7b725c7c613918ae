/*
 * Converts chat SDK conversations into ConversationInfo items for the list. It takes the group or
 * user ID by type, falls back to that id when the name is empty, builds the icon list, and parses
 * the last message to get its time. A null input list gives an empty result.
 */
package com.tencent.qcloud.tuikit.tuiconversation.util;

import android.text.TextUtils;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageParser;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 会话转成界面用的会话
 */
public class ConversationUtils {

    public static List<ConversationInfo> convertV2TIMConversationList(List<V2TIMConversation> conversations) {
        List<ConversationInfo> infoList = new ArrayList<>();
        if (conversations != null) {
            for (V2TIMConversation conversation : conversations) {
                infoList.add(convertV2TIMConversation(conversation));
            }
        }
        return infoList;
    }

    /**
     * 群会话没有群头像时头像列表为空，由成员头像合成
     */
    public static ConversationInfo convertV2TIMConversation(V2TIMConversation conversation) {
        ConversationInfo info = new ConversationInfo();
        boolean isGroup = conversation.getType() == V2TIMConversation.V2TIM_GROUP;
        info.setGroup(isGroup);
        // id depends on the type: group ID for groups, peer user ID otherwise.
        info.setId(isGroup ? conversation.getGroupID() : conversation.getUserID());
        info.setConversationId(conversation.getConversationID());
        info.setShowName(TextUtils.isEmpty(conversation.getShowName()) ? info.getId() : conversation.getShowName());
        List<Object> iconUrlList = new ArrayList<>();
        // A one-to-one chat always gets one entry, even a null or empty URL. A group gets one only
        // with a non-empty URL, and otherwise the icon view's hasIcon check triggers a
        // member-avatar fetch.
        if (!isGroup || !TextUtils.isEmpty(conversation.getFaceUrl())) {
            iconUrlList.add(conversation.getFaceUrl());
        }
        info.setIconUrlList(iconUrlList);
        TUIMessageBean lastMessage = ChatMessageParser.parseMessage(conversation.getLastMessage());
        info.setLastMessage(lastMessage);
        // Without a parsed message, lastMessageTime stays 0, which the list shows as no time.
        if (lastMessage != null) {
            info.setLastMessageTime(lastMessage.getMessageTime());
        }
        return info;
    }
}
