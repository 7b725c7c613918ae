/*
 * Stand-in for the chat SDK (com.tencent.imsdk), which no registry here serves: making (text, custom, forward),
 * sending, loading, finding and searching messages through the chat service.
 */
package com.tencent.imsdk.v2;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.UUID;

public class V2TIMMessageManager {

    V2TIMMessageManager() {
    }

    public V2TIMMessage createTextMessage(String text) {
        V2TIMMessage message = create(V2TIMMessage.V2TIM_ELEM_TYPE_TEXT);
        message.textElem = new V2TIMTextElem();
        message.textElem.setText(text);
        return message;
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        V2TIMMessage message = create(V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM);
        message.customElem = new V2TIMCustomElem();
        message.customElem.setData(data);
        return message;
    }

    /** A new message with the content of a sent one. */
    public V2TIMMessage createForwardMessage(V2TIMMessage message) {
        V2TIMMessage forward = create(message.getElemType());
        forward.forwardMsgID = message.getMsgID();
        return forward;
    }

    private static V2TIMMessage create(int elemType) {
        V2TIMMessage message = new V2TIMMessage();
        message.msgID = UUID.randomUUID().toString();
        message.elemType = elemType;
        return message;
    }

    /**
     * Sends the message to the user receiver or to the group groupID; the callback gets it back filled in (sender,
     * time, urls of forwarded media). Answers the message id.
     */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority,
                              boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo,
                              V2TIMSendCallback<V2TIMMessage> callback) {
        JsonObject body = new JsonObject();
        body.add("message", V2TIMManager.GSON.toJsonTree(message));
        body.addProperty("receiver", receiver);
        body.addProperty("groupID", groupID);
        V2TIMManager.getInstance().call("sendMessage", body, new V2TIMManager.Result() {
            @Override
            public void onSuccess(JsonObject data) {
                message.update(V2TIMManager.GSON.fromJson(data.get("message"), V2TIMMessage.class));
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onError(code, desc);
                }
            }
        });
        return message.getMsgID();
    }

    /** count messages before lastMsg (null: the newest), newest first. */
    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg,
                                         V2TIMValueCallback<List<V2TIMMessage>> callback) {
        history("c2c_" + userID, count, lastMsg, callback);
    }

    public void getGroupHistoryMessageList(String groupID, int count, V2TIMMessage lastMsg,
                                           V2TIMValueCallback<List<V2TIMMessage>> callback) {
        history("group_" + groupID, count, lastMsg, callback);
    }

    private static void history(String conversationID, int count, V2TIMMessage lastMsg,
                                V2TIMValueCallback<List<V2TIMMessage>> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("conversationID", conversationID);
        body.addProperty("count", count);
        body.addProperty("lastMsgID", lastMsg == null ? null : lastMsg.getMsgID());
        V2TIMManager.getInstance().call("getHistoryMessageList", body,
                V2TIMManager.value(callback, "messages", new TypeToken<List<V2TIMMessage>>() {
                }.getType()));
    }

    /** The messages with these ids that the logged-in user can see (others are left out). */
    public void findMessages(List<String> messageIDList, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        JsonObject body = new JsonObject();
        body.add("messageIDList", V2TIMManager.GSON.toJsonTree(messageIDList));
        V2TIMManager.getInstance().call("findMessages", body,
                V2TIMManager.value(callback, "messages", new TypeToken<List<V2TIMMessage>>() {
                }.getType()));
    }

    public void searchLocalMessages(V2TIMMessageSearchParam searchParam,
                                    V2TIMValueCallback<V2TIMMessageSearchResult> callback) {
        JsonObject body = new JsonObject();
        body.add("param", V2TIMManager.GSON.toJsonTree(searchParam));
        V2TIMManager.getInstance().call("searchLocalMessages", body,
                V2TIMManager.value(callback, null, V2TIMMessageSearchResult.class));
    }
}
