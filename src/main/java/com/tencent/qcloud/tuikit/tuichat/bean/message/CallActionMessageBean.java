/*
 * Reads the call fields from the custom message's JSON content and sets the list text from the
 * call type; the getters return the parsed values once onProcessMessage has run.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.google.gson.JsonObject;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageParser;

/**
 * 通话记录消息（自定义消息，customType "CALL_ACTION"）：通话类型（1 语音，2 视频）、通话动作和显示的文字
 */
public class CallActionMessageBean extends TUIMessageBean {
    public static final int CALL_TYPE_AUDIO = 1;
    public static final int CALL_TYPE_VIDEO = 2;

    private int callType;
    private int callAction;
    private String text;

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        JsonObject content = ChatMessageParser.getCustomContent(v2TIMMessage);
        // Missing keys fall back to audio and action 0, so a message with no callType shows as a
        // voice call.
        callType = content.has("callType") ? content.get("callType").getAsInt() : CALL_TYPE_AUDIO;
        callAction = content.has("callAction") ? content.get("callAction").getAsInt() : 0;
        text = ChatMessageParser.getString(content, "text");
        // Only type 2 gets the video label; any other value, including unknown ones, gets the
        // voice label.
        setExtra(callType == CALL_TYPE_VIDEO ? "[视频通话]" : "[语音通话]");
    }

    public int getCallType() {
        return callType;
    }

    public int getCallAction() {
        return callAction;
    }

    public String getText() {
        return text;
    }
}
