/*
 * Turns SDK messages into the UI's message beans. parseMessage picks the bean class from the
 * element type and, for custom elements, from the customType field of the JSON data; then it lets
 * the bean take in the message. getCustomData decodes the bytes as UTF-8 JSON and turns any
 * missing, non-object or unparsable payload into an empty object. Because of that,
 * getCustomContent and getString can be chained without null checks, and holders such as
 * FaceMessageHolder use them to read their own fields.
 */
package com.tencent.qcloud.tuikit.tuichat.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CallActionMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.NoticeMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.VideoMessageBean;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 把 SDK 的消息转成界面用的消息。自定义消息的数据是 JSON：{"customType":"NOTICE"|"CALL_ACTION", "customContent":{...}}
 * 为通知和通话记录，其余按描述显示
 */
public class ChatMessageParser {
    public static final String CUSTOM_TYPE_NOTICE = "NOTICE";
    public static final String CUSTOM_TYPE_CALL_ACTION = "CALL_ACTION";

    /**
     * 转换一组消息，顺序不变；null 被跳过
     */
    public static List<TUIMessageBean> parseMessageList(List<V2TIMMessage> v2TIMMessages) {
        List<TUIMessageBean> messageBeans = new ArrayList<>();
        if (v2TIMMessages == null) {
            return messageBeans;
        }
        // Each message goes through parseMessage, which returns null for a null element, so null
        // elements are dropped.
        for (V2TIMMessage v2TIMMessage : v2TIMMessages) {
            TUIMessageBean messageBean = parseMessage(v2TIMMessage);
            if (messageBean != null) {
                messageBeans.add(messageBean);
            }
        }
        return messageBeans;
    }

    public static TUIMessageBean parseMessage(V2TIMMessage v2TIMMessage) {
        if (v2TIMMessage == null) {
            return null;
        }
        TUIMessageBean messageBean;
        // For example, a custom message whose data is {"customType":"FACE",...} matches neither
        // constant and becomes a plain TUIMessageBean, as do all non-image, non-video, non-custom
        // element types.
        switch (v2TIMMessage.getElemType()) {
            case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:
                messageBean = new ImageMessageBean();
                break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO:
                messageBean = new VideoMessageBean();
                break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM:
                String customType = getString(getCustomData(v2TIMMessage), "customType");
                if (CUSTOM_TYPE_NOTICE.equals(customType)) {
                    messageBean = new NoticeMessageBean();
                } else if (CUSTOM_TYPE_CALL_ACTION.equals(customType)) {
                    messageBean = new CallActionMessageBean();
                } else {
                    messageBean = new TUIMessageBean();
                }
                break;
            default:
                messageBean = new TUIMessageBean();
                break;
        }
        messageBean.setCommonAttribute(v2TIMMessage);
        messageBean.onProcessMessage(v2TIMMessage);
        return messageBean;
    }

    /**
     * 自定义消息数据里的 customContent，没有时为空对象
     */
    public static JsonObject getCustomContent(V2TIMMessage v2TIMMessage) {
        JsonElement content = getCustomData(v2TIMMessage).get("customContent");
        // A customContent that is a string or an array rather than an object is treated as
        // missing.
        return content != null && content.isJsonObject() ? content.getAsJsonObject() : new JsonObject();
    }

    public static String getString(JsonObject object, String name) {
        JsonElement element = object.get(name);
        // Returns null when the field is absent or JSON null; any other value is converted with
        // Gson's getAsString.
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static JsonObject getCustomData(V2TIMMessage v2TIMMessage) {
        // A message without a custom element, such as an image, gets an empty object, so its
        // customType reads as null.
        if (v2TIMMessage.getCustomElem() == null) {
            return new JsonObject();
        }
        try {
            JsonElement data = JsonParser.parseString(new String(v2TIMMessage.getCustomElem().getData(), StandardCharsets.UTF_8));
            // A payload that parses to a string or an array also becomes an empty object.
            return data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
        } catch (JsonParseException e) {
            return new JsonObject();
        }
    }
}
