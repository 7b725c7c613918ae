/*
 * setCommonAttribute stores the message that every getter except getExtra reads, so it must run
 * before them. onProcessMessage fills extra, the list text. Subclasses override onProcessMessage
 * to parse their own element types and set the text through setExtra.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import android.text.TextUtils;

import com.tencent.imsdk.v2.V2TIMMessage;

/**
 * 界面使用的一条消息：包着 SDK 的消息，并给出它在会话列表、搜索结果里显示的文字（extra）。
 * 文字消息和没有专门类型的消息直接用这个类，其他类型见子类
 */
public class TUIMessageBean {
    private V2TIMMessage v2TIMMessage;
    private String extra;

    public void setCommonAttribute(V2TIMMessage v2TIMMessage) {
        this.v2TIMMessage = v2TIMMessage;
    }

    /**
     * 从消息内容得出显示的文字；文字消息为正文，自定义消息为它的描述
     */
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        // Both the element type and a non-null element are checked, so a mismatched or empty
        // message falls through to a later branch.
        if (v2TIMMessage.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT && v2TIMMessage.getTextElem() != null) {
            extra = v2TIMMessage.getTextElem().getText();
        } else if (v2TIMMessage.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM && v2TIMMessage.getCustomElem() != null
                && !TextUtils.isEmpty(v2TIMMessage.getCustomElem().getDescription())) {
            extra = v2TIMMessage.getCustomElem().getDescription();
        } else {
            // Reached for other element types, a missing element, or a custom message whose
            // description is empty.
            extra = "[不支持的消息]";
        }
    }

    public V2TIMMessage getV2TIMMessage() {
        return v2TIMMessage;
    }

    public String getId() {
        return v2TIMMessage.getMsgID();
    }

    /**
     * 消息时间，单位秒
     */
    public long getMessageTime() {
        // The value is in seconds, so multiply it by 1000 before building a Date for
        // DateTimeUtil.getTimeFormatText.
        return v2TIMMessage.getTimestamp();
    }

    public boolean isSelf() {
        return v2TIMMessage.isSelf();
    }

    public String getSender() {
        return v2TIMMessage.getSender();
    }

    /**
     * 发送者显示的名字：昵称，没有昵称时为用户 ID
     */
    public String getUserDisplayName() {
        // An empty nickname, not only a null one, falls back to the sender ID.
        return TextUtils.isEmpty(v2TIMMessage.getNickName()) ? v2TIMMessage.getSender() : v2TIMMessage.getNickName();
    }

    public String getFaceUrl() {
        return v2TIMMessage.getFaceUrl();
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
