package com.tencent.qcloud.tuikit.tuigroup;

import android.content.Context;

import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuikit.tuigroup.ui.page.GroupInfoActivity;

/**
 * 群组件的全局入口；应用启动时 init 登记群资料页
 */
public class TUIGroupService {

    public static void init() {
        TUICore.registerActivity("GroupInfoActivity", GroupInfoActivity.class);
    }

    public static Context getAppContext() {
        return TUIConfig.getAppContext();
    }
}
