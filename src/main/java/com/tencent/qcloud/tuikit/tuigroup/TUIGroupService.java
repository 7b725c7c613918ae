/*
 * Static entry points for the group module. init registers the group info page with TUICore under
 * a name, and onLogin adds one shared group listener to the chat SDK. The listener sends a
 * broadcast through the app context when the logged-in user is among the kicked members.
 */
package com.tencent.qcloud.tuikit.tuigroup;

import android.content.Context;
import android.content.Intent;

import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.event.EventAction;
import com.tencent.qcloud.tuikit.tuigroup.ui.page.GroupInfoActivity;

import java.util.List;

/**
 * 群组件的全局入口；应用启动时 init 登记群资料页，登录后 onLogin 监听群事件
 */
public class TUIGroupService {

    /**
     * 当前用户被移出群时发 ACTION_GROUP_KICK (Event_Data 为群 ID)
     */
    private static final V2TIMGroupListener GROUP_LISTENER = new V2TIMGroupListener() {
        @Override
        public void onMemberKicked(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
            // Each member whose user ID equals the login user triggers its own broadcast with the
            // group ID.
            for (V2TIMGroupMemberInfo member : memberList) {
                if (member.getUserID().equals(TUILogin.getLoginUser())) {
                    getAppContext().sendBroadcast(new Intent(EventAction.ACTION_GROUP_KICK).putExtra(EventAction.EVENT_DATA, groupID));
                }
            }
        }
    };

    public static void init() {
        TUICore.registerActivity("GroupInfoActivity", GroupInfoActivity.class);
    }

    public static void onLogin() {
        // Every call passes the same static listener object.
        V2TIMManager.getInstance().addGroupListener(GROUP_LISTENER);
    }

    public static Context getAppContext() {
        return TUIConfig.getAppContext();
    }
}
