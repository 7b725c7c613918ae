/*
 * Binds a centred tip row by joining the sender's display name and the MessageCustom content with
 * one space; for example, name "X" and content "Y" give "X Y". It extends RecyclerView.ViewHolder
 * directly, so it has no avatar, bubble or listeners.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.MessageCustom;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

/**
 * 群提示 (如创建群聊的自定义消息 MessageCustom)：居中的一行灰字，"操作人 内容"
 */
public class TipsMessageHolder extends RecyclerView.ViewHolder {

    private final TextView tipsText;

    public TipsMessageHolder(View itemView) {
        super(itemView);
        tipsText = itemView.findViewById(R.id.chat_tips_text);
    }

    public void layoutViews(TUIMessageBean msg, MessageCustom messageCustom) {
        tipsText.setText(msg.getUserDisplayName() + " " + messageCustom.content);
    }
}
