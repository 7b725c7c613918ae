/*
 * Copies six string fields from the custom message's JSON content and sets the list text to the
 * notice label followed by the title. Only getType replaces null with "", so callers of the other
 * getters handle missing values themselves.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.google.gson.JsonObject;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageParser;

/**
 * 通知消息（自定义消息，customType "NOTICE"）：类型、封面、标题、HTML 描述、来源和跳转链接
 */
public class NoticeMessageBean extends TUIMessageBean {
    private String type;
    private String cover;
    private String title;
    private String description;
    private String source;
    private String link;

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        JsonObject content = ChatMessageParser.getCustomContent(v2TIMMessage);
        type = ChatMessageParser.getString(content, "type");
        cover = ChatMessageParser.getString(content, "cover");
        title = ChatMessageParser.getString(content, "title");
        description = ChatMessageParser.getString(content, "description");
        source = ChatMessageParser.getString(content, "source");
        link = ChatMessageParser.getString(content, "link");
        // A missing title leaves just "[通知]" as the list text.
        setExtra("[通知]" + (title == null ? "" : title));
    }

    public String getType() {
        // Returning "" lets callers compare the type without a null check.
        return type == null ? "" : type;
    }

    public String getCover() {
        return cover;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSource() {
        return source;
    }

    public String getLink() {
        return link;
    }
}
