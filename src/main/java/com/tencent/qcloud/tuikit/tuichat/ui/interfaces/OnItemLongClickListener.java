/*
 * MessageAdapter hands this to content holders; TUIChatActivity uses it to show the copy and
 * forward popup.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.interfaces;

import android.view.View;

import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

/**
 * 长按消息内容
 */
public interface OnItemLongClickListener {
    void onMessageLongClick(View view, int position, TUIMessageBean messageBean);
}
