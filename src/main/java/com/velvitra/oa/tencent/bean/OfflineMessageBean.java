package com.velvitra.oa.tencent.bean;

/**
 * 离线推送点击带来的消息：会话类型 (1 单聊，2 群聊)、发送方 (单聊为用户 id，群聊为群 id) 和名称
 */
public class OfflineMessageBean {

    public static final int CHAT_TYPE_C2C = 1;
    public static final int CHAT_TYPE_GROUP = 2;

    public int chatType = CHAT_TYPE_C2C;
    public String sender;
    public String nickname;
}
