/*
 * Shows the group's administrators and lets the user add or remove them. onCreate reads the
 * GroupInfo from the intent and wires the title bar, and initManageData binds the adapter to
 * memberInfoList before fetching members through GroupInfoPresenter. Only members whose role is
 * "Admin" are kept for display. Removing an admin clears the member's custom "role" bytes through
 * the IM SDK, and the row is dropped locally only after the SDK reports success. An admin-set
 * success broadcast clears the list and fetches it again.
 */
package com.tencent.qcloud.tuikit.tuigroup.ui.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.component.TitleBarLayout;
import com.tencent.qcloud.tuicore.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuicore.component.dialog.TUIKitDialog;
import com.tencent.qcloud.tuicore.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemClickChildViewListener;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuigroup.R;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuigroup.presenter.GroupInfoPresenter;
import com.tencent.qcloud.tuikit.tuigroup.ui.view.GroupManageAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupManageArrayActivity extends BaseLightActivity {

    private ListView listViewManage;
    private GroupManageAdapter manageAdapter;
    private GroupInfo mGroupInfo;
    /**
     * The adapter receives this same list instance, so every clear, add and remove here must be
     * followed by notifyDataSetChanged for the rows to update.
     */
    private List<ContactItemBean> memberInfoList = new ArrayList<>();
    private GroupInfoPresenter groupInfoPresenter;
    private TextView tvGroupManageNumber;


    public static void startActivity(Context context, GroupInfo groupInfo) {
        Intent intent = new Intent(context, GroupManageArrayActivity.class);
        intent.putExtra("groupInfo", groupInfo);
        context.startActivity(intent);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_manage_array_activity);

        // Both actions are registered, but onEventActionReceive below reacts only to the admin-set
        // one.
        initEventActionReceiver("ACTION_GROUP_SETTING_ADMIN_SUCCESS", "ACTION_GROUP_TRANSFER_SUCCESS");
        mGroupInfo = (GroupInfo) getIntent().getSerializableExtra("groupInfo");
        tvGroupManageNumber = findViewById(R.id.tvGroupManageNumber);
        findViewById(R.id.tvAddManage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the member picker in add-admin mode; the finished selection comes back as
                // the admin-set broadcast that triggers a reload.
                GroupSelectMemberActivity.startActivity(GroupManageArrayActivity.this, mGroupInfo, GroupSelectMemberActivity.TYPE_ADD_ADMIN);
            }
        });
        TitleBarLayout mTitleBar = findViewById(R.id.edit_title_bar);
        mTitleBar.setTitle("群管理员", ITitleBarLayout.Position.MIDDLE);
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The presenter is built with a null view, so its results reach this screen only through
        // the callbacks passed into each call.
        groupInfoPresenter = new GroupInfoPresenter(null);
        mTitleBar.getRightIcon().setVisibility(View.GONE);
        listViewManage = findViewById(R.id.listViewManage);
        initManageData();
    }

    private void initManageData() {
        manageAdapter = new GroupManageAdapter(this, mGroupInfo.getId(), memberInfoList);
        listViewManage.setAdapter(manageAdapter);
        // The child-click position is used directly as an index into memberInfoList, which lines
        // up only because the adapter shows that list unfiltered.
        manageAdapter.setItemClickChildViewListener(new OnItemClickChildViewListener() {
            @Override
            public void onItemClickChildView(View view, int position, TUIMessageBean messageBean) {
                removeAdmin(position);
            }
        });
        // Clearing before fetching keeps appended admins from doubling up when the list is
        // reloaded.
        memberInfoList.clear();
        getGroupMemberList();
    }

    private void getGroupMemberList() {
        // Without a GroupInfo there is no group id to query, so the list stays empty and no
        // loading indicator is shown.
        if (mGroupInfo == null) {
            return;
        }

        showLoading();
        groupInfoPresenter.loadGroupMemberList(mGroupInfo.getId(), true, true, false, new IUIKitCallback<List<ContactItemBean>>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(List<ContactItemBean> data) {
                dismissLoading();
                // Only members whose role equals "Admin" are kept, so the owner and ordinary
                // members are left out. For example, a load of 6 members with 1 owner and 2 admins
                // adds exactly 2 rows.
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).getRole().equals("Admin")) {
                        memberInfoList.add(data.get(i));
                    }
                }
                if (mGroupInfo != null) {
                    // The denominator comes from the member details of the GroupInfo that arrived
                    // in the intent, not from the fetched data. With 2 admins and 6 stored
                    // details, the header reads "群管理员(2/6)".
                    tvGroupManageNumber.setText("群管理员(" + memberInfoList.size() + "/" + mGroupInfo.getMemberDetails().size() + ")");
                }
                manageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                dismissLoading();
                ToastUtil.toastLongMessage("加载失败");
            }
        });
    }

    /**
     * Asks for confirmation and then writes an empty "role" custom value for the member at this
     * position. The local row and the count are updated only inside the SDK success callback, so a
     * failed call leaves the screen unchanged apart from a toast.
     */
    private void removeAdmin(int position) {
        new TUIKitDialog(GroupManageArrayActivity.this)
                .builder()
                .setCancelable(true)
                .setCancelOutside(true)
                .setTitle("是否确认移除当前管理员?")
                .setDialogWidth(0.75f)
                .setPositiveButton("确认", (v) -> {
                    // Clearing the custom "role" field revokes admin status
                    Map<String, byte[]> map = new HashMap<>();
                    map.put("role", "".getBytes());
                    V2TIMGroupMemberFullInfo v2TIMGroupMemberFullInfo = new V2TIMGroupMemberFullInfo();
                    // The member id is read when confirm is pressed, using the position captured
                    // when the row was clicked.
                    v2TIMGroupMemberFullInfo.setUserID(memberInfoList.get(position).getId());
                    v2TIMGroupMemberFullInfo.setCustomInfo(map);
                    V2TIMManager.getGroupManager().setGroupMemberInfo(mGroupInfo.getId(), v2TIMGroupMemberFullInfo, new V2TIMCallback() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onSuccess() {
                            // The row is removed by the same position after success, which assumes
                            // the list was not reloaded while the request was in flight.
                            memberInfoList.remove(position);
                            ToastUtil.toastLongMessage("移除成功");
                            manageAdapter.notifyDataSetChanged();
                            if (mGroupInfo != null) {
                                tvGroupManageNumber.setText("群管理员(" + memberInfoList.size() + "/" + mGroupInfo.getMemberDetails().size() + ")");
                            }

                        }

                        @Override
                        public void onError(int code, String desc) {
                            ToastUtil.toastLongMessage("移除失败");
                        }
                    });
                })
                .setNegativeButton(getString(R.string.cancel), (v) -> {
                })
                .show();
    }

    @SuppressLint("UnknownNullness")
    @Override
    protected void onEventActionReceive(Context context, Intent intent) {
        super.onEventActionReceive(context, intent);
        // A new admin was set somewhere else, so the list is rebuilt from the server rather than
        // patched locally.
        if (intent.getAction().equals("ACTION_GROUP_SETTING_ADMIN_SUCCESS")) {
            memberInfoList.clear();
            getGroupMemberList();
        }
    }
}
