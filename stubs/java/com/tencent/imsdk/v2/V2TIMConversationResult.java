/* Stand-in for the chat SDK (com.tencent.imsdk), which no registry here serves: one page of the conversation list. */
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMConversationResult {
    private List<V2TIMConversation> conversationList;

    public List<V2TIMConversation> getConversationList() {
        return conversationList;
    }
}
