/*
 * Has no behavior: callers set and read the public fields directly, and BUSINESS_ID_GROUP_CREATE
 * is the one businessID value defined here.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

/**
 * 自定义消息的数据，以 JSON 放在自定义消息里，businessID 说明是哪种消息（如 "group_create" 创建群聊的提示）
 */
public class MessageCustom {
    public static final String BUSINESS_ID_GROUP_CREATE = "group_create";

    public int version;
    public String businessID;
    public String opUser;
    public String content;
}
