package com.tencent.qcloud.tuicore.event;

/**
 * 检测 token 是否到期的通知
 */
public class EventLoginExpired {
}
