/*
 * Removes members from a group through the backend GroupApi, sending the group id and the member
 * ids in the request body. The response goes through GroupInfoPresenter.callback. On success the
 * caller gets back the same memberIds list it passed in, not data from the response, and errors
 * are forwarded unchanged.
 */
package com.tencent.qcloud.tuikit.tuigroup.model;

import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuicore.net.NetHelper;
import com.tencent.qcloud.tuicore.net.retorfit.ApiService;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuigroup.presenter.GroupApi;
import com.tencent.qcloud.tuikit.tuigroup.presenter.GroupInfoPresenter;

import java.util.List;

/**
 * 群成员的操作，经后台完成
 */
public class GroupInfoProvider {

    /**
     * 把成员移出群，成功时返回移出的成员 ID
     */
    public void removeGroupMembers(GroupInfo groupInfo, IUIKitCallback<List<String>> callback, List<String> memberIds) {
        ApiService.create(GroupApi.class)
                .deleteGroupMember(NetHelper.toRequestBody("groupId", groupInfo.getId(), "memberIds", memberIds))
                .enqueue(GroupInfoPresenter.callback(new IUIKitCallback<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        callback.onSuccess(memberIds);
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        callback.onError(module, errCode, errMsg);
                    }
                }));
    }
}
