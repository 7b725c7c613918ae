/*
 * Stand-in for the chat SDK (com.tencent.imsdk), which no registry here serves: a message, made by
 * V2TIMMessageManager's create calls or filled from the chat service. userID is the peer of a one-to-one message.
 */
package com.tencent.imsdk.v2;

public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;
    public static final int V2TIM_ELEM_TYPE_VIDEO = 5;

    public static final int V2TIM_PRIORITY_DEFAULT = 0;

    String msgID;
    private long timestamp;
    private String sender;
    private String nickName;
    private String faceUrl;
    private String userID;
    private String groupID;
    int elemType;
    V2TIMTextElem textElem;
    V2TIMCustomElem customElem;
    private V2TIMImageElem imageElem;
    private V2TIMVideoElem videoElem;
    /** The message that a forwarded message copies. */
    String forwardMsgID;

    public String getMsgID() {
        return msgID;
    }

    /** Seconds. */
    public long getTimestamp() {
        return timestamp;
    }

    public String getSender() {
        return sender;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getUserID() {
        return userID;
    }

    public String getGroupID() {
        return groupID;
    }

    public boolean isSelf() {
        return sender == null || sender.equals(V2TIMManager.getInstance().getLoginUser());
    }

    public int getElemType() {
        return elemType;
    }

    public V2TIMTextElem getTextElem() {
        return textElem;
    }

    public V2TIMCustomElem getCustomElem() {
        return customElem;
    }

    public V2TIMImageElem getImageElem() {
        return imageElem;
    }

    public V2TIMVideoElem getVideoElem() {
        return videoElem;
    }

    /** Takes the fields that the chat service answered for this message once it was sent. */
    void update(V2TIMMessage sent) {
        timestamp = sent.timestamp;
        sender = sent.sender;
        nickName = sent.nickName;
        faceUrl = sent.faceUrl;
        userID = sent.userID;
        groupID = sent.groupID;
        elemType = sent.elemType;
        textElem = sent.textElem;
        customElem = sent.customElem;
        imageElem = sent.imageElem;
        videoElem = sent.videoElem;
    }
}
