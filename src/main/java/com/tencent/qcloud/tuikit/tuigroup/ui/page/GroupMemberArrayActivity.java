/*
 * Lists all group members with an alphabetical index bar and a nickname search, and shows an "add"
 * action only when the signed-in user may add members. mShowData holds the full loaded list and is
 * shared with the adapter, decoration and index bar through setMemberData. A search hands those
 * views a filtered copy, and clearing the search restores mShowData. Each load also builds a
 * "、"-joined string of member ids, which the add action broadcasts with the group id. An
 * add-success broadcast clears both and reloads.
 */
package com.tencent.qcloud.tuikit.tuigroup.ui.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.component.CustomLinearLayoutManager;
import com.tencent.qcloud.tuicore.component.TitleBarLayout;
import com.tencent.qcloud.tuicore.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuicore.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuicore.event.OperateGroupBean;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuicontact.component.indexlib.IndexBar.widget.IndexBar;
import com.tencent.qcloud.tuikit.tuicontact.component.indexlib.suspension.SuspensionDecoration;
import com.tencent.qcloud.tuikit.tuigroup.R;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuigroup.presenter.GroupInfoPresenter;
import com.tencent.qcloud.tuikit.tuigroup.ui.page.adapter.GroupMemberAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupMemberArrayActivity extends BaseLightActivity {

    private GroupInfo mGroupInfo;
    private TitleBarLayout titleBar;
    private IndexBar mIndexBar;
    private TextView mTvSideBarHint;
    private RecyclerView mGroupMemberRecyclerView;
    private GroupMemberAdapter mAdapter;
    private SuspensionDecoration mDecoration;
    private CustomLinearLayoutManager mManager;

    private GroupInfoPresenter groupInfoPresenter;
    /**
     * Full member list for the current load; search builds separate lists and never changes this
     * one.
     */
    private List<ContactItemBean> mShowData = new ArrayList<>();
    /**
     * Every loaded member id followed by "、", for example "u1、u2、" for two members, with the
     * separator also after the last id.
     */
    private StringBuffer mGroupMemberIDBuffer = new StringBuffer();
    private EditText evSearch;

    public static void startActivity(Context context, GroupInfo groupInfo) {
        Intent intent = new Intent(context, GroupMemberArrayActivity.class);
        intent.putExtra("groupInfo", groupInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.group_member_array_activity);

        mGroupInfo = (GroupInfo) getIntent().getSerializableExtra("groupInfo");

        initEventActionReceiver("ACTION_GROUP_ADD_PERSON_SUCCESS");

        groupInfoPresenter = new GroupInfoPresenter(null);

        titleBar = findViewById(R.id.group_create_title_bar);
        titleBar.setTitle("群成员", ITitleBarLayout.Position.MIDDLE);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.getRightIcon().setVisibility(View.GONE);
        // The add action stays hidden until a successful load shows that the signed-in user is the
        // owner or an admin of a non-department group.
        titleBar.getRightGroup().setVisibility(View.GONE);
        titleBar.getRightTitle().setText("添加");
        titleBar.getRightTitle().setTextColor(getResources().getColor(R.color.color_font_black121212));

        titleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the group id and the current id string as an ACTION_GROUP_ADD_PERSON
                // broadcast; the string is empty if no load has succeeded yet.
                sendBroadcast(new Intent("ACTION_GROUP_ADD_PERSON").putExtra("Event_Data", new OperateGroupBean(mGroupInfo.getId(), mGroupMemberIDBuffer.toString())));
            }
        });
        evSearch = findViewById(R.id.evSearch);
        evSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable ss) {
                // An empty box shows the full list again; any other text filters it through
                // search.
                if (ss.toString().isEmpty()) {
                    setMemberData(mShowData);
                } else {
                    search(ss.toString());
                }
            }
        });
        initView();
    }

    private void initView() {
        mGroupMemberRecyclerView = findViewById(R.id.contact_member_list);
        mManager = new CustomLinearLayoutManager(this);
        mGroupMemberRecyclerView.setLayoutManager(mManager);
        mAdapter = new GroupMemberAdapter(mShowData);
        mGroupMemberRecyclerView.setAdapter(mAdapter);
        // The adapter's getItem reads its current data source, so the tapped id matches the
        // visible row even while a search filter is active.
        mAdapter.setOnItemClickListener((position, bean) ->
                sendBroadcast(new Intent("ACTION_JUMP_RN_USER_PAGE").putExtra("Event_Data", mAdapter.getItem(position).getId()))
        );
        mGroupMemberRecyclerView.addItemDecoration(mDecoration = new SuspensionDecoration(this, mShowData));
        mTvSideBarHint = findViewById(R.id.contact_tvSideBarHint);
        mIndexBar = findViewById(R.id.contact_indexBar);
        // Linking the index bar to the same layout manager as the list lets a pressed letter
        // scroll the list, with the letter shown in the hint view.
        mIndexBar.setPressedShowTextView(mTvSideBarHint).setNeedRealIndex(false).setLayoutManager(mManager);

        loadGroupMemberList(true);
    }

    /**
     * isShowAllData decides whether fresh data replaces what is on screen; when a search is active
     * it is false, and the visible filtered list is left in place.
     */
    private void loadGroupMemberList(boolean isShowAllData) {
        showLoading();
        groupInfoPresenter.loadGroupMemberList(mGroupInfo.getId(), true, true, true, new IUIKitCallback<List<ContactItemBean>>() {
            @Override
            public void onSuccess(List<ContactItemBean> data) {
                dismissLoading();
                // addAll appends, so callers must clear mShowData and the id buffer first, as the
                // add-success handler does through clearData, or members would repeat.
                mShowData.addAll(data);
                if (isShowAllData) {
                    setMemberData(mShowData);
                }

                // One pass both checks the signed-in user's permission and builds the id string
                // for every member, including that user.
                for (ContactItemBean bean : mShowData) {
                    if (bean.getId().equals(V2TIMManager.getInstance().getLoginUser())) {
                        // Owners and admins of non-department groups may add members
                        boolean isDepartment = false;
                        Map<String, byte[]> map = mGroupInfo.getCustomInfoMap();
                        if (map != null && map.get("type") != null) {
                            String newType = new String(map.get("type"));
                            if (newType.equals("DEPARTMENT")) {
                                isDepartment = true;
                            }

                        }
                        if (!isDepartment) {
                            // Only the roles "Owner" and "Admin" unlock the action. This code
                            // never hides it again on success, so the action stays visible once it
                            // has been shown.
                            if (bean.getRole().equals("Owner") || bean.getRole().equals("Admin")) {
                                titleBar.getRightGroup().setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    mGroupMemberIDBuffer.append(bean.getId());
                    mGroupMemberIDBuffer.append("、");
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                dismissLoading();
                // Without the members the ID string is empty, so adding is hidden again.
                titleBar.getRightGroup().setVisibility(View.GONE);
                ToastUtil.toastLongMessage("加载失败");
            }
        });
    }

    private void search(String keyword) {
        List<ContactItemBean> list = new ArrayList<>();
        for (int i = 0; i < mShowData.size(); i++) {
            ContactItemBean bean = mShowData.get(i);
            // This is a case-sensitive substring match on the nickname, so "An" matches "Anna" and
            // "Dan" but not "anna".
            if (bean.getNickName().contains(keyword)) {
                list.add(bean);
            }
        }
        setMemberData(list);
    }

    /**
     * The adapter, index bar and suspension decoration all get the same list, so section headers
     * and index letters stay in step with the rows.
     */
    private void setMemberData(List<ContactItemBean> list) {
        mAdapter.setDataSource(list);
        mIndexBar.setSourceDatas(list).invalidate();
        mDecoration.setDatas(list);
    }

    /**
     * Both the id string and the member list are emptied together so that the next load rebuilds
     * them from scratch.
     */
    private void clearData() {
        mGroupMemberIDBuffer.delete(0, mGroupMemberIDBuffer.length());
        mShowData.clear();
    }

    @Override
    protected void onEventActionReceive(Context context, Intent intent) {
        super.onEventActionReceive(context, intent);
        if (intent.getAction().equals("ACTION_GROUP_ADD_PERSON_SUCCESS")) {
            clearData();
            // A reload replaces the display only when the search box is blank, so an active search
            // result stays on screen.
            loadGroupMemberList(evSearch.getText().toString().trim().isEmpty());
        }
    }
}
