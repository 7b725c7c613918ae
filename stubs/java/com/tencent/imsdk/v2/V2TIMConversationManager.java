/* Stand-in for the chat SDK (com.tencent.imsdk), which no registry here serves: the logged-in user's conversations, from the chat service. */
package com.tencent.imsdk.v2;

import com.google.gson.JsonObject;

public class V2TIMConversationManager {

    V2TIMConversationManager() {
    }

    /** Conversations newest first, count of them from nextSeq (0 for the first page). */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("nextSeq", nextSeq);
        body.addProperty("count", count);
        V2TIMManager.getInstance().call("getConversationList", body,
                V2TIMManager.value(callback, null, V2TIMConversationResult.class));
    }

    /** Removes the conversation ("c2c_<userID>" or "group_<groupID>") and its messages from the user's view. */
    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("conversationID", conversationID);
        V2TIMManager.getInstance().call("deleteConversation", body, V2TIMManager.plain(callback));
    }
}
