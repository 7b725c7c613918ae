/*
 * Shows a custom face message as a bare image, reading it from the JSON data that buildFaceData
 * produces, and passes taps to the chat page's child-click listener. ChatMessageParser turns such
 * a message into a plain TUIMessageBean, because FACE is neither NOTICE nor CALL_ACTION. The
 * static getters then read id and url back out of customContent, and a missing field gives null.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.tencent.qcloud.tuicore.component.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageParser;

/**
 * 自定义表情消息 (自定义消息 {"customType":"FACE","customContent":{"id","url"}})：显示表情图片，点击交给聊天页面 (打开表情预览)
 */
public class FaceMessageHolder extends MessageContentHolder {

    public static final String CUSTOM_TYPE_FACE = "FACE";

    private final ImageView faceImage;

    public FaceMessageHolder(View itemView) {
        super(itemView);
        faceImage = itemView.findViewById(R.id.chat_msg_face);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.chat_message_face;
    }

    @Override
    public void layoutVariableViews(TUIMessageBean msg, int position) {
        // Removes the bubble that layoutViews set. layoutViews calls this method last, which is
        // what lets it override the bubble.
        msgContentFrame.setBackground(null);
        GlideEngine.loadImage(faceImage, getFaceUrl(msg));
        faceImage.setOnClickListener(v -> {
            if (onItemClickChildViewListener != null) {
                onItemClickChildViewListener.onItemClickChildView(v, position, msg);
            }
        });
        // Passes long presses to the content frame, so the listener that layoutViews put there
        // handles them the same way as for any other message.
        faceImage.setOnLongClickListener(v -> msgContentFrame.performLongClick());
    }

    public static String getFaceId(TUIMessageBean msg) {
        return ChatMessageParser.getString(ChatMessageParser.getCustomContent(msg.getV2TIMMessage()), "id");
    }

    public static String getFaceUrl(TUIMessageBean msg) {
        return ChatMessageParser.getString(ChatMessageParser.getCustomContent(msg.getV2TIMMessage()), "url");
    }

    /**
     * 表情消息的数据
     */
    public static String buildFaceData(String faceId, String faceUrl) {
        // For example, buildFaceData("a", "u") gives
        // {"customType":"FACE","customContent":{"id":"a","url":"u"}}, and getFaceId and getFaceUrl
        // read back "a" and "u".
        JsonObject content = new JsonObject();
        content.addProperty("id", faceId);
        content.addProperty("url", faceUrl);
        JsonObject data = new JsonObject();
        data.addProperty("customType", CUSTOM_TYPE_FACE);
        data.add("customContent", content);
        return data.toString();
    }
}
