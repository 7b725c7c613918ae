/*
 * Shows one group's profile page and lets its owner or admins act on it. onCreate wires the views,
 * then asks GroupInfoPresenter to load the group named by the "group_id" extra. The presenter
 * returns the group through setGroupInfo, which fills in the name, member count, avatars and
 * role-dependent buttons. The face URL and invitations go straight through the IM SDK, and
 * dissolving goes through the HTTP group API. Photo upload is requested by broadcast, and its
 * result comes back through onEventActionReceive, which also reloads the page after member or
 * owner changes.
 */
package com.tencent.qcloud.tuikit.tuigroup.ui.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberOperationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.component.TitleBarLayout;
import com.tencent.qcloud.tuicore.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuicore.component.dialog.TUIKitDialog;
import com.tencent.qcloud.tuicore.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuicore.event.OperateGroupBean;
import com.tencent.qcloud.tuicore.net.NetHelper;
import com.tencent.qcloud.tuicore.net.retorfit.ApiService;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuichat.component.camera.CameraActivity;
import com.tencent.qcloud.tuikit.tuigroup.R;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupMemberInfo;
import com.tencent.qcloud.tuikit.tuigroup.presenter.GroupApi;
import com.tencent.qcloud.tuikit.tuigroup.presenter.GroupInfoPresenter;
import com.tencent.qcloud.tuikit.tuigroup.ui.page.adapter.MemberIconAdapter;
import com.tencent.qcloud.tuikit.tuigroup.ui.view.GroupIconView;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊的资料页 (TUICore 名 "GroupInfoActivity"，参数 "group_id")：群头像、成员数和成员头像，
 * 查看全部成员，群主/管理员移除成员，群主的群管理和解散群聊，修改群头像。
 * 从成员列表添加成员时由它邀请选中的人 (ACTION_GROUP_ADD_PERSON_SUBMIT)。
 */
public class GroupInfoActivity extends BaseLightActivity {

    /**
     * Group ID from the launching intent; the submit and upload-success handlers compare incoming
     * IDs against it, so broadcasts for other groups are ignored there.
     */
    private String mGroupId;
    /**
     * Last group delivered by the presenter; null until setGroupInfo first runs, which is why the
     * all-members click checks it.
     */
    private GroupInfo mGroupInfo;
    private GroupInfoPresenter presenter;
    private GroupIconView groupIconView;
    private TextView tvGroupName;
    private TextView tvMemberCount;
    /**
     * Holds only face URLs, replaced as a whole on each load.
     */
    private MemberIconAdapter memberIconAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_info_activity);
        mGroupId = getIntent().getStringExtra("group_id");
        // Any of these actions that onEventActionReceive does not handle by name, such as add,
        // delete or transfer success, falls to its default branch and reloads the page.
        initEventActionReceiver("ACTION_GROUP_ADD_PERSON_SUBMIT", "ACTION_GROUP_ADD_PERSON_SUCCESS",
                "ACTION_GROUP_DELETE_MEMBER_SUCCESS", "ACTION_GROUP_TRANSFER_SUCCESS",
                "ACTION_GROUP_UPLOAD_PHOTO_SUCCESS", "ACTION_GROUP_UPLOAD_PHOTO_ERROR");
        TitleBarLayout titleBar = findViewById(R.id.group_info_title_bar);
        titleBar.setTitle("群聊信息", ITitleBarLayout.Position.MIDDLE);
        titleBar.setOnLeftClickListener(v -> finish());
        titleBar.getRightIcon().setVisibility(View.GONE);
        groupIconView = findViewById(R.id.group_info_icon);
        tvGroupName = findViewById(R.id.group_info_name);
        tvMemberCount = findViewById(R.id.group_info_member_count);
        RecyclerView faces = findViewById(R.id.group_info_member_faces);
        // Member avatars scroll in a single horizontal strip.
        faces.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        memberIconAdapter = new MemberIconAdapter(new ArrayList<>());
        faces.setAdapter(memberIconAdapter);
        findViewById(R.id.group_info_all_members).setOnClickListener(v -> {
            if (mGroupInfo != null) {
                GroupMemberArrayActivity.startActivity(this, mGroupInfo);
            }
        });
        // Opens member selection in delete mode; whether this entry is visible at all is decided
        // in setGroupInfo.
        findViewById(R.id.group_info_remove).setOnClickListener(v ->
                GroupSelectMemberActivity.startActivity(this, mGroupInfo, GroupSelectMemberActivity.TYPE_DELETE_MEMBER));
        findViewById(R.id.group_info_manage).setOnClickListener(v -> GroupManageActivity.startActivity(this, mGroupInfo));
        findViewById(R.id.group_info_photo).setOnClickListener(v -> choosePhoto());
        findViewById(R.id.group_info_dissolve).setOnClickListener(v -> dissolveGroup());
        presenter = new GroupInfoPresenter(this);
        // Loading starts last, so the views and adapter already exist when the presenter answers.
        loadGroupInfo();
    }

    /**
     * Shows the spinner before every fetch; setGroupInfo dismisses it, so start-up, a face change
     * and member changes each get one spinner per reload.
     */
    private void loadGroupInfo() {
        showLoading();
        presenter.loadGroupInfo(mGroupId);
    }

    /**
     * Presenter callback with the loaded group; it re-renders everything, so a later call replaces
     * the previous name, count, avatars and button states instead of adding to them.
     */
    public void setGroupInfo(GroupInfo groupInfo) {
        dismissLoading();
        mGroupInfo = groupInfo;
        tvGroupName.setText(groupInfo.getGroupName());
        // The count comes from the loaded member details, so a group with 12 detailed members
        // shows 12.
        tvMemberCount.setText("群成员(" + groupInfo.getMemberDetails().size() + ")");
        groupIconView.setConversation(groupInfo);
        // Roles are worked out locally: owner by comparing the login user with the group owner,
        // admin by finding the login user's own member entry with role "Admin".
        String self = V2TIMManager.getInstance().getLoginUser();
        boolean isOwner = self.equals(groupInfo.getOwner());
        boolean isAdmin = false;
        List<String> faceUrls = new ArrayList<>();
        // One pass over the members both collects avatar URLs in member order and detects admin
        // status.
        for (GroupMemberInfo member : groupInfo.getMemberDetails()) {
            faceUrls.add(member.getIconUrl());
            if (member.getAccount().equals(self) && member.getRole().equals("Admin")) {
                isAdmin = true;
            }
        }
        memberIconAdapter.setDataSource(faceUrls);
        // 部门群的成员随组织架构，不在这里移除，也不解散
        boolean department = groupInfo.isDepartment();
        // Example: an admin of an ordinary group sees only remove; the owner of an ordinary group
        // sees remove, manage and dissolve; the owner of a department group sees only manage.
        findViewById(R.id.group_info_remove).setVisibility((isOwner || isAdmin) && !department ? View.VISIBLE : View.GONE);
        findViewById(R.id.group_info_manage).setVisibility(isOwner ? View.VISIBLE : View.GONE);
        findViewById(R.id.group_info_dissolve).setVisibility(isOwner && !department ? View.VISIBLE : View.GONE);
    }

    /**
     * 拍照或选图后，由 BaseActivity 上传 (ACTION_GROUP_UPLOAD_PHOTO)，上传成功再设为群头像
     */
    private void choosePhoto() {
        // The camera result comes back through the static CameraActivity.mCallBack rather than
        // onActivityResult, which is why the callback is assigned before launching.
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("camera_type", 257);
        CameraActivity.mCallBack = new IUIKitCallback() {
            @Override
            public void onSuccess(Object data) {
                // The picked file path travels in the returned Intent; the spinner shown here
                // stays up until the upload success or error broadcast arrives.
                String imagePath = ((Intent) data).getStringExtra("camera_image_path");
                showLoading();
                // Upload is delegated by broadcast and tagged with this group's ID, so the success
                // reply can be matched in onEventActionReceive.
                sendBroadcast(new Intent("ACTION_GROUP_UPLOAD_PHOTO").putExtra("Event_Data", mGroupId).putExtra("filePath", imagePath));
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
            }
        };
        startActivity(intent);
    }

    /**
     * Sends a V2TIMGroupInfo with only the ID and face URL set. On success the page reloads, and
     * that reload dismisses the spinner from choosePhoto; on failure the spinner is dismissed
     * here.
     */
    private void setGroupFace(String iconUrl) {
        V2TIMGroupInfo v2TIMGroupInfo = new V2TIMGroupInfo();
        v2TIMGroupInfo.setGroupID(mGroupId);
        v2TIMGroupInfo.setFaceUrl(iconUrl);
        V2TIMManager.getGroupManager().setGroupInfo(v2TIMGroupInfo, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                ToastUtil.toastShortMessage("群头像已修改");
                loadGroupInfo();
            }

            @Override
            public void onError(int code, String desc) {
                dismissLoading();
                ToastUtil.toastShortMessage("修改群头像失败");
            }
        });
    }

    /**
     * Asks for confirmation, then deletes the group through the HTTP group API. On success it
     * broadcasts ACTION_GROUP_DELETE_SUCCESS with the group ID for receivers elsewhere and closes
     * this page; cancel only closes the dialog.
     */
    private void dissolveGroup() {
        new TUIKitDialog(this)
                .builder()
                .setCancelable(true)
                .setCancelOutside(true)
                .setTitle("是否确认解散群聊?")
                .setDialogWidth(0.75f)
                .setPositiveButton("确认", v -> {
                    showLoading();
                    // NetHelper wraps the single groupId field as the request body, and
                    // GroupInfoPresenter.callback adapts the HTTP reply to the IUIKitCallback
                    // below.
                    ApiService.create(GroupApi.class).deleteGroup(NetHelper.toRequestBody("groupId", mGroupId))
                            .enqueue(GroupInfoPresenter.callback(new IUIKitCallback<Object>() {
                                @Override
                                public void onSuccess(Object data) {
                                    dismissLoading();
                                    ToastUtil.toastShortMessage("群聊已解散");
                                    sendBroadcast(new Intent("ACTION_GROUP_DELETE_SUCCESS").putExtra("Event_Data", mGroupId));
                                    finish();
                                }

                                @Override
                                public void onError(String module, int errCode, String errMsg) {
                                    dismissLoading();
                                    ToastUtil.toastShortMessage("解散失败");
                                }
                            }));
                })
                .setNegativeButton(getString(R.string.cancel), v -> {
                })
                .show();
    }

    /**
     * 邀请联系人选择页选中的人入群，结果告诉选择页和成员列表
     */
    private void inviteMembers(List<String> memberIds) {
        // All chosen IDs are invited in one SDK call.
        V2TIMManager.getGroupManager().inviteUserToGroup(mGroupId, memberIds, new V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupMemberOperationResult> results) {
                // The invite counts as a success if at least one member's result is
                // OPERATION_RESULT_SUCC, so results [fail, succ] broadcast success once. If none
                // succeeded, including an empty list, control falls into onError below, which
                // shows a toast and broadcasts the error action.
                for (V2TIMGroupMemberOperationResult result : results) {
                    if (result.getResult() == V2TIMGroupMemberOperationResult.OPERATION_RESULT_SUCC) {
                        sendBroadcast(new Intent("ACTION_GROUP_ADD_PERSON_SUCCESS"));
                        return;
                    }
                }
                onError(-1, "");
            }

            @Override
            public void onError(int code, String desc) {
                ToastUtil.toastShortMessage("添加失败");
                sendBroadcast(new Intent("ACTION_GROUP_ADD_PERSON_ERROR"));
            }
        });
    }

    @Override
    protected void onEventActionReceive(Context context, Intent intent) {
        super.onEventActionReceive(context, intent);
        switch (intent.getAction()) {
            case "ACTION_GROUP_ADD_PERSON_SUBMIT":
                OperateGroupBean operateGroupBean = intent.getParcelableExtra("Event_Data");
                // The submit event carries its target group; a selection made for another group is
                // ignored.
                if (operateGroupBean != null && mGroupId.equals(operateGroupBean.getGroupID())) {
                    inviteMembers(operateGroupBean.getMemberArrayList());
                }
                break;
            case "ACTION_GROUP_UPLOAD_PHOTO_SUCCESS":
                // Upload success carries the group ID and the uploaded URL under "iconUrl"; only
                // this group's upload changes the face.
                if (mGroupId.equals(intent.getStringExtra("Event_Data"))) {
                    setGroupFace(intent.getStringExtra("iconUrl"));
                }
                break;
            case "ACTION_GROUP_UPLOAD_PHOTO_ERROR":
                // A failed upload only clears the spinner started in choosePhoto.
                dismissLoading();
                break;
            default:
                // 成员增减、群主转让后重新加载
                loadGroupInfo();
                break;
        }
    }
}
