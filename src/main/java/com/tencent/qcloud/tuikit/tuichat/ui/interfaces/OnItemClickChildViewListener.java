/*
 * MessageAdapter hands this to each content holder; TUIChatActivity uses it to open the clicked
 * message's preview.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.interfaces;

import android.view.View;

import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

/**
 * 消息里某个控件的点击，交给聊天页面处理；messageBean 为这条消息 (不是消息的列表可为 null)
 */
public interface OnItemClickChildViewListener {
    void onItemClickChildView(View view, int position, TUIMessageBean messageBean);
}
