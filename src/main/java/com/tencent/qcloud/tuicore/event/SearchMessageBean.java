/*
 * Immutable Serializable value passed to open message search inside one chat, one-to-one or group
 * depending on isGroup.
 */
package com.tencent.qcloud.tuicore.event;

import java.io.Serializable;

/**
 * 打开会话内消息搜索页面的参数
 */
public class SearchMessageBean implements Serializable {

    private final boolean isGroup;
    private final String userID;
    private final String groupID;
    private final String chatName;

    /**
     * Both IDs are stored as given, with no check that the one matching isGroup is set.
     */
    public SearchMessageBean(boolean isGroup, String userID, String groupID, String chatName) {
        this.isGroup = isGroup;
        this.userID = userID;
        this.groupID = groupID;
        this.chatName = chatName;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public String getUserID() {
        return userID;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getChatName() {
        return chatName;
    }
}
