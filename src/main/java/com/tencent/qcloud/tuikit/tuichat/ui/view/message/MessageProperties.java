/*
 * Holds the text size and the text colours for each side that the chat page sets for message
 * content. A value of 0 means the layout's default is kept; TextMessageHolder applies the right
 * colour to its own messages and the left colour to other people's.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message;

/**
 * 消息内容的字号和文字颜色 (0 为布局里的默认值)，由聊天页面按气泡的颜色设置
 */
public class MessageProperties {

    private int chatContextFontSize;
    private int leftChatContentFontColor;
    private int rightChatContentFontColor;

    public int getChatContextFontSize() {
        return chatContextFontSize;
    }

    public int getLeftChatContentFontColor() {
        return leftChatContentFontColor;
    }

    public void setLeftChatContentFontColor(int leftChatContentFontColor) {
        this.leftChatContentFontColor = leftChatContentFontColor;
    }

    public int getRightChatContentFontColor() {
        return rightChatContentFontColor;
    }

    public void setRightChatContentFontColor(int rightChatContentFontColor) {
        this.rightChatContentFontColor = rightChatContentFontColor;
    }
}
