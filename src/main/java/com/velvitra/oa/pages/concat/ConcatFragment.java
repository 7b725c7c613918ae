/*
 * Builds the contacts tab: a header with organisation entries, a group shortcut and a
 * file-transfer chat sits above a list of recent one-to-one chats, and a banner shows the
 * attendance count. onActivityCreated binds the views, wires the clicks and registers for
 * conversation-deletion events, then loads both the attendance count and the conversation list.
 * onHiddenChanged reloads both whenever the tab is shown again. Conversations come from the IM SDK
 * and pass through conversationListFilter, which drops group and self chats and then fetches user
 * profiles, keeping only role-0 users that have a signature; the result goes into
 * oftenConcatAdapter.
 */
package com.velvitra.oa.pages.concat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.gyf.immersionbar.ImmersionBar;
import com.velvitra.oa.R;
import com.velvitra.oa.bean.OftenConcatBean;
import com.velvitra.oa.net.Api;
import com.velvitra.oa.pages.RNActivity;
import com.velvitra.oa.pages.base.BaseFragment;
import com.velvitra.oa.pages.concat.adapter.ArchitectureAdapter;
import com.velvitra.oa.pages.concat.adapter.OftenConcatAdapter;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.net.ApiResponse;
import com.tencent.qcloud.tuicore.net.UserHelper;
import com.tencent.qcloud.tuicore.net.retorfit.ApiService;
import com.tencent.qcloud.tuicore.net.retorfit.CustomCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConcatFragment extends BaseFragment {
    private TextView tvPeopleNumber;
    private RecyclerView recyclerOftenConcat;
    private OftenConcatAdapter oftenConcatAdapter;
    private ArchitectureAdapter architectureAdapter;
    private RecyclerView recyclerArchitecture;
    private RelativeLayout rvContactGroup;
    private RelativeLayout rvFileHelper;
    /**
     * Set to true only at the end of onActivityCreated, so onHiddenChanged never touches
     * tvPeopleNumber or the adapters before they are bound.
     */
    boolean isInitView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_concat, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tvPeopleNumber = getView().findViewById(R.id.tvPeopleNumber);

        ImmersionBar.with(this)
                .titleBarMarginTop(getView().findViewById(R.id.fvTitleGroup))
                .init();
        getView().findViewById(R.id.fvSearchGroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TUICore.startActivity("SearchMainActivity", new Bundle());
            }
        });

        // Shows no count straight away; getAttendanceCount fills it in when its request
        // succeeds.
        showPeopleNumberView("--");
        initOftenConcatView();

        tvPeopleNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AttendanceArrayActivity.class));
            }
        });

        // Registers for this action so that onEventActionReceive can drop a deleted conversation
        // from the list.
        initEventReceiver("ACTION_DELETE_CONVERSATION");

        getConversationList();
        getAttendanceCount();
        // Set last, after every view and adapter exists.
        isInitView = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reacts only to the fragment becoming visible after setup, and refreshes both the count
        // and the conversation list each time.
        if (isInitView && !hidden) {
            getAttendanceCount();
            getConversationList();
        }
    }

    /**
     * Builds a two-character prefix, then the number padded by two spaces on each side, then a
     * fixed suffix, and colours only the padded number. The span starts at index 2, right after
     * the prefix, and ends at 2 + length + 4 to cover the four padding spaces; for "233" it covers
     * indices 2 to 9.
     */
    private void showPeopleNumberView(String num) {
        StringBuffer sb = new StringBuffer();
        sb.append("当前").append("  " + num + "  ").append("人坚守示例科技");
        SpannableString ss = new SpannableString(sb.toString());

        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#125DFF"));
        ss.setSpan(span, 2, 2 + num.length() + 4,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        tvPeopleNumber.setText(ss);
    }

    /**
     * The adapter must be created before initArchitectureView runs, because that method attaches
     * its header to oftenConcatAdapter; a row tap opens the chat screen for that conversation's
     * peer user ID.
     */
    private void initOftenConcatView() {
        recyclerOftenConcat = getView().findViewById(R.id.recyclerOftenConcat);
        recyclerOftenConcat.setLayoutManager(new LinearLayoutManager(getActivity()));
        oftenConcatAdapter = new OftenConcatAdapter();
        recyclerOftenConcat.setAdapter(oftenConcatAdapter);
        oftenConcatAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                RNActivity.startActivity(getActivity(), oftenConcatAdapter.getItem(position).getConversation().getUserID(), RNActivity.TYPE_TO_USER_PAGE);

            }
        });

        initArchitectureView();
    }

    private void initArchitectureView() {

        // Inflated with no parent because it becomes the adapter's header view rather than a child
        // of the layout.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_concat_head, null);
        recyclerArchitecture = headView.findViewById(R.id.recyclerArchitecture);
        rvContactGroup = headView.findViewById(R.id.rvContactGroup);
        rvFileHelper = headView.findViewById(R.id.rvFileHelper);
        rvContactGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), GroupActivity.class));
            }
        });

        rvFileHelper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Opens a one-to-one chat whose peer is the logged-in user's own ID.
                bundle.putString("chatId", V2TIMManager.getInstance().getLoginUser());
                bundle.putString("chatName", "文件传输助手");
                bundle.putInt("chatType", V2TIMConversation.V2TIM_C2C);
                TUICore.startActivity("TUIC2CChatActivity", bundle);
            }
        });

        architectureAdapter = new ArchitectureAdapter();
        recyclerArchitecture.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerArchitecture.setAdapter(architectureAdapter);
        architectureAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Row 0 is the fixed organisation root and opens it with ID "1"; row 1 is the
                // current user's department. Row 1 exists only if getUserInfo returned non-null
                // when the list was built.
                if (position == 0) {
                    ConcatArrayActivity.startActivity(getActivity(), "示例科技集团", "1");
                } else {
                    ConcatArrayActivity.startActivity(getActivity(), UserHelper.getUserInfo().getDeptName(), UserHelper.getUserInfo().getDeptId());

                }
            }
        });

        List<String> archList = new ArrayList<>();
        archList.add("组织架构");

        // Without user info the list holds only the root entry.
        if (UserHelper.getUserInfo() != null) {
            archList.add(UserHelper.getUserInfo().getDeptName());
        }

        architectureAdapter.setList(archList);
        // The header goes above the conversation rows and scrolls with them.
        oftenConcatAdapter.addHeaderView(headView);
    }

    private void getConversationList() {
        // Requests up to 500 conversations starting from sequence 0. onError is empty, so on
        // failure the list keeps its previous contents.
        V2TIMManager.getConversationManager().getConversationList(0, 500, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult v2TIMConversationResult) {
                conversationListFilter(v2TIMConversationResult.getConversationList());
            }

            @Override
            public void onError(int code, String desc) {

            }
        });
    }

    /**
     * Trims data in place with the iterator, keeping one-to-one chats whose peer is not the
     * logged-in user, and collects their IDs for a profile lookup. For example, conversations
     * [group, self, A, B] leave data [A, B] and userIds [A, B]; if only A has role 0 and a
     * signature, the list shows just A.
     */
    private void conversationListFilter(List<V2TIMConversation> data) {
        //去掉群聊和与自己的会话
        List<String> userIds = new ArrayList<>();
        Iterator<V2TIMConversation> iterator = data.iterator();
        while (iterator.hasNext()) {
            V2TIMConversation value = iterator.next();
            if (value.getType() == V2TIMConversation.V2TIM_C2C && !value.getUserID().equals(V2TIMManager.getInstance().getLoginUser())) {

                userIds.add(value.getUserID());
            } else {
                iterator.remove();
            }
        }

        List<OftenConcatBean> concatBeanList = new ArrayList<>();
        V2TIMManager.getInstance().getUsersInfo(userIds, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                // Maps user ID to signature for role-0 users only. A role-0 user with a null
                // signature maps to null and is dropped below, like non-role-0 users.
                Map<String, String> userIdPositionMap = new HashMap<>();
                for (int i = 0; i < v2TIMUserFullInfos.size(); i++) {
                    if (v2TIMUserFullInfos.get(i).getRole() == 0) {
                        userIdPositionMap.put(v2TIMUserFullInfos.get(i).getUserID(), v2TIMUserFullInfos.get(i).getSelfSignature());

                    }
                }

                // Walks data rather than the profile results, so rows keep the order of the
                // conversation list.
                for (int i = 0; i < data.size(); i++) {
                    if (userIdPositionMap.get(data.get(i).getUserID()) != null) {
                        OftenConcatBean bean = new OftenConcatBean();
                        bean.setConversation(data.get(i));
                        bean.setPosition(userIdPositionMap.get(data.get(i).getUserID()));
                        concatBeanList.add(bean);
                    }
                }

                // Replaces the whole list; concatBeanList is filled only inside this callback.
                oftenConcatAdapter.setList(concatBeanList);
            }

            @Override
            public void onError(int code, String desc) {

            }
        });
    }

    private void getAttendanceCount() {
        ApiService.create(Api.class).attendanceCount().enqueue(new CustomCallback<ApiResponse<Integer>>() {
            @Override
            protected void onSuccess(ApiResponse<Integer> response) {
                // Replaces the banner number with the count from the server.
                showPeopleNumberView(response.getData().toString());
            }

            @Override
            protected void onError(String msg) {

            }
        });
    }

    @Override
    protected void onEventActionReceive(Context context, Intent intent) {
        super.onEventActionReceive(context, intent);
        // Removes at most the first row whose peer user ID equals the event data, working directly
        // on the adapter's backing list. The adapter is refreshed whether or not a row matched.
        if (intent.getAction().equals("ACTION_DELETE_CONVERSATION")) {
            String convId = intent.getStringExtra("Event_Data");
            Iterator<OftenConcatBean> iterator = oftenConcatAdapter.getData().iterator();
            while (iterator.hasNext()) {
                OftenConcatBean oftenConcatBean = iterator.next();
                if (oftenConcatBean.getConversation().getUserID().equals(convId)) {
                    iterator.remove();
                    break;
                }
            }
            oftenConcatAdapter.notifyDataSetChanged();
        }

    }
}
