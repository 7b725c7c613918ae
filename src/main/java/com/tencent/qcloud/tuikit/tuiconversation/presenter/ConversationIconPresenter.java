/*
 * Fetches a group's member list from the chat SDK and passes at most nine avatar entries, in the
 * SDK's order, to the callback for building a composed group avatar. SDK errors are forwarded with
 * this module's name.
 */
package com.tencent.qcloud.tuikit.tuiconversation.presenter;

import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 取群成员的头像，用来合成群头像
 */
public class ConversationIconPresenter {
    private static final String MODULE = "TUIConversation";
    // 合成头像最多用 9 个成员
    private static final int MAX_ICON_COUNT = 9;

    /**
     * 前 9 个成员的头像地址（没有头像的为 ""，合成时画成默认头像）
     */
    public void getGroupMemberIconList(String groupId, IUIKitCallback<List<Object>> callback) {
        // A single request from offset 0, so only members in the first page the SDK returns can be
        // used.
        V2TIMManager.getGroupManager().getGroupMemberList(groupId, V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_ALL, 0,
                new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
                    @Override
                    public void onSuccess(V2TIMGroupMemberInfoResult result) {
                        List<Object> iconList = new ArrayList<>();
                        for (V2TIMGroupMemberFullInfo member : result.getMemberInfoList()) {
                            // Checking before each add stops the list at exactly nine entries: 12
                            // members give 9 and 4 members give 4.
                            if (iconList.size() == MAX_ICON_COUNT) {
                                break;
                            }
                            // A null avatar becomes an empty string, so each member still gets one
                            // entry.
                            iconList.add(member.getFaceUrl() == null ? "" : member.getFaceUrl());
                        }
                        callback.onSuccess(iconList);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        callback.onError(MODULE, code, desc);
                    }
                });
    }
}
