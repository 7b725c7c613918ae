/*
 * Lets the user pick a member of a group and hand group ownership to them. startActivity packs the
 * GroupInfo into the intent, and onCreate reads it back, wires the back button and search box,
 * then calls initView to build the list and ask GroupInfoPresenter for the members. Loaded members
 * collect in mShowData, and setMemberData pushes either that full list or a filtered copy to the
 * adapter, the index bar and the sticky-header decoration together. Tapping a member opens a
 * confirmation dialog whose positive button asks the IM SDK to transfer ownership, then broadcasts
 * and closes the page on success.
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

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.component.CustomLinearLayoutManager;
import com.tencent.qcloud.tuicore.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuicore.component.dialog.TUIKitDialog;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuicontact.component.indexlib.IndexBar.widget.IndexBar;
import com.tencent.qcloud.tuikit.tuicontact.component.indexlib.suspension.SuspensionDecoration;
import com.tencent.qcloud.tuikit.tuicontact.ui.view.ContactListView;
import com.tencent.qcloud.tuikit.tuigroup.R;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuigroup.presenter.GroupInfoPresenter;
import com.tencent.qcloud.tuikit.tuigroup.ui.page.adapter.GroupMemberAdapter;

import java.util.ArrayList;
import java.util.List;

public class TransferGroupActivity extends BaseLightActivity {

    private RecyclerView            mGroupMemberRecyclerView;
    private GroupMemberAdapter      mAdapter;
    private List<ContactItemBean>   mData     = new ArrayList<>();
    /**
     * Holds every loaded member; search builds a filtered copy from it, so searching never shrinks
     * this list.
     */
    private List<ContactItemBean>   mShowData = new ArrayList<>();
    private CustomLinearLayoutManager mManager;
    private IndexBar                mIndexBar;
    private TextView                mTvSideBarHint;
    private SuspensionDecoration    mDecoration;
    private EditText                evSearch;
    private GroupInfoPresenter      groupInfoPresenter;
    private GroupInfo               mGroupInfo;

    /**
     * The extra key must match the one read in onCreate, and GroupInfo travels as a Serializable
     * extra.
     */
    public static void startActivity(Context context, GroupInfo groupInfo) {
        Intent intent = new Intent(context, TransferGroupActivity.class);
        intent.putExtra("groupInfo", groupInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_transfer_activity);
        // Must be non-null before initView runs, since both the member load and the transfer call
        // use its id.
        mGroupInfo = (GroupInfo) getIntent().getSerializableExtra("groupInfo");

        findViewById(R.id.viewGoBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        evSearch = findViewById(R.id.evSearch);
        evSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box restores the full list directly; search("") would give the same
                // rows, because every string contains the empty string.
                if (s.toString().isEmpty()) {
                    setMemberData(mShowData);
                } else {
                    search(s.toString());
                }
            }
        });

        // Created before initView because initView immediately starts the member load through this
        // presenter.
        groupInfoPresenter = new GroupInfoPresenter(null);
        initView();
    }

    private void initView() {
        mGroupMemberRecyclerView = findViewById(R.id.contact_member_list);
        mManager = new CustomLinearLayoutManager(this);
        mGroupMemberRecyclerView.setLayoutManager(mManager);
        // The adapter and the decoration start bound to mShowData itself, so they hold that list
        // until setMemberData hands them another one.
        mAdapter = new GroupMemberAdapter(mShowData);
        mGroupMemberRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new ContactListView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ContactItemBean contact) {
                transferGroup(contact.getNickName(), contact.getId());
            }
        });

        mDecoration = new SuspensionDecoration(this, mShowData);
        mGroupMemberRecyclerView.addItemDecoration(mDecoration);

        mTvSideBarHint = findViewById(R.id.contact_tvSideBarHint);
        mIndexBar      = findViewById(R.id.contact_indexBar);
        mIndexBar.setPressedShowTextView(mTvSideBarHint)
                .setNeedRealIndex(false)
                .setLayoutManager(mManager);

        // Clearing first keeps the append in the load callback from adding the same members twice.
        mData.clear();
        mShowData.clear();
        loadGroupMemberList(true);
    }

    private void loadGroupMemberList(final boolean isShowAllData) {
        // With isShowAllData false the callback would only fill mShowData without refreshing the
        // views; initView always passes true.
        groupInfoPresenter.loadGroupMemberList(mGroupInfo.getId(), true, false, true, new IUIKitCallback<List<ContactItemBean>>() {
            @Override
            public void onSuccess(List<ContactItemBean> data) {
                dismissLoading();
                // Appends to the existing list rather than replacing it.
                mShowData.addAll(data);
                if (isShowAllData) {
                    setMemberData(mShowData);
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                dismissLoading();
                ToastUtil.toastLongMessage("加载失败");
            }
        });
    }


    /**
     * Matching is a case-sensitive substring test on the nickname, and order is kept: key "an"
     * matches "Jan" but not "Anna".
     */
    private void search(String key) {
        List<ContactItemBean> dataList = new ArrayList<>();
        for (int i = 0; i < mShowData.size(); i++) {
            ContactItemBean entity = mShowData.get(i);
            if (entity.getNickName().contains(key)) {
                dataList.add(entity);
            }
        }
        setMemberData(dataList);
    }

    /**
     * All three receivers get the same list so that index letters and section headers stay in line
     * with the rows shown.
     */
    private void setMemberData(List<ContactItemBean> data) {
        mAdapter.setDataSource(data);
        mIndexBar.setSourceDatas(data).invalidate();
        mDecoration.setDatas(data);
    }

    /**
     * Only userId is sent to the server; nickName is just shown in the dialog title.
     */
    private void transferGroup(String nickName, String userId){
        new TUIKitDialog(this)
                .builder()
                .setCancelable(true)
                .setCancelOutside(true)
                .setTitle("确定将群主转让给:\n" + nickName)
                .setDialogWidth(0.75f)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The transfer targets the group whose id came in through the intent
                        // extra.
                        V2TIMManager.getGroupManager().transferGroupOwner(
                                mGroupInfo.getId(), userId, new V2TIMCallback() {
                            @Override
                            public void onSuccess() {
                                ToastUtil.toastLongMessage("转让成功");
                                // Other components registered for this action can react to the new
                                // owner; finish runs only on success, so after an error the page
                                // stays open for another choice.
                                sendBroadcast(new Intent("ACTION_GROUP_TRANSFER_SUCCESS"));
                                finish();
                            }

                            @Override
                            public void onError(int code, String desc) {
                                ToastUtil.toastLongMessage("转让失败");
                            }
                        });
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    // Cancel does nothing in this handler.
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();

    }
}
