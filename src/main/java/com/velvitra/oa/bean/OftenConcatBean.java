/*
 * Pairs a one-to-one IM conversation with the other person's position text, so that a
 * recent-contacts row can show both. Both fields are mutable and stay null until they are set.
 */
package com.velvitra.oa.bean;

import com.tencent.imsdk.v2.V2TIMConversation;

/**
 * 最近联系人：单聊会话和对方的职位 (个性签名)
 */
public class OftenConcatBean {

    private V2TIMConversation conversation;
    private String position;

    public V2TIMConversation getConversation() {
        return conversation;
    }

    public void setConversation(V2TIMConversation conversation) {
        this.conversation = conversation;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
