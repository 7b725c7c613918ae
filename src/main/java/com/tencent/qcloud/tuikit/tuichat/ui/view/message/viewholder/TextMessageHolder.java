/*
 * Binds a text message: the bean's extra text goes into the body view, and the colour from
 * MessageProperties is applied for the message's side.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.view.View;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

/**
 * 文字消息；没有专门显示方式的消息显示它的描述文字
 */
public class TextMessageHolder extends MessageContentHolder {

    private final TextView msgBodyText;

    public TextMessageHolder(View itemView) {
        super(itemView);
        msgBodyText = itemView.findViewById(R.id.chat_msg_body_text);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.chat_message_text;
    }

    @Override
    public void layoutVariableViews(TUIMessageBean msg, int position) {
        msgBodyText.setText(msg.getExtra());
        // Own messages take the right colour and other people's take the left. A value of 0 means
        // no colour was set, so the layout's colour stays. properties must be set before binding.
        int color = msg.isSelf() ? properties.getRightChatContentFontColor() : properties.getLeftChatContentFontColor();
        if (color != 0) {
            msgBodyText.setTextColor(color);
        }
    }
}
