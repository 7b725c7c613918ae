package com.tencent.qcloud.tuikit.tuichat;

/**
 * 聊天组件的常量
 */
public class TUIChatConstants {
    // 自定义消息数据（MessageCustom）的版本
    public static final int version = 4;
}
