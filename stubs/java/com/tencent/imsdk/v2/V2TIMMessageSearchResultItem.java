/*
 * Stand-in for the chat SDK (com.tencent.imsdk), which no registry here serves: the hits of one conversation, newest
 * first. In a search across all conversations the list holds the message only when there is a single hit.
 */
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMMessageSearchResultItem {
    private String conversationID;
    private int messageCount;
    private List<V2TIMMessage> messageList;

    public String getConversationID() {
        return conversationID;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public List<V2TIMMessage> getMessageList() {
        return messageList;
    }
}
