package com.tencent.qcloud.tuikit.tuichat;

import android.content.Context;

import com.tencent.qcloud.tuicore.TUIConfig;

/**
 * 聊天组件的全局入口
 */
public class TUIChatService {

    public static Context getAppContext() {
        return TUIConfig.getAppContext();
    }
}
