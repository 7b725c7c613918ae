/*
 * One plain data row, filled from SDK search items by both SearchMainActivity and
 * SearchMoreMsgPresenter. chatId is conversationId without its "group_" or "c2c_" prefix, and
 * isGroup records which prefix it had, so "group_abc" yields a group row with chatId "abc".
 */
package com.tencent.qcloud.tuikit.tuisearch.bean;

/**
 * 搜索结果的一行：会内搜索时是一条消息（标题为发送者），全局搜索时是一个会话（标题为会话名称）
 */
public class SearchDataBean {
    private String conversationId;
    private boolean isGroup;
    // 单聊对方的用户 ID 或群 ID
    private String chatId;
    /**
     * Set when the row stands for a single message; left null on a global row that summarises
     * several hits in one conversation.
     */
    private String messageId;
    // 标题旁头像所属的人或会话，以及头像地址
    private String iconId;
    private String iconUrl;
    private String title;
    /**
     * The message text, or a match-count line for a conversation with several hits.
     */
    private String subTitle;
    // 消息时间（秒），0 表示不显示
    private long timestamp;

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getIconId() {
        return iconId;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
