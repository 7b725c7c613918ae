/*
 * Turns the extras of an Intent launched by a tapped push notification into an OfflineMessageBean,
 * then opens the matching chat. parseOfflineMessage reads the "ext" string, takes its "entity"
 * object and maps it with Gson. redirect starts the home page in a new task and then asks TUICore
 * to start the chat activity, so the chat opens above home.
 */
package com.velvitra.oa.tencent.thirdpush;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.qcloud.tuicore.TUICore;
import com.velvitra.oa.MainApplication;
import com.velvitra.oa.pages.HomePageActivity;
import com.velvitra.oa.tencent.bean.OfflineMessageBean;

/**
 * 离线推送点击：推送把消息放在启动 Intent 的 "ext" 中，JSON {"entity": {chatType, sender, nickname}}
 */
public class OfflineMessageDispatcher {

    public static OfflineMessageBean parseOfflineMessage(Intent intent) {
        // A null intent, missing extras, or an absent or empty "ext" all return null, which means
        // the launch did not come from a push.
        String ext = intent == null || intent.getExtras() == null ? null : intent.getExtras().getString("ext");
        if (ext == null || ext.isEmpty()) {
            return null;
        }
        try {
            // If "entity" is missing, this yields null and the bean below becomes null. Malformed
            // JSON or a non-object entity throws and is caught below.
            JsonObject entity = new Gson().fromJson(ext, JsonObject.class).getAsJsonObject("entity");
            OfflineMessageBean bean = new Gson().fromJson(entity, OfflineMessageBean.class);
            // A bean without a sender is dropped, because redirect uses the sender as chatId.
            return bean == null || bean.sender == null ? null : bean;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * 打开首页，再在其上打开推送消息所在的会话
     */
    public static boolean redirect(OfflineMessageBean bean) {
        Intent home = new Intent(MainApplication.instance(), HomePageActivity.class);
        // NEW_TASK is needed because the start comes from the application context, not from an
        // activity.
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainApplication.instance().startActivity(home);
        Bundle bundle = new Bundle();
        bundle.putString("chatId", bean.sender);
        bundle.putString("chatName", bean.nickname);
        bundle.putInt("chatType", bean.chatType);
        // Any chatType other than 2 opens the one-to-one chat.
        TUICore.startActivity(bean.chatType == OfflineMessageBean.CHAT_TYPE_GROUP ? "TUIGroupChatActivity" : "TUIC2CChatActivity", bundle);
        return true;
    }
}
