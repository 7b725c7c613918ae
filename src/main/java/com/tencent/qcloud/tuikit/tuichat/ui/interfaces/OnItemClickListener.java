/*
 * Single-method listener reporting which list position was clicked.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.interfaces;

/**
 * 列表项的点击
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
