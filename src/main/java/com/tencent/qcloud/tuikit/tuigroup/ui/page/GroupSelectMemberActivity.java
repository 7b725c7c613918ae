/*
 * Shows a group's member list as a bottom-anchored, full-screen picker whose behaviour depends on
 * an integer type passed in the launch intent: pick members for a call or an @-mention input,
 * remove members, or add admins. Members load once through GroupInfoPresenter into mShowData,
 * which the list adapter, index bar and sticky-header decoration all read. Taps toggle a selection
 * kept in parallel ID, name and avatar lists. The confirm button then returns the selection as an
 * activity result, runs a confirmed member removal, or sets admins one member at a time,
 * broadcasting an action string on success.
 */
package com.tencent.qcloud.tuikit.tuigroup.ui.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.component.CustomLinearLayoutManager;
import com.tencent.qcloud.tuicore.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuicore.component.dialog.TUIKitDialog;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuicontact.component.indexlib.IndexBar.widget.IndexBar;
import com.tencent.qcloud.tuikit.tuicontact.component.indexlib.suspension.SuspensionDecoration;
import com.tencent.qcloud.tuikit.tuicontact.presenter.ContactPresenter;
import com.tencent.qcloud.tuikit.tuicontact.ui.view.ContactListView;
import com.tencent.qcloud.tuikit.tuigroup.R;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuigroup.model.GroupInfoProvider;
import com.tencent.qcloud.tuikit.tuigroup.presenter.GroupInfoPresenter;
import com.tencent.qcloud.tuikit.tuigroup.ui.page.adapter.GroupSelectMemberAdapter;
import com.tencent.qcloud.tuikit.tuigroup.ui.page.adapter.MemberIconAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupSelectMemberActivity extends BaseLightActivity {

    /**
     * Mode codes sent as the "selectType" extra; each one sets the toolbar title, the load flags,
     * and what the confirm button does.
     */
    public static final int TYPE_SELECT_CALL = 10000;
    public static final int TYPE_DELETE_MEMBER = 20000;
    public static final int TYPE_ADD_ADMIN = 30000;
    public static final int TYPE_INPUT_SELECT_MEMBER = 40000;

    private TextView tvSelectNumber, tvToolbarTitle;
    private EditText evSearch;
    private RecyclerView mGroupMemberRecyclerView;
    private CustomLinearLayoutManager mManager;
    private GroupSelectMemberAdapter mAdapter;
    private SuspensionDecoration mDecoration;
    private TextView mTvSideBarHint;
    private IndexBar mIndexBar;
    /**
     * Full member list as loaded; search results are filtered copies of it, and clearing the
     * search shows this list again.
     */
    private List<ContactItemBean> mShowData = new ArrayList<>();
    private ContactPresenter presenter;
    private RecyclerView recyclerMember;
    private MemberIconAdapter memberIconAdapter;
    private Button btnSure;
    /**
     * Selected member IDs in tap order; their size drives the counter label and the confirm
     * button, and this list object is returned as a result extra.
     */
    private List<String> mSelectMemberIDList = new ArrayList<>();
    private List<String> mSelectMemberNameList = new ArrayList<>();
    private GroupInfo mGroupInfo;
    private int mType;
    private GroupInfoProvider mGroupInfoProvider;
    private GroupInfoPresenter groupInfoPresenter;

    /**
     * Queue of members still to be made admin; its head is processed and removed after each
     * successful server call.
     */
    private List<ContactItemBean> mSelectAdminList;

    /**
     * Sends only the group and the mode; the call and input modes read a "group_id" extra instead,
     * which this helper does not set.
     */
    public static void startActivity(Context context, GroupInfo groupInfo, int type) {
        Intent intent = new Intent(context, GroupSelectMemberActivity.class);
        intent.putExtra("groupInfo", groupInfo);
        intent.putExtra("selectType", type);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enter animation slides in from below; the overridden finish plays the matching exit
        // animation.
        overridePendingTransition(R.anim.from_below_in, 0);
        setContentView(R.layout.group_select_member_activity);
        mGroupInfo = (GroupInfo) getIntent().getSerializableExtra("groupInfo");
        mType = getIntent().getIntExtra("selectType", 0);
        findViewById(R.id.viewGoBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        groupInfoPresenter = new GroupInfoPresenter(null);

        // In the call and input modes the group ID comes from the "group_id" extra and overwrites
        // the ID of any passed GroupInfo, which is created if absent. The other modes rely on the
        // serialized groupInfo. An unknown type keeps the layout's title.
        switch (mType) {
            case TYPE_SELECT_CALL:
            case TYPE_INPUT_SELECT_MEMBER:
                tvToolbarTitle.setText("选择联系人");
                String groupId = getIntent().getStringExtra("group_id");
                if(mGroupInfo == null){
                    mGroupInfo = new GroupInfo();
                }
                mGroupInfo.setId(groupId);
                break;
            case TYPE_DELETE_MEMBER:
                tvToolbarTitle.setText("删除群成员");
                break;
            case TYPE_ADD_ADMIN:
                tvToolbarTitle.setText("添加群管理员");
                break;
        }
        tvSelectNumber = findViewById(R.id.tvSelectNumber);
        btnSure = findViewById(R.id.btnSure);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected the confirm button does nothing in every mode.
                if(mSelectMemberIDList.size() == 0) return;
                switch (mType) {
                    case TYPE_SELECT_CALL:
                    case TYPE_INPUT_SELECT_MEMBER:
                    selectCallAndInput();
                    break;
                    case TYPE_DELETE_MEMBER:
                    deleteMembers();
                    break;
                    case TYPE_ADD_ADMIN:
                    settingGroupAdmin();
                    break;
                }
            }
        });
        evSearch = findViewById(R.id.evSearch);
        evSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty query restores the full list; any other text filters it by nickname.
                if (editable.toString().isEmpty()) {
                    setMemberData(mShowData);
                } else {
                    search(editable.toString());
                }
            }
        });
        initView();
        initSelectMemberView();
    }

    /**
     * Sets up the member list, its selection handling, the index bar and the sticky headers, then
     * starts loading; run from onCreate before initSelectMemberView.
     */
    private void initView() {
        mGroupMemberRecyclerView = findViewById(R.id.contact_member_list);
        mManager = new CustomLinearLayoutManager(this);
        mGroupMemberRecyclerView.setLayoutManager(mManager);
        mAdapter = new GroupSelectMemberAdapter(mShowData);
        mGroupMemberRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new ContactListView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ContactItemBean contact) {
                // Tapping the synthetic first row in input mode skips selection and returns at
                // once with one-element name and ID lists, the name from the at_all string and the
                // fixed at-all ID, using result code 3 as the normal confirm path does.
                if(mType == GroupSelectMemberActivity.TYPE_INPUT_SELECT_MEMBER
                        && position == 0 && contact.getId().equals("所有人") ){
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("user_namecard_select",
                            new ArrayList<>(
                                    Arrays.asList(
                                            GroupSelectMemberActivity.this.getString(
                                                    com.tencent.qcloud.tuikit.tuicontact.R.string.at_all)
                                    )
                            )
                    );
                    intent.putStringArrayListExtra("user_id_select",
                            new ArrayList<>(
                                    Arrays.asList(
                                            "__kImSDK_MesssageAtALL__"
                                    )
                            )
                    );
                    setResult(3, intent);
                    finish();
                    return;
                }

                // Toggling mirrors the change in all three selection lists. Removal drops the
                // first entry equal to the nickname, ID or avatar URL.
                contact.setSelect(!contact.isSelect());
                if(contact.isSelect()){
                    mSelectMemberNameList.add(contact.getNickName());
                    mSelectMemberIDList.add(contact.getId());
                    memberIconAdapter.getData().add(contact.getAvatarUrl());
                } else {
                    mSelectMemberNameList.remove(contact.getNickName());
                    mSelectMemberIDList.remove(contact.getId());
                    memberIconAdapter.getData().remove(contact.getAvatarUrl());
                }
                // The labels show the count; for example, two picked members show 已选择(2)： and
                // 确定(2), and zero hides the counter and resets the button text.
                if (mSelectMemberIDList.size() == 0) {
                    tvSelectNumber.setText("");
                    tvSelectNumber.setVisibility(View.GONE);
                    btnSure.setText("确定");
                } else {
                    tvSelectNumber.setText("已选择("+mSelectMemberIDList.size()+")：");
                    tvSelectNumber.setVisibility(View.VISIBLE);
                    btnSure.setText("确定("+mSelectMemberIDList.size()+")");
                }
                memberIconAdapter.notifyDataSetChanged();
                // A size mismatch means a search result is on screen, so the matching row in the
                // full list gets the same selected flag and keeps it after the search is cleared.
                if (mAdapter.getData().size() != mShowData.size()) {
                    for (int i = 0; i < mShowData.size(); i++) {
                        if (mShowData.get(i).getId().equals(contact.getId())) {
                            mShowData.get(i).setSelect(contact.isSelect());
                        }
                    }
                }
                mAdapter.notifyItemChanged(position);
            }
        });
        // The decoration starts on the full list; setMemberData later points it at whatever list
        // is shown.
        mGroupMemberRecyclerView.addItemDecoration(mDecoration = new SuspensionDecoration(this, mShowData));

        presenter = new ContactPresenter();
        mTvSideBarHint = findViewById(R.id.contact_tvSideBarHint);
        mIndexBar = findViewById(R.id.contact_indexBar);
        mIndexBar.setPressedShowTextView(mTvSideBarHint)
                .setNeedRealIndex(false)
                .setLayoutManager(mManager);
        // Cleared before the load so the callback's additions are the only contents.
        mShowData.clear();
        loadGroupMemberList(true);
    }

    /**
     * Selects the presenter flags for the current mode and appends the loaded members to
     * mShowData. The list is only pushed to the views when needLoadAllData is true; initView
     * passes true.
     */
    private void loadGroupMemberList(boolean needLoadAllData) {
        boolean needNonCustom = false;
        boolean needCustomInfo = false;
        switch (mType) {
            case TYPE_SELECT_CALL:
                needNonCustom = true;
                break;
            case TYPE_INPUT_SELECT_MEMBER:
                needNonCustom = true;
                needCustomInfo = true;
                break;
            case TYPE_ADD_ADMIN:
            case TYPE_DELETE_MEMBER:
                needNonCustom = false;
                needCustomInfo = false;
                break;
            // Any unlisted type loads with the same flags as the call mode.
            default:
                needNonCustom = true;
                break;
        }
        showLoading();
        groupInfoPresenter.loadGroupMemberList(mGroupInfo.getId(), needNonCustom,
                needCustomInfo, false, new IUIKitCallback<List<ContactItemBean>>() {
                    @Override
                    public void onSuccess(List<ContactItemBean> data) {
                        dismissLoading();

                        // In input mode the logged-in user is dropped from the results, and if
                        // that user's role is Admin or Owner, a pinned entry with ID and nickname
                        // 所有人 and index tag ↑ is put first. Breaking right after the remove keeps
                        // the loop from continuing over the list it just changed.
                        if(mType == TYPE_INPUT_SELECT_MEMBER){
                            for(ContactItemBean bean : data){
                                if(bean.getId().equals(V2TIMManager.getInstance().getLoginUser())){
                                    if(bean.getRole().equals("Admin")
                                            || bean.getRole().equals("Owner") ){
                                        ContactItemBean item = new ContactItemBean();
                                        item.setNickName("所有人");
                                        item.setTop(true);
                                        item.setId("所有人");
                                        item.setBaseIndexTag("↑");
                                        mShowData.add(0, item);
                                    }
                                    data.remove(bean);
                                    break;
                                }
                            }
                        }
                        mShowData.addAll(data);
                        if (needLoadAllData) {
                            setMemberData(mShowData);
                        }
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        // Errors hide the loading view and say so; the list stays empty.
                        dismissLoading();
                        ToastUtil.toastLongMessage("加载失败");
                    }
                });
    }

    /**
     * Horizontal strip of selected members' avatars; its adapter's data list is changed directly
     * by the item click handler.
     */
    private void initSelectMemberView() {
        recyclerMember = findViewById(R.id.recyclerMember);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerMember.setLayoutManager(linearLayoutManager);
        memberIconAdapter = new MemberIconAdapter(new ArrayList<>());
        recyclerMember.setAdapter(memberIconAdapter);
    }

    /**
     * Case-sensitive substring match on nickname over the full list, keeping its order. For
     * example, filter "an" keeps "Anna" only if "an" occurs in it as typed, and it does, at index
     * 3.
     */
    private void search(String filter) {
        List<ContactItemBean> data = new ArrayList<>();
        for (int i = 0; i < mShowData.size(); i++) {
            ContactItemBean bean = mShowData.get(i);
            if (bean.getNickName().contains(filter)) {
                data.add(bean);
            }
        }
        setMemberData(data);
    }

    /**
     * Adapter, index bar and header decoration all get the same list so rows, index letters and
     * headers stay aligned.
     */
    private void setMemberData(List<ContactItemBean> data) {
        mAdapter.setDataSource(data);
        mIndexBar.setSourceDatas(data).invalidate();
        mDecoration.setDatas(data);
    }

    @Override
    protected void onStart() {
        // The window is set to full width and height at the bottom with the soft keyboard hidden
        // and no resize, so the layout does not move when the search box takes focus.
        super.onStart();
        // 设置dialog在屏幕底部
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // 宽度和高度充满整个屏幕
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    /**
     * Returns the ContactPresenter made in initView; it is null until onCreate has run initView.
     */
    public ContactPresenter getPresenter() {
        return presenter;
    }

    /**
     * Asks for confirmation, then removes every selected ID from the group in one provider call.
     */
    private void deleteMembers(){
        new TUIKitDialog(GroupSelectMemberActivity.this)
                .builder()
                .setCancelable(true)
                .setCancelOutside(true)
                .setTitle("是否确认移除当前选中的群员?")
                .setDialogWidth(0.75f)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The provider is created on first confirmation and reused if the dialog
                        // is shown again after a failure.
                        if (mGroupInfoProvider == null) {
                            mGroupInfoProvider = new GroupInfoProvider();
                        }
                        showLoading();
                        mGroupInfoProvider.removeGroupMembers(mGroupInfo,  new IUIKitCallback<List<String>>() {
                            @Override
                            public void onSuccess(List<String> data) {
                                dismissLoading();
                                ToastUtil.toastLongMessage("删除成功");
                                // The success broadcast is sent after finish is called, from the
                                // same callback.
                                finish();
                                sendBroadcast(new Intent("ACTION_GROUP_DELETE_MEMBER_SUCCESS"));
                            }

                            @Override
                            public void onError(String module, int errCode, String errMsg) {
                                // On failure the confirmation dialog is reopened so the user can
                                // retry or cancel.
                                dismissLoading();
                                deleteMembers();
                                ToastUtil.toastLongMessage("删除失败");
                            }
                        }, mSelectMemberIDList);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    /**
     * After confirmation, collects the selected members from the full list in list order and
     * starts a chain of per-member updates, each marking the member with a custom "role" entry of
     * ADMIN bytes.
     */
    private void settingGroupAdmin(){
        new TUIKitDialog(GroupSelectMemberActivity.this)
                .builder()
                .setCancelable(true)
                .setCancelOutside(true)
                .setTitle("是否确认设置当前选中的群员为管理员?")
                .setDialogWidth(0.75f)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mSelectAdminList == null) {
                            mSelectAdminList = new ArrayList<>();
                        }
                        // Cleared each time so a second confirmation does not queue members twice.
                        mSelectAdminList.clear();
                        for(int i = 0; i < mShowData.size(); i++){
                            if(mSelectMemberIDList.contains(mShowData.get(i).getId())){
                                mSelectAdminList.add(mShowData.get(i));
                            }
                        }
                        if(mSelectMemberIDList.size() > 0) {
                            V2TIMGroupMemberFullInfo groupMemberFullInfo = new V2TIMGroupMemberFullInfo();
                            groupMemberFullInfo.setUserID(mSelectAdminList.get(0).getId());
                            Map customMap = new HashMap<String, byte[]>();
                            customMap.put("role", "ADMIN".getBytes());
                            groupMemberFullInfo.setCustomInfo(customMap);
                            recursionSetGroupAdmin(groupMemberFullInfo);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    /**
     * Updates one member, and on success removes the queue head and calls itself for the next, so
     * only one request is in flight. Three selected members mean three calls, then a toast, finish
     * and ACTION_GROUP_SETTING_ADMIN_SUCCESS. An error shows a toast and stops the chain, leaving
     * the remaining members queued and the screen open.
     */
    private void recursionSetGroupAdmin(V2TIMGroupMemberFullInfo groupMemberFullInfo){
        V2TIMManager.getGroupManager().setGroupMemberInfo(mGroupInfo.getId(), groupMemberFullInfo,new V2TIMCallback(){
            @Override
            public void onError(int code, String desc) {
                ToastUtil.toastLongMessage( "设置失败");
            }

            @Override
            public void onSuccess() {
                mSelectAdminList.remove(0);
                if(mSelectAdminList.size() > 0) {
                    V2TIMGroupMemberFullInfo info = new V2TIMGroupMemberFullInfo();
                    info.setUserID(mSelectAdminList.get(0).getId());
                    Map customMap = new HashMap<String, byte[]>();
                    customMap.put("role", "ADMIN".getBytes());
                    info.setCustomInfo(customMap);
                    recursionSetGroupAdmin(info);
                } else {
                    ToastUtil.toastLongMessage("设置成功");
                    GroupSelectMemberActivity.this.finish();
                    sendBroadcast(new Intent("ACTION_GROUP_SETTING_ADMIN_SUCCESS"));
                }
            }
        });
    }

    /**
     * Returns the selection under result code 3: the ID list both as "list" and as
     * "user_id_select", and the names as "user_namecard_select". The casts hold because both
     * fields are created as ArrayList.
     */
    private void selectCallAndInput() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("list", (Serializable)mSelectMemberIDList);
        returnIntent.putStringArrayListExtra("user_namecard_select", (ArrayList<String>) mSelectMemberNameList);
        returnIntent.putStringArrayListExtra("user_id_select", (ArrayList<String>) mSelectMemberIDList);
        // Copies every launch extra, such as groupInfo, selectType and group_id, into the result
        // so the caller gets its own context back.
        returnIntent.putExtras(getIntent());
        setResult(3, returnIntent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so the exit animation is used on every close path, including
        // back, result return and success.
        overridePendingTransition(0, R.anim.rom_above_out);
    }

}
