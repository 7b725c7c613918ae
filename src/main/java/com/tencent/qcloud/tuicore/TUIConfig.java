package com.tencent.qcloud.tuicore;

import android.content.Context;

/**
 * UI 组件的全局配置
 */
public class TUIConfig {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }
}
