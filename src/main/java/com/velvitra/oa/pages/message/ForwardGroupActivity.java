/*
 * Shows the user's joined groups as forward targets in a full-size, bottom-anchored window. It
 * hands the chosen groups to ForwardConfirmDialog together with the tips text and the optional
 * message ID from the launching intent. getConversationList fills mConversationInfoList once; the
 * search box filters that master list into the adapter, and clearing the box restores it.
 * viewAll's visibility is the mode flag read by onClick, onBackPressed and the item listener:
 * while it is visible, a tap forwards to that one group at once; while it is hidden, taps toggle
 * picks mirrored into the horizontal icon strip, whose data btnSure forwards. A received event
 * closes the activity.
 */
package com.velvitra.oa.pages.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.velvitra.oa.R;
import com.velvitra.oa.pages.base.BaseActivity;
import com.velvitra.oa.pages.message.adapter.ForwardConversationAdapter;
import com.velvitra.oa.pages.message.adapter.ForwardIconAdapter;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;

import java.util.ArrayList;
import java.util.List;

public class ForwardGroupActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerConversation, recyclerPersonIcon;
    private LinearLayout lvSelectMoreView;
    private TextView viewAll, viewGoBack, tvSelectNumber;
    private Button btnSure;
    private EditText evSearch;
    private ForwardIconAdapter forwardIconAdapter;
    private ForwardConversationAdapter forwardConversationAdapter;
    /**
     * Master list of every joined group, filled by getConversationList. The adapter may hold a
     * filtered copy, so search and selection flags always go back to this list.
     */
    private List<ConversationInfo> mConversationInfoList = new ArrayList<>();

    /**
     * Launch without a message ID, so getStringExtra returns null for it and setMessageID receives
     * null.
     */
    public static void startActivity(Context context, String forwardTips) {
        Intent intent = new Intent(context, ForwardGroupActivity.class);
        intent.putExtra("DATA_FORWARD_TIPS", forwardTips);
        context.startActivity(intent);
    }

    /**
     * Same launch but also carries the ID of the message to forward, read back in
     * showForwardConfirmDialog.
     */
    public static void startActivity(Context context, String forwardTips, String messID) {
        Intent intent = new Intent(context, ForwardGroupActivity.class);
        intent.putExtra("DATA_FORWARD_TIPS", forwardTips);
        intent.putExtra("MESSAGE_ID", messID);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slides the picker in from below; finish plays the matching exit animation.
        overridePendingTransition(R.anim.set_from_below_in, 0);
        setContentView(R.layout.activity_forward_group);
        // Registers the forward-success action so that onEventActionReceive can close the picker.
        initEventReceiver("ACTION_MESSAGE_FORWARD_SELECT_SUCCESS");
        viewAll = findViewById(R.id.viewAll);
        viewGoBack = findViewById(R.id.viewGoBack);
        evSearch = findViewById(R.id.evSearch);
        recyclerConversation = findViewById(R.id.recyclerConversation);
        tvSelectNumber = findViewById(R.id.tvSelectNumber);
        recyclerPersonIcon = findViewById(R.id.recyclerPersonIcon);
        btnSure = findViewById(R.id.btnSure);
        lvSelectMoreView = findViewById(R.id.lvSelectMoreView);
        viewAll.setOnClickListener(this);
        viewGoBack.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        // The conversation adapter must exist before getConversationList, because its callback
        // writes into the adapter's member-count map and list.
        initForwardConversation();
        getConversationList();
        initPersonIconRecyclerView();
        evSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty query puts the master list back rather than a filtered copy.
                if (s.toString().isEmpty()) {
                    forwardConversationAdapter.setList(mConversationInfoList);
                } else {
                    showSearchArrayList(s.toString());
                }
            }
        });
    }

    private void initForwardConversation() {
        recyclerConversation.setLayoutManager(new LinearLayoutManager(this));
        forwardConversationAdapter = new ForwardConversationAdapter();
        recyclerConversation.setAdapter(forwardConversationAdapter);
        forwardConversationAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // position indexes the adapter's current list, which may be a search result, so
                // the item is read from the adapter and then located in the master list with
                // indexOf.
                ConversationInfo conversationInfo = forwardConversationAdapter.getItem(position);
                if (viewAll.getVisibility() == View.VISIBLE) {
                    showForwardConfirmDialog(conversationInfo);
                } else {
                    int i = mConversationInfoList.indexOf(conversationInfo);
                    // Membership in the icon strip decides the direction: a group already picked
                    // is removed, otherwise it is appended. The flag is flipped rather than set;
                    // changeSelectMoreView clears both the strip and the flags, so they start in
                    // step.
                    if (forwardIconAdapter.getData().contains(conversationInfo)) {
                        forwardIconAdapter.remove(conversationInfo);
                        // indexOf returns -1 when the item is absent from the master list, and
                        // then the flag is left alone.
                        if (i >= 0) {
                            mConversationInfoList.get(i).setSelect(!mConversationInfoList.get(i).isSelect());
                        }
                    } else {
                        if (i >= 0) {
                            mConversationInfoList.get(i).setSelect(!mConversationInfoList.get(i).isSelect());
                        }
                        forwardIconAdapter.addData(conversationInfo);
                    }
                    forwardConversationAdapter.notifyItemChanged(position);
                    // Header and button show the pick count, e.g. three picks puts (3) on both; at
                    // zero the header is hidden and the button label drops its count.
                    if (forwardIconAdapter.getData().size() > 0) {
                        tvSelectNumber.setText("已选择:(" + forwardIconAdapter.getData().size() + ")");
                        btnSure.setText("确定:(" + forwardIconAdapter.getData().size() + ")");
                        tvSelectNumber.setVisibility(View.VISIBLE);
                    } else {
                        tvSelectNumber.setText("已选择:");
                        btnSure.setText("确定");
                        tvSelectNumber.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Horizontal strip of picked groups; its data list is the multi-select result read by btnSure
     * and showForwardConfirmDialog.
     */
    private void initPersonIconRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerPersonIcon.setLayoutManager(linearLayoutManager);
        forwardIconAdapter = new ForwardIconAdapter();
        recyclerPersonIcon.setAdapter(forwardIconAdapter);

    }

    /**
     * Loads joined groups from the IM SDK, not recent chats, and wraps each one as a group
     * ConversationInfo.
     */
    private void getConversationList() {
        V2TIMManager.getGroupManager().getJoinedGroupList(new V2TIMValueCallback<List<V2TIMGroupInfo>>() {

            @Override
            public void onSuccess(List<V2TIMGroupInfo> v2TIMGroupInfoList) {
                for (int i = 0; i < v2TIMGroupInfoList.size(); i++) {
                    V2TIMGroupInfo v2TIMGroupInfo = v2TIMGroupInfoList.get(i);
                    ConversationInfo info = new ConversationInfo();
                    // Member counts are stored as strings in the adapter's map, keyed by group ID,
                    // for the adapter to look up per row.
                    forwardConversationAdapter.getGroupMemberCountMap().put(v2TIMGroupInfo.getGroupID(), String.valueOf(v2TIMGroupInfo.getMemberCount()));
                    info.setGroup(true);
                    info.setShowName(v2TIMGroupInfo.getGroupName());
                    info.setId(v2TIMGroupInfo.getGroupID());
                    List<Object> iconUrl = new ArrayList<>();
                    // Only a non-empty face URL is added, so a group without one gets an empty
                    // icon list.
                    if (v2TIMGroupInfo.getFaceUrl() != null && !v2TIMGroupInfo.getFaceUrl().isEmpty()) {
                        iconUrl.add(v2TIMGroupInfo.getFaceUrl());
                    }
                    info.setIconUrlList(iconUrl);
                    // Appends to the master list without clearing it first; the method is called
                    // once, from onCreate.
                    mConversationInfoList.add(info);
                }
                forwardConversationAdapter.setList(mConversationInfoList);
            }

            @Override
            public void onError(int code, String desc) {
                ToastUtil.toastLongMessage("加载失败");
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every exit path, including back and the success event, so the slide-down exit
        // always plays.
        overridePendingTransition(0, R.anim.set_from_above_out);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pins the window to the bottom at full width and height with no decor padding. The
        // keyboard stays hidden on entry, and the layout resizes when it opens.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        WindowManager.LayoutParams params = window.getAttributes();
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    /**
     * A non-null argument forwards to that one group; null means every group picked in the icon
     * strip. Both extras are read from the intent here.
     */
    private void showForwardConfirmDialog(ConversationInfo singleInfo) {
        List<ConversationInfo> list = new ArrayList<>();
        if (singleInfo != null) {
            list.add(singleInfo);
        } else {
            list.addAll(forwardIconAdapter.getData());
        }
        new ForwardConfirmDialog(ForwardGroupActivity.this, list, getIntent().getStringExtra("DATA_FORWARD_TIPS"))
                .setMessageID(getIntent().getStringExtra("MESSAGE_ID")).show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Enters multi-select; viewAll becoming GONE is how the rest of the class knows the mode.
        if (id == R.id.viewAll) {
            changeSelectMoreView(true);
            viewAll.setVisibility(View.GONE);
        } else if (id == R.id.viewGoBack) {
            // In multi-select, back leaves the mode and drops the picks instead of closing.
            if (viewAll.getVisibility() == View.GONE) {
                changeSelectMoreView(false);
            } else {
                finish();
            }
        } else if (id == R.id.btnSure) {
            // Ignored while nothing is picked.
            if (forwardIconAdapter.getData().size() > 0) {
                showForwardConfirmDialog(null);
            }
        }
    }

    /**
     * Case-sensitive substring match on the display name over the master list. The adapter gets a
     * new list, so the master list is never reordered or shrunk.
     */
    private void showSearchArrayList(String searchValue) {
        List<ConversationInfo> array = new ArrayList<>();
        for (int i = 0; i < mConversationInfoList.size(); i++) {
            if (mConversationInfoList.get(i).getShowName().contains(searchValue)) {
                array.add(mConversationInfoList.get(i));
            }
        }
        forwardConversationAdapter.setList(array);
    }

    /**
     * true enters multi-select and false leaves it. Either way the header, the button and the picks
     * are reset, and the flag of every row of the master list is cleared. A full refresh then
     * redraws the rows in the new mode.
     */
    private void changeSelectMoreView(boolean show) {
        forwardConversationAdapter.setShowMore(show);
        viewAll.setVisibility(show ? View.GONE : View.VISIBLE);
        lvSelectMoreView.setVisibility(show ? View.VISIBLE : View.GONE);
        tvSelectNumber.setText("已选择:");
        tvSelectNumber.setVisibility(View.GONE);
        btnSure.setText("确定");
        forwardIconAdapter.setList(new ArrayList<>());
        for (int i = 0; i < mConversationInfoList.size(); i++) {
            mConversationInfoList.get(i).setSelect(false);
        }
        forwardConversationAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onEventActionReceive(Context context, Intent intent) {
        super.onEventActionReceive(context, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Multi-select is left first; only a second back press reaches the default close.
        if (viewAll.getVisibility() == View.GONE) {
            changeSelectMoreView(false);
            return;
        }
        super.onBackPressed();
    }
}
