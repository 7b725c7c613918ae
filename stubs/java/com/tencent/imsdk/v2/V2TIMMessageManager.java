/*
 * Stand-in for the chat SDK (com.tencent.imsdk), which no registry here serves: making, sending, loading and searching
 * messages through the chat service. Local files of image and video messages go up with the message (base64) and
 * come back as urls of the server's files.
 */
package com.tencent.imsdk.v2;

import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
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

    public V2TIMMessage createImageMessage(String imagePath) {
        V2TIMMessage message = create(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE);
        message.imageElem = new V2TIMImageElem();
        message.imageElem.setPath(imagePath);
        return message;
    }

    /** type is the video's file type (e.g. "mp4"), duration in seconds. */
    public V2TIMMessage createVideoMessage(String videoFilePath, String type, int duration, String snapshotPath) {
        V2TIMMessage message = create(V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO);
        message.videoElem = new V2TIMVideoElem(videoFilePath, duration, snapshotPath);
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
        message.status = V2TIMMessage.V2TIM_MSG_STATUS_SENDING;
        return message;
    }

    /**
     * Sends the message to the user receiver or to the group groupID; the callback gets it back filled in (sender,
     * time, file urls). Answers the message id.
     */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority,
                              boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo,
                              V2TIMSendCallback<V2TIMMessage> callback) {
        V2TIMManager manager = V2TIMManager.getInstance();
        message.status = V2TIMMessage.V2TIM_MSG_STATUS_SENDING;
        new Thread(() -> {
            JsonObject body = new JsonObject();
            body.add("message", V2TIMManager.GSON.toJsonTree(message));
            body.addProperty("receiver", receiver);
            body.addProperty("groupID", groupID);
            JsonObject files = new JsonObject();
            try {
                if (message.imageElem != null && message.imageElem.getPath() != null) {
                    files.addProperty("image", read(message.imageElem.getPath()));
                }
                if (message.videoElem != null && message.videoElem.getVideoPath() != null) {
                    files.addProperty("video", read(message.videoElem.getVideoPath()));
                    files.addProperty("snapshot", read(message.videoElem.getSnapshotPath()));
                }
            } catch (IOException e) {
                manager.post(() -> {
                    message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
                    callback.onError(6004, "file read failed: " + e.getMessage());
                });
                return;
            }
            body.add("files", files);
            manager.call("sendMessage", body, new V2TIMManager.Result() {
                @Override
                public void onSuccess(JsonObject data) {
                    message.update(V2TIMManager.GSON.fromJson(data.get("message"), V2TIMMessage.class));
                    if (files.size() > 0) {
                        callback.onProgress(100);
                    }
                    callback.onSuccess(message);
                }

                @Override
                public void onError(int code, String desc) {
                    message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
                    callback.onError(code, desc);
                }
            });
        }).start();
        return message.getMsgID();
    }

    private static String read(String path) throws IOException {
        return Base64.encodeToString(Files.readAllBytes(Paths.get(path)), Base64.NO_WRAP);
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
