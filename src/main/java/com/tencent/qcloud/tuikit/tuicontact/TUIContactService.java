/*
 * Gives the contact component the application context held by TUIConfig.
 */
package com.tencent.qcloud.tuikit.tuicontact;

import android.content.Context;

import com.tencent.qcloud.tuicore.TUIConfig;

/**
 * 联系人组件的全局入口
 */
public class TUIContactService {

    public static Context getAppContext() {
        return TUIConfig.getAppContext();
    }
}
