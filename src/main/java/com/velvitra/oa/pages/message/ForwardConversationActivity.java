/*
 * Bottom-anchored, full-size picker for where a message is forwarded. onCreate wires the views,
 * then chains three IM SDK calls: the conversation list, then user profiles (users with role 1 are
 * dropped and signatures kept), then group info for member counts. The chain ends by filling the
 * adapter and hiding the loading indicator. In single mode, tapping a row opens
 * ForwardConfirmDialog for that one conversation. In multi mode, entered through viewAll, taps
 * toggle rows into a horizontal selection strip that btnSure confirms. The forward tip and message
 * id travel in the intent and are handed on to the dialog and the other pickers; the screen
 * finishes when the dialog's success broadcast arrives.
 */
package com.velvitra.oa.pages.message;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.velvitra.oa.R;
import com.velvitra.oa.pages.base.BaseActivity;
import com.velvitra.oa.pages.concat.SelectConcatActivity;
import com.velvitra.oa.pages.message.adapter.ForwardConversationAdapter;
import com.velvitra.oa.pages.message.adapter.ForwardIconAdapter;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.util.ConversationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ForwardConversationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Master list. getConversationList replaces it whole and getUsersInfo prunes it. Search shows
     * subsets of its same objects, and the selection flags live on its elements.
     */
    private List<ConversationInfo> mConversationInfoList = new ArrayList<>();

    private ForwardConversationAdapter forwardConversationAdapter;

    private ForwardIconAdapter forwardIconAdapter;

    /******groups*****/
    private TextView viewAll,viewGoBack,tvSelectNumber;

    private EditText evSearch;

    private RecyclerView recyclerConversation,recyclerPersonIcon;

    /*******选择多人*****/
    private LinearLayout lvSelectMoreView;

    private Button btnSure;

    public static void startActivity(Context context,String forwardTips){
        Intent intent = new Intent(context,ForwardConversationActivity.class);
        intent.putExtra("DATA_FORWARD_TIPS",forwardTips);
        context.startActivity(intent);
    }

    /**
     * With the one-argument overload, MESSAGE_ID is absent and every later read of it yields null.
     */
    public static void startActivity(Context context,String forwardTips,String messageID){
        Intent intent = new Intent(context,ForwardConversationActivity.class);
        intent.putExtra("DATA_FORWARD_TIPS",forwardTips);
        intent.putExtra("MESSAGE_ID",messageID);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Slides in from below; the finish() override pairs this with the slide-out.
        overridePendingTransition(R.anim.set_from_below_in, 0);

        setContentView(R.layout.activity_forward_select);

        // Registers for the dialog's success action, which onEventActionReceive handles by closing
        // this screen.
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

        findViewById(R.id.lvCreateMessage).setOnClickListener(this);
        findViewById(R.id.lvForwardGroup).setOnClickListener(this);

        // The adapter must exist before loading starts, because the async callbacks call its
        // setters.
        initForwardConversation();
        getConversationList();

        initPersonIconRecyclerView();

        //监听搜索变化
        evSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //回到全部界面
                if (s.toString().isEmpty()){
                    // An empty query restores the full master list instead of filtering it.
                    forwardConversationAdapter.setList(mConversationInfoList);
                }else {
                    //搜索显示
                    showSearchArrayList(s.toString());
                }
            }
        });
    }

    /**
     * 会话列表初始化
     * */
    private void initForwardConversation() {
        recyclerConversation.setLayoutManager(new LinearLayoutManager(this));

        forwardConversationAdapter = new ForwardConversationAdapter();

        recyclerConversation.setAdapter(forwardConversationAdapter);

        //选择转发联系人
        forwardConversationAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // position indexes the adapter's current list, which may be search results rather
                // than the master list.
                ConversationInfo info = forwardConversationAdapter.getItem(position);

                //非多选状态，直接转发
                if (viewAll.getVisibility() == View.VISIBLE){
                    showForwardConfirmDialog(info);
                }else {
                    //多选转发?下面栏显示item
                    int index = mConversationInfoList.indexOf(info);

                    List<ConversationInfo> conversationInfos = forwardIconAdapter.getData();

                    //已经存在了？移出，否则添加
                    if (conversationInfos.contains(info)){
                        forwardIconAdapter.remove(info);

                        if (index >= 0){
                            mConversationInfoList.get(index).setSelect(!mConversationInfoList.get(index).isSelect());
                        }
                    }else {

                        if (index >= 0){
                            //取反
                            mConversationInfoList.get(index).setSelect(!mConversationInfoList.get(index).isSelect());
                        }

                        forwardIconAdapter.addData(info);
                    }

                    // Only the tapped row is redrawn to show its new check state.
                    forwardConversationAdapter.notifyItemChanged(position);

                    // With two selected, both labels get "(2)" appended and the counter shows; at
                    // zero, the labels reset and the counter hides.
                    if (forwardIconAdapter.getData().size() > 0){
                        tvSelectNumber.setText("已选择:("+forwardIconAdapter.getData().size()+")");
                        btnSure.setText("确定:("+forwardIconAdapter.getData().size()+")");

                        tvSelectNumber.setVisibility(View.VISIBLE);
                    }else {
                        tvSelectNumber.setText("已选择:");
                        btnSure.setText("确定");

                        tvSelectNumber.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * 选中的用户的头像列表
     * */
    private void initPersonIconRecyclerView(){
        // Horizontal strip of the avatars chosen in multi mode.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerPersonIcon.setLayoutManager(layoutManager);
        forwardIconAdapter = new ForwardIconAdapter();
        recyclerPersonIcon.setAdapter(forwardIconAdapter);
    }

    /**
     * 获取当前的会话列表
     * */
    private void getConversationList() {
        showLoading();

        // Starts at the first page and asks for at most 500 conversations; any beyond that are not
        // listed.
        V2TIMManager.getConversationManager().getConversationList(0, 500, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult v2TIMConversationResult) {
                // Replaces the master list on success. On error the list stays as it was and only
                // the loading indicator is hidden.
                mConversationInfoList = ConversationUtils.convertV2TIMConversationList(v2TIMConversationResult.getConversationList());

                //查询用户信息
                getUsersInfo();
            }

            @Override
            public void onError(int code, String msg) {
                dismissLoading();
            }
        });
    }

    /**
     * 获取会话用户信息
     * */
    private void getUsersInfo() {
        // Collects one-to-one conversations only; groups are queried later in getGroupsInfo.
        List<String> identifierList = new ArrayList<>();
        for (int i = 0; i < mConversationInfoList.size(); i++) {
            if (!mConversationInfoList.get(i).isGroup()) {
                identifierList.add(mConversationInfoList.get(i).getId());
            }
        }

        V2TIMManager.getInstance().getUsersInfo(identifierList, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                Map<String, String> userSignatureMap = new HashMap<>();
                Map<String, Integer> userRoleMap = new HashMap<>();

                for(int i = 0; i < v2TIMUserFullInfos.size(); i++) {
                    userRoleMap.put(v2TIMUserFullInfos.get(i).getUserID(), v2TIMUserFullInfos.get(i).getRole());
                    userSignatureMap.put(v2TIMUserFullInfos.get(i).getUserID(), v2TIMUserFullInfos.get(i).getSelfSignature());
                }

                for (Iterator<ConversationInfo> iterator = mConversationInfoList.iterator(); iterator.hasNext();) {
                    ConversationInfo conversationInfo = iterator.next();
                    if (conversationInfo.isGroup()) {
                        continue;
                    }

                    //过滤角色为1的用户
                    if (Integer.valueOf(1).equals(userRoleMap.get(conversationInfo.getId()))) {
                        iterator.remove();
                    }
                }

                // Passes signatures keyed by user id to the adapter.
                forwardConversationAdapter.setUserPositionMap(userSignatureMap);

                //开始查询群信息
                getGroupsInfo();
            }

            @Override
            public void onError(int code, String desc) {
                // On failure nothing is filtered, and the chain continues to the group query so
                // the list can still appear.
                getGroupsInfo();
            }
        });
    }

    /**
     * 群信息
     * */
    private void getGroupsInfo() {
        List<String> identifierList = new ArrayList<>();
        for (int i = 0; i < mConversationInfoList.size(); i++) {
            if (mConversationInfoList.get(i).isGroup()) {
                identifierList.add(mConversationInfoList.get(i).getId());
            }
        }

        // With no groups, the list is shown and loading ends here, skipping the group call.
        if (identifierList.isEmpty()){
            forwardConversationAdapter.setList(mConversationInfoList);

            dismissLoading();

            return;
        }

        V2TIMManager.getGroupManager().getGroupsInfo(identifierList, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                dismissLoading();

                Map<String, String> groupMemberCountMap = new HashMap<>();

                for (int i = 0; i < v2TIMGroupInfoResults.size(); i++) {
                    // Member counts are stored as strings, keyed by group id.
                    groupMemberCountMap.put(v2TIMGroupInfoResults.get(i).getGroupInfo().getGroupID(), String.valueOf(v2TIMGroupInfoResults.get(i).getGroupInfo().getMemberCount()));
                }

                forwardConversationAdapter.setGroupMemberCountMap(groupMemberCountMap);

                forwardConversationAdapter.setList(mConversationInfoList);
            }

            @Override
            public void onError(int code, String desc) {
                dismissLoading();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Also applies when the success broadcast closes the screen, so every exit slides out.
        overridePendingTransition(0, R.anim.set_from_above_out);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //设置窗口的位置及大小
        getWindow().setGravity(Gravity.BOTTOM);
        // Runs on each onStart: the window sits at the bottom and resizes for the keyboard, which
        // starts hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        //设置边距为0
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        // Together with zero decor padding, the window fills the whole screen.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }

    /**
     * 显示转发确认弹窗
     * */
    private void showForwardConfirmDialog(ConversationInfo mConversationInfo){
        List<ConversationInfo> mSelectArrayList = new ArrayList<>();

        // A non-null argument is a single-mode tap; null means multi mode, which copies the
        // strip's current contents.
        if (mConversationInfo != null){
            mSelectArrayList.add(mConversationInfo);
        }else {
            mSelectArrayList.addAll(forwardIconAdapter.getData());
        }

        // The tip and message id come from the launching intent.
        new ForwardConfirmDialog(this,mSelectArrayList,getIntent().getStringExtra("DATA_FORWARD_TIPS")).setMessageID(getIntent().getStringExtra("MESSAGE_ID")).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnSure://确定
                /**
                 * 多选多个群体，弹窗确认
                 * */
                if (forwardIconAdapter.getData().size() > 0){
                    showForwardConfirmDialog(null);
                }
                break;
            case R.id.lvCreateMessage://新建会话
                // Both extras are passed on so the other pickers can forward the same message.
                SelectConcatActivity.forwardStartActivityForward(ForwardConversationActivity.this,getIntent().getStringExtra("DATA_FORWARD_TIPS"),getIntent().getStringExtra("MESSAGE_ID"));
                break;
            case R.id.lvForwardGroup://群组转发
                ForwardGroupActivity.startActivity(ForwardConversationActivity.this,getIntent().getStringExtra("DATA_FORWARD_TIPS"),getIntent().getStringExtra("MESSAGE_ID"));
                break;
            case R.id.viewAll://选择多人转发
                changeSelectMoreView(true);

                //隐藏
                viewAll.setVisibility(View.GONE);
                break;
            case R.id.viewGoBack://返回操作

                //已经选择更多了？
                if (viewAll.getVisibility() == View.GONE){
                    changeSelectMoreView(false);
                }else{
                    finish();
                }
                break;
        }
    }

    /**
     * 搜索显示
     * */
    private void showSearchArrayList(String content){
        List<ConversationInfo> mSearchArrayList = new ArrayList<>();

        for (int i = 0; i < mConversationInfoList.size(); i++) {
            // Case-sensitive substring match on the show name over the master list. Results are
            // the same objects, so their selection flags carry over.
            if (mConversationInfoList.get(i).getShowName().contains(content)){
                mSearchArrayList.add(mConversationInfoList.get(i));
            }
        }

        forwardConversationAdapter.setList(mSearchArrayList);
    }

    /**
     * 转发通知
     * */
    @Override
    protected void onEventActionReceive(Context context, Intent intent) {
        // Any broadcast on the registered action finishes the screen once the base class has
        // handled it.
        super.onEventActionReceive(context, intent);

        //关闭
        finish();
    }

    /**
     * 切换选择更多
     * */
    private void changeSelectMoreView(boolean show){
        //是否显示选择
        forwardConversationAdapter.setShowMore(show);

        //选择更多操作？
        viewAll.setVisibility(show ? View.GONE : View.VISIBLE);

        //选择
        lvSelectMoreView.setVisibility(show ? View.VISIBLE : View.GONE);

        //显示已选的数量
        tvSelectNumber.setText("已选择:");
        // Entering and leaving multi mode both reset the counter and labels, so each switch starts
        // with no selection.
        tvSelectNumber.setVisibility(View.GONE);
        btnSure.setText("确定");

        //清空已选择header
        forwardIconAdapter.setList(new ArrayList<>());

        //全部清空
        for (int i = 0; i < mConversationInfoList.size(); i++) {
            // Clears every flag so no row shows a stale check after the strip is emptied.
            mConversationInfoList.get(i).setSelect(false);
        }

        //刷新
        forwardConversationAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        //已经选择更多了？
        if (viewAll.getVisibility() == View.GONE){
            // System back leaves multi mode first, matching the back arrow.
            changeSelectMoreView(false);
        }else{
            super.onBackPressed();
        }
    }
}
