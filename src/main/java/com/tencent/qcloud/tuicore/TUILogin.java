/*
 * Reports the current chat login by asking V2TIMManager's shared instance on each call, with no
 * caching.
 */
package com.tencent.qcloud.tuicore;

import com.tencent.imsdk.v2.V2TIMManager;

/**
 * 聊天服务的登录状态
 */
public class TUILogin {

    /**
     * 已登录聊天服务的用户 ID，未登录时为 null
     */
    public static String getLoginUser() {
        return V2TIMManager.getInstance().getLoginUser();
    }
}
