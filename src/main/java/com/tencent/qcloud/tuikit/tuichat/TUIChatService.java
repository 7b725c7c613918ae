/*
 * init maps both the one-to-one and group chat route names to the same TUIChatActivity in TUICore,
 * and registers MessageFileDownloader's loader with Glide for String models. It has to run before
 * those routes or message images are used.
 */
package com.tencent.qcloud.tuikit.tuichat;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIChatActivity;
import com.tencent.qcloud.tuikit.tuichat.util.MessageFileDownloader;

import java.io.InputStream;

/**
 * 聊天组件的全局入口；应用启动时 init 登记单聊和群聊页面，并让 Glide 等正在下载的消息文件下完再读
 */
public class TUIChatService {

    public static void init() {
        TUICore.registerActivity("TUIC2CChatActivity", TUIChatActivity.class);
        TUICore.registerActivity("TUIGroupChatActivity", TUIChatActivity.class);
        // prepend, not append, makes Glide try this loader before its built-in String loaders.
        Glide.get(getAppContext()).getRegistry().prepend(String.class, InputStream.class, new MessageFileDownloader.GlideLoader());
    }

    public static Context getAppContext() {
        return TUIConfig.getAppContext();
    }
}
