/*
 * Builds a GroupInfo for the group info page from two sources: the group profile from the chat
 * SDK, then the member list from the backend through GroupApi. loadGroupInfo chains them and asks
 * for members only after the SDK reply succeeds. It converts the members to GroupMemberInfo and
 * calls view.setGroupInfo. A failure at either step shows a toast and calls dismissLoading.
 * loadGroupMemberList also works on its own, filtering backend members and mapping them to
 * ContactItemBean with a role string. The static callback adapter turns backend responses into
 * IUIKitCallback calls and is shared with GroupInfoProvider.
 */
package com.tencent.qcloud.tuikit.tuigroup.presenter;

import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuicore.net.ApiResponse;
import com.tencent.qcloud.tuicore.net.NetHelper;
import com.tencent.qcloud.tuicore.net.retorfit.ApiService;
import com.tencent.qcloud.tuicore.net.retorfit.CustomCallback;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupArrayBean;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupMemberBean;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupMemberInfo;
import com.tencent.qcloud.tuikit.tuigroup.ui.page.GroupInfoActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 群资料与群成员的加载。成员列表来自后台 (group/getGroupMemberInfo)，群资料来自聊天 SDK
 */
public class GroupInfoPresenter {

    private static final String MODULE = "TUIGroup";

    // 群资料页；只加载成员列表时可以为 null
    private final GroupInfoActivity view;

    public GroupInfoPresenter(GroupInfoActivity view) {
        this.view = view;
    }

    /**
     * 后台接口的结果交给 IUIKitCallback；失败时不弹提示，由调用方决定
     */
    public static <T> CustomCallback<ApiResponse<T>> callback(IUIKitCallback<T> callback) {
        return new CustomCallback<ApiResponse<T>>() {
            @Override
            protected void onSuccess(ApiResponse<T> response) {
                // Only the response's data part is passed on.
                callback.onSuccess(response.getData());
            }

            @Override
            protected void onError(String msg) {
                // -1 stands for a failure reported without a code.
                callback.onError(MODULE, -1, msg);
            }

            @Override
            protected void onError(String msg, int code) {
                // 401 时 CustomCallback 只调用这个方法 (其他错误已经由 onError(msg) 报告)
                if (code == 401) {
                    // A 401 reaches the caller with code 401. Other codes arriving here are
                    // ignored, because onError(msg) has already reported them.
                    callback.onError(MODULE, code, msg);
                }
            }
        };
    }

    /**
     * 加载群资料和群成员，完成后交给群资料页
     */
    public void loadGroupInfo(String groupId) {
        // Asks for one group, so only the first result is read.
        V2TIMManager.getGroupManager().getGroupsInfo(Collections.singletonList(groupId), new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> results) {
                // A nonzero per-group result code is treated like a call failure: it reuses this
                // callback's onError, so it also shows the toast and calls dismissLoading.
                if (results.get(0).getResultCode() != 0) {
                    onError(results.get(0).getResultCode(), results.get(0).getResultMessage());
                    return;
                }
                V2TIMGroupInfo v2TIMGroupInfo = results.get(0).getGroupInfo();
                GroupInfo groupInfo = new GroupInfo();
                groupInfo.setId(groupId);
                groupInfo.setGroupName(v2TIMGroupInfo.getGroupName());
                groupInfo.setFaceUrl(v2TIMGroupInfo.getFaceUrl());
                groupInfo.setOwner(v2TIMGroupInfo.getOwner());
                groupInfo.setCustomInfoMap(v2TIMGroupInfo.getCustomInfo());
                // Only a non-empty face URL sets the icon list. Otherwise the list stays null.
                if (v2TIMGroupInfo.getFaceUrl() != null && !v2TIMGroupInfo.getFaceUrl().isEmpty()) {
                    groupInfo.setIconUrlList(Collections.singletonList(v2TIMGroupInfo.getFaceUrl()));
                }
                // needNonCustom true keeps the owner, admins and self, needCustomInfo true labels
                // admins Admin, and signatures are not loaded.
                loadGroupMemberList(groupId, true, true, false, new IUIKitCallback<List<ContactItemBean>>() {
                    @Override
                    public void onSuccess(List<ContactItemBean> data) {
                        List<GroupMemberInfo> members = new ArrayList<>();
                        for (ContactItemBean bean : data) {
                            members.add(new GroupMemberInfo(bean.getId(), bean.getAvatarUrl(), bean.getRole()));
                        }
                        groupInfo.setMemberDetails(members);
                        // The page receives the group only after its members are attached, so this
                        // path never hands over a GroupInfo without members.
                        view.setGroupInfo(groupInfo);
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        ToastUtil.toastShortMessage("加载群成员失败");
                        view.dismissLoading();
                    }
                });
            }

            @Override
            public void onError(int code, String desc) {
                ToastUtil.toastShortMessage("加载群资料失败");
                view.dismissLoading();
            }
        });
    }

    /**
     * 加载群成员
     *
     * @param needNonCustom  false 时只要普通成员 (去掉群主、管理员和自己)，用于删除成员和设置管理员
     * @param needCustomInfo 读成员自定义字段：role 为 "ADMIN" 的成员角色是 "Admin"
     * @param needSign       填上成员的签名
     */
    public void loadGroupMemberList(String groupId, boolean needNonCustom, boolean needCustomInfo, boolean needSign,
                                    IUIKitCallback<List<ContactItemBean>> callback) {
        // The login user is read once before the request and used to skip self when filtering.
        String self = V2TIMManager.getInstance().getLoginUser();
        ApiService.create(GroupApi.class).loadGroupMemberList(NetHelper.toRequestBody("groupId", groupId))
                .enqueue(callback(new IUIKitCallback<GroupArrayBean>() {
                    @Override
                    public void onSuccess(GroupArrayBean data) {
                        List<ContactItemBean> list = new ArrayList<>();
                        for (GroupMemberBean member : data.getMemberList()) {
                            // Owner comes from the backend role field and admin from a custom
                            // member field. Several matching items still just set isAdmin.
                            boolean isOwner = "Owner".equals(member.getRole());
                            boolean isAdmin = false;
                            for (GroupMemberBean.AppMemberDefinedDataDTO item : member.getAppMemberDefinedData()) {
                                // Key and value are compared case-sensitively, so a value of
                                // lowercase admin does not make a member an admin.
                                if (item.getKey().equals("role") && item.getValue().equals("ADMIN")) {
                                    isAdmin = true;
                                }
                            }
                            // With needNonCustom false, the owner, admins and the login user are
                            // skipped. Members Owner, an ADMIN-tagged member, self and two others
                            // leave two items.
                            if (!needNonCustom && (isOwner || isAdmin || member.getMember_Account().equals(self))) {
                                continue;
                            }
                            ContactItemBean bean = new ContactItemBean();
                            bean.setId(member.getMember_Account());
                            bean.setNickName(member.getUserInfo().getNick());
                            bean.setAvatarUrl(member.getUserInfo().getImage());
                            if (needSign) {
                                bean.setSign(member.getUserInfo().getSign());
                            }
                            // Owner takes precedence. Admin applies only when needCustomInfo is
                            // true, so with needCustomInfo false an admin is labelled Member.
                            bean.setRole(isOwner ? "Owner" : isAdmin && needCustomInfo ? "Admin" : "Member");
                            list.add(bean);
                        }
                        // Items keep the backend's order.
                        callback.onSuccess(list);
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        callback.onError(module, errCode, errMsg);
                    }
                }));
    }
}
