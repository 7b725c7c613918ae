/*
 * Serializable description of a chat to open: its type (TYPE_C2C unless set, or TYPE_GROUP), the
 * peer user or group ID, and a display name; SearchMoreMsgPresenter.generateChatInfo fills it from
 * a search result.
 */
package com.tencent.qcloud.tuikit.tuisearch.bean;

import java.io.Serializable;

/**
 * 要打开的聊天：单聊或群聊，对方用户 ID 或群 ID，聊天名称
 */
public class ChatInfo implements Serializable {
    public static final int TYPE_C2C = 1;
    public static final int TYPE_GROUP = 2;

    private int type = TYPE_C2C;
    private String id;
    private String chatName;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }
}
