/*
 * Plain data holder for one conversation, filled by ConversationUtils and read by the conversation
 * list and the icon view. equals and hashCode use only id, so lookups such as indexOf or a hash
 * set match an entry even when its other fields differ. lastMessage is transient, so only the
 * other fields survive serialization.
 */
package com.tencent.qcloud.tuikit.tuiconversation.bean;

import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * 一个会话：单聊对方的用户 ID 或群 ID（id）、名称、头像、最后一条消息；两个会话 id 相同即相等
 */
public class ConversationInfo implements Serializable {
    /**
     * Peer user ID for one-to-one chats, group ID for groups. It is the equality key and the ID
     * used to open the chat.
     */
    private String id;
    /**
     * The SDK's own conversation key, used when deleting. It is separate from id.
     */
    private String conversationId;
    private boolean isGroup;
    private String showName;
    // 头像：单聊为对方头像，群聊为群头像或成员头像，可为网址或本地路径
    private List<Object> iconUrlList;
    private boolean isSelect;
    /**
     * Not serialized, so a deserialized copy has null here while lastMessageTime is kept.
     */
    private transient TUIMessageBean lastMessage;
    // 最后一条消息的时间，单位秒
    private long lastMessageTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public List<Object> getIconUrlList() {
        return iconUrlList;
    }

    public void setIconUrlList(List<Object> iconUrlList) {
        this.iconUrlList = iconUrlList;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public TUIMessageBean getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(TUIMessageBean lastMessage) {
        this.lastMessage = lastMessage;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    @Override
    public boolean equals(Object o) {
        // Two instances whose ids are both null also count as equal, through Objects.equals.
        return this == o || (o instanceof ConversationInfo && Objects.equals(id, ((ConversationInfo) o).id));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
