package com.tencent.qcloud.tuikit.tuichat;

import android.content.Context;

import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIChatActivity;

/**
 * 聊天组件的全局入口；应用启动时 init 登记单聊和群聊页面
 */
public class TUIChatService {

    public static void init() {
        TUICore.registerActivity("TUIC2CChatActivity", TUIChatActivity.class);
        TUICore.registerActivity("TUIGroupChatActivity", TUIChatActivity.class);
    }

    public static Context getAppContext() {
        return TUIConfig.getAppContext();
    }
}
