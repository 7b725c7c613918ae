package com.velvitra.oa.tencent.utils;

public class TUIKitConstants {

    // RNActivity 正在显示时为 true，RNFragment 据此不处理聊天跳转
    public static boolean IS_SHOW_RN_ACTIVITY = false;
}
