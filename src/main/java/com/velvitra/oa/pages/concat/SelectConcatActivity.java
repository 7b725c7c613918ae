/*
 * Lets the user pick departments and people from an organisation tree loaded from the server, then
 * uses the picks to start a group chat or a one-to-one chat, submit a member list for an existing
 * group, or forward a message. The launch mode read from the SELECT_TYPE extra decides which rows
 * may be picked and what the confirm button does. Two maps keyed by department son ID and by user
 * ID hold the selection, and they outlive every list reload from browsing or searching.
 * changeSelect and eventDeleteConcat edit the maps, push them to the list adapter and redraw the
 * summary bar. On confirm, selected departments are first expanded to their members through
 * getPersonList, and those members are merged with the people picked directly.
 */
package com.velvitra.oa.pages.concat;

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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.velvitra.oa.R;
import com.velvitra.oa.bean.ConcatBean;
import com.velvitra.oa.bean.ConcatPersonBean;
import com.velvitra.oa.bean.ConcatShowBean;
import com.velvitra.oa.event.EventDeleteConcat;
import com.velvitra.oa.net.Api;
import com.velvitra.oa.pages.base.BaseActivity;
import com.velvitra.oa.pages.concat.adapter.ConcatMenuAdapter;
import com.velvitra.oa.pages.concat.adapter.PersonIconAdapter;
import com.velvitra.oa.pages.concat.adapter.SelectConcatAdapter;
import com.velvitra.oa.pages.message.ForwardConfirmDialog;
import com.velvitra.oa.pages.view.FontIconTextView;
import com.velvitra.oa.tencent.utils.TUIUtils;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.event.OperateGroupBean;
import com.tencent.qcloud.tuicore.net.ApiResponse;
import com.tencent.qcloud.tuicore.net.UserHelper;
import com.tencent.qcloud.tuicore.net.retorfit.ApiService;
import com.tencent.qcloud.tuicore.net.retorfit.CustomCallback;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuichat.TUIChatConstants;
import com.tencent.qcloud.tuikit.tuichat.bean.MessageCustom;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择联系人
 *
 */
public class SelectConcatActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read once in onCreate. A missing extra gives 0, which matches none of the three TYPE
     * constants, so tapping a row then selects nothing.
     */
    private int mSelectType;      // 跳转类型
    public static final int TYPE_CREATE_GROUP_NORMAL = 10000;
    public static final int TYPE_OPERATE_GROUP = 20000;
    public static final int TYPE_FORWARD_MESSAGE = 30000;
    private static final String SELECT_TYPE = "selectType";   // 跳转类型
    private static final String OPERATE_DATA = "OperateData";   // 加群或踢人是数据
    /**
     * Only read from the intent in TYPE_OPERATE_GROUP mode. It supplies the current member IDs,
     * which are kept out of the selection, and the group ID for the submit broadcast. For
     * TYPE_PRIVATE_CREATE_GROUP it also supplies the other user's ID and nickname.
     */
    private OperateGroupBean mOperateGroupBean;    // 加群或踢人的数据


    private TextView tvToolbarTitle;
    private RecyclerView recyclerContentMenu;
    private RecyclerView recyclerConcat;
    private RecyclerView recyclerPersonIcon;  //头像列表
    private EditText evSearch;
    private LinearLayout lvSelectAll;
    /**
     * Its tag holds the select-all flag as a Boolean. onCreate sets the tag to false before any
     * click, because onClick unboxes the tag with a cast and would fail on null.
     */
    private FontIconTextView tvSelectState;   //全选按钮
    private TextView tvSelectNumber;         // 已选择的数量
    private Button btnSure;                  //确定按钮


    private ConcatMenuAdapter concatMenuAdapter;  //菜单列表适配器
    private PersonIconAdapter personIconAdapter;    //已选联系人列表
    private SelectConcatAdapter selectConcatAdapter;                       //列表适配器
    private LinearLayoutManager concatMenuManager;
    /**
     * The department whose children are listed. It starts at "1" and is changed by breadcrumb taps
     * and by child taps on department rows, each followed by getPersonSelector to reload the list.
     */
    private String mDepartmentID = "1";                               //部门id

    /**
     * Keyed by the department's son ID. The value keeps the whole row bean so the summary and
     * ShowSelectConcatActivity can show it. List reloads never clear this map, so picks made in
     * one department survive moving to another.
     */
    private HashMap<String, ConcatShowBean> mSelectDepartmentMap = new HashMap<>();          //已选择的部门
    /**
     * Keyed by the person's user ID, the same key that changeSelect puts and removes. Like the
     * department map, it survives browsing and search.
     */
    private HashMap<String, ConcatShowBean> mSelectPersonMap = new HashMap<>();              //已选择的人


    /**
     * Opens in TYPE_OPERATE_GROUP mode. The bean travels as a Parcelable extra and onCreate reads
     * it back only in that mode.
     */
    public static void startActivity(Context context, OperateGroupBean operateGroupBean) {
        Intent intent = new Intent(context, SelectConcatActivity.class);
        intent.putExtra(OPERATE_DATA, operateGroupBean);
        intent.putExtra(SELECT_TYPE, TYPE_OPERATE_GROUP);
        context.startActivity(intent);
    }

    /**
     * Opens in the given mode with no operate-group bean. Any code path that reads
     * mOperateGroupBean therefore sees null.
     */
    public static void startActivity(Context context, int selectType) {
        Intent intent = new Intent(context, SelectConcatActivity.class);
        intent.putExtra(SELECT_TYPE, selectType);
        context.startActivity(intent);
    }

    /**
     * 转发消息给好友
     *
     * @param context
     * @param forwardTips
     */
    public static void forwardStartActivityForward(Context context, String forwardTips) {
        Intent intent = new Intent(context, SelectConcatActivity.class);
        intent.putExtra(SELECT_TYPE, TYPE_FORWARD_MESSAGE);
        intent.putExtra("DATA_FORWARD_TIPS", forwardTips);
        context.startActivity(intent);
    }

    /**
     * 转发消息给好友
     *
     * @param context
     * @param forwardTips
     * @param messageID
     */
    public static void forwardStartActivityForward(Context context, String forwardTips, String messageID) {
        Intent intent = new Intent(context, SelectConcatActivity.class);
        intent.putExtra(SELECT_TYPE, TYPE_FORWARD_MESSAGE);
        intent.putExtra("DATA_FORWARD_TIPS", forwardTips);
        intent.putExtra("MESSAGE_ID", messageID);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slide-in enter animation. It pairs with the exit animation set in finish().
        overridePendingTransition(R.anim.set_from_below_in, 0);
        setContentView(R.layout.activity_select_concat);
        // Registration is needed for eventDeleteConcat to receive events. onDestroy undoes it.
        EventBus.getDefault().register(this);
        // These three broadcast actions are the ones onEventActionReceive switches on.
        initEventReceiver("ACTION_GROUP_ADD_PERSON_SUCCESS", "ACTION_GROUP_ADD_PERSON_ERROR", "ACTION_MESSAGE_FORWARD_SELECT_SUCCESS");
        mSelectType = getIntent().getIntExtra(SELECT_TYPE, 0);
        if (mSelectType == TYPE_OPERATE_GROUP) {
            // Only read in operate mode. In the other modes it stays null, and the null checks
            // below then skip the member filtering.
            mOperateGroupBean = getIntent().getParcelableExtra(OPERATE_DATA);
        }

        findViewById(R.id.viewGoBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        evSearch = findViewById(R.id.evSearch);
        tvToolbarTitle.setText("选择联系人");

        recyclerContentMenu = findViewById(R.id.recyclerContentMenu);
        recyclerConcat = findViewById(R.id.recyclerConcat);
        lvSelectAll = findViewById(R.id.lvSelectAll);
        lvSelectAll.setOnClickListener(this);

        tvSelectState = findViewById(R.id.tvSelectState);
        // The select-all flag starts as off. onClick relies on this tag being a non-null Boolean.
        tvSelectState.setTag(false);

        tvSelectNumber = findViewById(R.id.tvSelectNumber);
        tvSelectNumber.setOnClickListener(this);
        btnSure = findViewById(R.id.btnSure);
        btnSure.setOnClickListener(this);

        recyclerPersonIcon = findViewById(R.id.recyclerPersonIcon);

        // The three adapters and the menu layout manager must exist before getPersonSelector runs,
        // because its callback writes into all of them.
        initConcatMenuRecyclerView();
        initConcatRecyclerView();
        initPersonIconRecyclerView();
        getPersonSelector();

        evSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the search box returns to browsing mDepartmentID. Any other text sends
                // a search request on every edit, and personSelectorSearch drops replies for text
                // that is no longer in the box.
                if (s.toString().isEmpty()) {
                    getPersonSelector();
                } else {
                    personSelectorSearch(s.toString());
                }
            }
        });
    }

    /**
     * 初始菜单列表
     */
    private void initConcatMenuRecyclerView() {
        concatMenuAdapter = new ConcatMenuAdapter();
        concatMenuManager = new LinearLayoutManager(SelectConcatActivity.this);
        concatMenuManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerContentMenu.setLayoutManager(concatMenuManager);
        recyclerContentMenu.setAdapter(concatMenuAdapter);
        concatMenuAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Tapping the breadcrumb already marked as current does nothing. Any other
                // breadcrumb jumps back to that department and reloads.
                if (!concatMenuAdapter.getItem(position).isSelect()) {
                    mDepartmentID = concatMenuAdapter.getItem(position).getDeptId();
                    getPersonSelector();
                }

            }
        });

    }

    /**
     * 初始化recycler_view
     */
    private void initConcatRecyclerView() {
        selectConcatAdapter = new SelectConcatAdapter();
        recyclerConcat.setLayoutManager(new LinearLayoutManager(this));
        recyclerConcat.setAdapter(selectConcatAdapter);
        // The adapter gets the operate-group bean only in operate mode with a bean present.
        if (mSelectType == TYPE_OPERATE_GROUP && mOperateGroupBean != null) {
            selectConcatAdapter.setOperateGroupBean(mOperateGroupBean);
        }
        selectConcatAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                ConcatShowBean concatShowBean = selectConcatAdapter.getItem(position);
                // Click rules by mode: in create and forward mode every row toggles. In operate
                // mode, people who are already group members are ignored.
                switch (mSelectType) {
                    case TYPE_CREATE_GROUP_NORMAL://建群
                    case TYPE_FORWARD_MESSAGE:// 转发消息
                        changeSelect(!concatShowBean.isSelect(), position, concatShowBean);
                        break;
                    case TYPE_OPERATE_GROUP://加群 踢人
                        if (concatShowBean.getItemType() == ConcatShowBean.TYPE_PERSON) {
                            if (mOperateGroupBean != null) {
                                // Current members can't be toggled, so they never enter
                                // mSelectPersonMap from a row tap.
                                if (mOperateGroupBean.getMemberArrayList().contains(concatShowBean.getPersonBean().getUserId())) {
                                    return;
                                }
                            }
                            changeSelect(!concatShowBean.isSelect(), position, concatShowBean);
                        } else {
                            // In operate mode, department rows toggle without any member check.
                            // Their members are resolved and merged only on confirm.
                            changeSelect(!concatShowBean.isSelect(), position, concatShowBean);
                        }
                        break;
                }

            }
        });

        selectConcatAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                ConcatShowBean concatShowBean = selectConcatAdapter.getItem(position);

                // A child tap on a department row opens that department, but only while the row
                // bean reports it as not selected. Person rows ignore child taps.
                if (concatShowBean.getItemType() == ConcatShowBean.TYPE_DEPARTMENT) {
                    if (!concatShowBean.isSelect()) {
                        mDepartmentID = selectConcatAdapter.getItem(position).getDepartmentBean().getSonId();
                        getPersonSelector();
                    }
                }
            }
        });
    }

    /**
     * 初始化头像列表
     */
    private void initPersonIconRecyclerView() {

        LinearLayoutManager manager = new LinearLayoutManager(SelectConcatActivity.this);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerPersonIcon.setLayoutManager(manager);

        personIconAdapter = new PersonIconAdapter();
        recyclerPersonIcon.setAdapter(personIconAdapter);
    }


    /**
     * 获取联系人
     */
    private void getPersonSelector() {
        // Requests the breadcrumb, the sub-departments and the people of mDepartmentID. Only
        // onSuccess is overridden, so a failure leaves the current list and breadcrumb as they
        // were.
        ApiService.create(Api.class).personSelector(mDepartmentID).enqueue(new CustomCallback<ApiResponse<ConcatBean>>() {
            @Override
            protected void onSuccess(ApiResponse<ConcatBean> data) {
                // Marks the breadcrumb entry whose deptId equals mDepartmentID and scrolls to it.
                // For example, with a breadcrumb of 1, 12, 125 and mDepartmentID "12", index 1 is
                // selected and the menu scrolls to 1. With no match, position 0 is used.
                int selectPosition = 0;
                for (int i = 0; i < data.getData().getBreadcrumb().size(); i++) {
                    ConcatBean.BreadcrumbDTO breadcrumbDTO = data.getData().getBreadcrumb().get(i);
                    if (breadcrumbDTO.getDeptId().equals(mDepartmentID)) {
                        breadcrumbDTO.setSelect(true);
                        selectPosition = i;
                    } else {
                        breadcrumbDTO.setSelect(false);
                    }
                }
                concatMenuAdapter.setList(data.getData().getBreadcrumb());
                concatMenuManager.scrollToPosition(selectPosition);

                // Departments are listed first and people after them, each wrapped in a typed
                // ConcatShowBean so the adapter can tell the two kinds apart.
                List<ConcatShowBean> concatShowBeanList = new ArrayList<>();
                for (int i = 0; i < data.getData().getDepartment().size(); i++) {
                    ConcatShowBean concatShowBean = new ConcatShowBean();
                    concatShowBean.setType(ConcatShowBean.TYPE_DEPARTMENT);
                    concatShowBean.setDepartmentBean(data.getData().getDepartment().get(i));
                    concatShowBeanList.add(concatShowBean);
                }
                for (int i = 0; i < data.getData().getPerson().size(); i++) {
                    ConcatShowBean concatShowBean = new ConcatShowBean();
                    concatShowBean.setType(ConcatShowBean.TYPE_PERSON);
                    concatShowBean.setPersonBean(data.getData().getPerson().get(i));
                    concatShowBeanList.add(concatShowBean);
                }
                selectConcatAdapter.setList(concatShowBeanList);
                // The new list starts with the select-all icon off. The selection maps are left
                // untouched, so earlier picks carry over.
                changeSelectAllState(false);

            }
        });

    }

    /**
     * 联系人搜索
     *
     * @param searchText
     */
    private void personSelectorSearch(String searchText) {
        ApiService.create(Api.class).personSelectorSearch(searchText).enqueue(new CustomCallback<ApiResponse<ConcatBean>>() {
            @Override
            protected void onSuccess(ApiResponse<ConcatBean> data) {
                // An answer for text that has changed since is dropped.
                if (!searchText.equals(evSearch.getText().toString())) {
                    return;
                }
                // Search results hold people only, never departments, so select-all after a search
                // can only add people.
                List<ConcatShowBean> concatShowBeanList = new ArrayList<>();
                for (int i = 0; i < data.getData().getPerson().size(); i++) {
                    ConcatShowBean concatShowBean = new ConcatShowBean();
                    concatShowBean.setType(ConcatShowBean.TYPE_PERSON);
                    concatShowBean.setPersonBean(data.getData().getPerson().get(i));
                    concatShowBeanList.add(concatShowBean);
                }
                selectConcatAdapter.setList(concatShowBeanList);
                changeSelectAllState(false);

            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        // Shows the activity as a full-size panel anchored at the bottom of the screen. The
        // keyboard stays hidden on entry, and the layout resizes when the keyboard does appear.
        window.setGravity(Gravity.BOTTOM);
        // 设置软键盘不自动弹出
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //去DecorView的默认padding,头部Tool Bar难以消除
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Width and height are set after the decor padding is cleared, so the window fills the
        // screen with no inset.
        window.setAttributes(wlp);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so the slide-out exit animation replaces the default one.
        overridePendingTransition(0, R.anim.set_from_above_out);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lvSelectAll) {
            // Flips the flag and applies it to every row currently listed, passing position -1 so
            // the whole list is refreshed. Turning select-all off removes only the visible rows
            // from the maps; picks from other departments stay.
            boolean selectAll = !(boolean) tvSelectState.getTag();
            changeSelectAllState(selectAll);
            changeSelect(selectAll, -1, selectConcatAdapter.getData().toArray(new ConcatShowBean[selectConcatAdapter.getData().size()]));
        } else if (id == R.id.btnSure) {
            // Disabled at once to stop a second submission. It is re-enabled on the failure,
            // empty-selection and dialog-dismiss paths, or the activity finishes.
            btnSure.setEnabled(false);
            switch (mSelectType) {
                case TYPE_CREATE_GROUP_NORMAL: //建群
                    buttonOnClickCreateGroup();
                    break;
                case TYPE_OPERATE_GROUP://加群 踢人
                    if (mOperateGroupBean != null) {
                        // A private chat being turned into a group goes through group creation
                        // rather than adding people to an existing group.
                        if (mOperateGroupBean.getType() == OperateGroupBean.TYPE_PRIVATE_CREATE_GROUP) {
                            buttonOnClickCreateGroup();
                        } else {
                            buttonOnClickGroupAddPerson();
                        }
                    }
                    break;
                case TYPE_FORWARD_MESSAGE:
                    buttonOnClickForwardMessage();
                    break;
            }
        } else if (id == R.id.tvSelectNumber) {
            // Builds the list for ShowSelectConcatActivity with departments first and then people.
            // HashMap order within each group is unspecified.
            List<ConcatShowBean> concatShowBeans = new ArrayList<>();
            for (String keyID : mSelectDepartmentMap.keySet()) {
                concatShowBeans.add(mSelectDepartmentMap.get(keyID));
            }

            for (String keyID : mSelectPersonMap.keySet()) {
                concatShowBeans.add(mSelectPersonMap.get(keyID));
            }
            ShowSelectConcatActivity.startActivity(this, concatShowBeans);
        }
    }

    /**
     * 改变全选按钮状态
     *
     * @param selectAll
     */
    private void changeSelectAllState(boolean selectAll) {
        // Keeps the tag and the icon text in step. onClick reads the tag to decide the next state.
        tvSelectState.setTag(selectAll);
        if (selectAll) {
            tvSelectState.setText(R.string.icon_select_all);
        } else {
            tvSelectState.setText(R.string.icon_select_all_normal);
        }
    }


    /**
     * 选中一个
     *
     * @param selectState
     * @param position
     * @param concatShowBeans
     */
    private void changeSelect(boolean selectState, int position, ConcatShowBean... concatShowBeans) {
        for (int i = 0; i < concatShowBeans.length; i++) {

            switch (concatShowBeans[i].getItemType()) {
                case ConcatShowBean.TYPE_PERSON: // 联系人

                    switch (mSelectType) {
                        case TYPE_CREATE_GROUP_NORMAL: // 选择人进行建群
                        case TYPE_FORWARD_MESSAGE://转发消息
                            if (selectState) {
                                mSelectPersonMap.put(concatShowBeans[i].getPersonBean().getUserId(), concatShowBeans[i]);
                            } else {
                                mSelectPersonMap.remove(concatShowBeans[i].getPersonBean().getUserId());
                            }
                            break;
                        case TYPE_OPERATE_GROUP:// 选择人进行加群
                            if (mOperateGroupBean != null) {
                                // Existing group members are skipped with continue. A select-all
                                // in operate mode therefore leaves them out, while the other rows
                                // are still processed.
                                if (mOperateGroupBean.getMemberArrayList().contains(concatShowBeans[i].getPersonBean().getUserId())) {
                                    continue;
                                }
                            }
                            if (selectState) {
                                mSelectPersonMap.put(concatShowBeans[i].getPersonBean().getUserId(), concatShowBeans[i]);
                            } else {
                                mSelectPersonMap.remove(concatShowBeans[i].getPersonBean().getUserId());
                            }
                            break;
                    }
                    break;
                case ConcatShowBean.TYPE_DEPARTMENT: // 部门
                    // Departments are toggled in every mode, keyed by son ID. Removing a key that
                    // is absent is a no-op.
                    if (selectState) {
                        mSelectDepartmentMap.put(concatShowBeans[i].getDepartmentBean().getSonId(), concatShowBeans[i]);
                    } else {
                        mSelectDepartmentMap.remove(concatShowBeans[i].getDepartmentBean().getSonId());
                    }
                    break;
            }

        }
        // The maps are handed back to the adapter after each change so row states follow them.
        selectConcatAdapter.setSelectPersonMap(mSelectPersonMap);
        selectConcatAdapter.setSelectDepartmentMap(mSelectDepartmentMap);
        if (position >= 0) {
            selectConcatAdapter.notifyItemChanged(position);
        } else {
            selectConcatAdapter.notifyDataSetChanged();
        }

        changeSelectShowView();
    }


    /**
     * Delivered on the main thread because it touches the adapter and views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventDeleteConcat(EventDeleteConcat eventDeleteConcat) {
        // Only acts when isDelete is set. IDs in the remove lists that are not selected are
        // ignored, and the full list is then refreshed.
        if (eventDeleteConcat.isDelete()) {
            for (int i = 0; i < eventDeleteConcat.getRemoveDepartmentList().size(); i++) {
                mSelectDepartmentMap.remove(eventDeleteConcat.getRemoveDepartmentList().get(i));
            }
            for (int i = 0; i < eventDeleteConcat.getRemovePersonList().size(); i++) {
                mSelectPersonMap.remove(eventDeleteConcat.getRemovePersonList().get(i));
            }
            selectConcatAdapter.setSelectPersonMap(mSelectPersonMap);
            selectConcatAdapter.setSelectDepartmentMap(mSelectDepartmentMap);
            selectConcatAdapter.notifyDataSetChanged();
            changeSelectShowView();
        }

    }


    /**
     * 改变显示
     */
    private void changeSelectShowView() {
        // Worked example: with 2 departments and 3 people selected, the text reads "已选择(5):2个部门",
        // the button reads "确定(5)" and the icon strip shows the 3 people. People are counted in
        // the total but shown only as icons, not named in the text.
        if ((mSelectPersonMap.size() + mSelectDepartmentMap.size()) > 0) {
            StringBuffer selectStatBuffer = new StringBuffer();
            selectStatBuffer.append("已选择(");
            selectStatBuffer.append(mSelectPersonMap.size() + mSelectDepartmentMap.size() + "):");
            if (mSelectDepartmentMap.size() > 0) {
                selectStatBuffer.append(mSelectDepartmentMap.size() + "个部门");
            }

            if (mSelectPersonMap.size() > 0) {
                List<ConcatPersonBean> personBeanList = new ArrayList<>();
                for (String keyID : mSelectPersonMap.keySet()) {
                    personBeanList.add(mSelectPersonMap.get(keyID).getPersonBean());
                }
                personIconAdapter.setList(personBeanList);
            } else {
                personIconAdapter.setList(new ArrayList<>());
            }
            // The button label carries the same total as the summary text.
            btnSure.setText("确定(" + (mSelectPersonMap.size() + mSelectDepartmentMap.size()) + ")");
            tvSelectNumber.setText(selectStatBuffer.toString());
            tvSelectNumber.setVisibility(View.VISIBLE);
        } else {
            // With nothing selected the summary hides, the button label loses its count and the
            // icon strip empties.
            tvSelectNumber.setVisibility(View.GONE);
            btnSure.setText("确定");
            personIconAdapter.setList(new ArrayList<>());
        }

    }


    /**
     * 获取部门成员
     *
     * @param sonID
     */
    private void getPersonList(String sonID) {
        // One request fetches the members of all departments named in the comma-joined son-ID
        // string. On success the result is sent by mode to group creation, adding to a group, or
        // the forward dialog.
        showLoading();
        ApiService.create(Api.class).getPersonList(sonID).enqueue(new CustomCallback<ApiResponse<List<ConcatPersonBean>>>() {
            @Override
            protected void onSuccess(ApiResponse<List<ConcatPersonBean>> data) {
                dismissLoading();
                switch (mSelectType) {
                    case TYPE_CREATE_GROUP_NORMAL: // 选择人进行建群
                        createGroup(data.getData());
                        break;
                    case TYPE_OPERATE_GROUP:// 选择人进行加群
                        if (mOperateGroupBean != null) {
                            if (mOperateGroupBean.getType() == OperateGroupBean.TYPE_PRIVATE_CREATE_GROUP) {
                                createGroup(data.getData());
                            } else {
                                groupAddPerson(data.getData());

                            }
                        }

                        break;
                    case TYPE_FORWARD_MESSAGE://转发消息
                        showForwardDialog(data.getData());
                        break;
                }
            }

            @Override
            protected void onError(String message) {
                // A failed lookup gives the confirm button back so the user can retry.
                super.onError(message);
                btnSure.setEnabled(true);
                dismissLoading();
            }
        });
    }


    /**
     * 确定按键被点击(建群)
     */
    private void buttonOnClickCreateGroup() {
        if (mSelectDepartmentMap.size() > 0) {  // 选中了部门
            // Joins the son IDs with a comma after each one, for example keys "12" and "34" give
            // "12,34," including the trailing comma. HashMap iteration decides the order.
            StringBuffer sonIDBuffer = new StringBuffer();
            for (String sonID : mSelectDepartmentMap.keySet()) {  // 拼装部门ID
                sonIDBuffer.append(mSelectDepartmentMap.get(sonID).getDepartmentBean().getSonId() + ",");
            }

            getPersonList(sonIDBuffer.toString());   // 再去获取部门通讯录

        } else {
            // With no department picked, only mSelectPersonMap supplies members.
            createGroup(null);
        }
    }

    /**
     * 确定按键被点击(加群或踢人)
     */
    private void buttonOnClickGroupAddPerson() {
        // Same department expansion as group creation. getPersonList then routes the result by
        // mode and group type.
        if (mSelectDepartmentMap.size() > 0) {  // 选中了部门
            StringBuffer sonIDBuffer = new StringBuffer();
            for (String sonID : mSelectDepartmentMap.keySet()) {  // 拼装部门ID
                sonIDBuffer.append(mSelectDepartmentMap.get(sonID).getDepartmentBean().getSonId() + ",");
            }

            getPersonList(sonIDBuffer.toString());   // 再去获取部门通讯录

        } else {
            // With no department picked, only the directly picked people are submitted.
            groupAddPerson(null);
        }
    }


    /**
     * 确定按键被点击(转发消息)
     */
    private void buttonOnClickForwardMessage() {
        // Same department expansion. In forward mode getPersonList passes the members to
        // showForwardDialog.
        if (mSelectDepartmentMap.size() > 0) {  // 选中了部门
            StringBuffer sonIDBuffer = new StringBuffer();
            for (String sonID : mSelectDepartmentMap.keySet()) {  // 拼装部门ID
                sonIDBuffer.append(mSelectDepartmentMap.get(sonID).getDepartmentBean().getSonId() + ",");
            }

            getPersonList(sonIDBuffer.toString());   // 再去获取部门通讯录
        } else {
            // With no department picked, the dialog is built only from the directly picked people.
            showForwardDialog(null);
        }
    }


    /**
     * 创建群聊
     *
     * @param organizationPerson
     */
    private void createGroup(List<ConcatPersonBean> organizationPerson) {

        // 开始创建群聊
        List<String> userIDList = new ArrayList<>();
        // The group name starts with the current user's nickname. The user's own ID is never put
        // into userIDList, so it doesn't count toward the member total.
        StringBuffer groupNameBuffer = new StringBuffer();
        groupNameBuffer.append(UserHelper.getUserInfo().getNickname());
        groupNameBuffer.append("、");

        // 组群需要添加群主，也就是自己，如果外部传过来有添加成员  也添加群成员  也就是群主为自己，额外添加成员
        if (mOperateGroupBean != null && mOperateGroupBean.getType() == OperateGroupBean.TYPE_PRIVATE_CREATE_GROUP) {
            // When a private chat becomes a group, the other party is added first, so a department
            // member or pick with the same ID is then skipped as a duplicate.
            userIDList.add(mOperateGroupBean.getUserID());
            groupNameBuffer.append(mOperateGroupBean.getNikeName());
            groupNameBuffer.append("、");
        }

        if (organizationPerson != null && organizationPerson.size() > 0) {
            for (int i = 0; i < organizationPerson.size(); i++) {
                // 跳过自己和重复的人
                if (userIDList.contains(organizationPerson.get(i).getUserId()) || organizationPerson.get(i).getUserId().equals(UserHelper.getUserInfo().getId())) {
                    continue;
                }
                userIDList.add(organizationPerson.get(i).getUserId());
                groupNameBuffer.append(organizationPerson.get(i).getNickname());
                groupNameBuffer.append("、");
            }
        }

        // 再合并上面已经手动选择的联系人
        for (String personID : mSelectPersonMap.keySet()) {
            // Direct picks are merged after department members. The map key equals the bean's user
            // ID, so the duplicate check and the added ID match.
            if (userIDList.contains(personID) || personID.equals(UserHelper.getUserInfo().getId())) {
                continue;
            }
            userIDList.add(mSelectPersonMap.get(personID).getPersonBean().getUserId());
            groupNameBuffer.append(mSelectPersonMap.get(personID).getPersonBean().getNickname());
            groupNameBuffer.append("、");
        }
        // Stops when nothing was chosen, and lets the confirm button be used again.
        if (userIDList.size() == 0) {   // 无成员
            btnSure.setEnabled(true);
            return;
        }

        // 一个人就是跳转他的单聊页面
        if (mSelectType == TYPE_CREATE_GROUP_NORMAL && userIDList.size() == 1) {

            String chatID = "";
            String chatName = "";
            if (mSelectPersonMap.get(userIDList.get(0)) != null) {
                ConcatShowBean concatShowBean = mSelectPersonMap.get(userIDList.get(0));
                chatID = concatShowBean.getPersonBean().getUserId();
                chatName = concatShowBean.getPersonBean().getNickname();
            }
            if (organizationPerson != null && organizationPerson.size() == 1) {
                chatID = organizationPerson.get(0).getUserId();
                chatName = organizationPerson.get(0).getNickname();
            }


            Bundle bundle = new Bundle();
            bundle.putInt("chatType", V2TIMConversation.V2TIM_C2C);
            bundle.putString("chatId", chatID);
            bundle.putString("chatName", chatName);
            bundle.putBoolean("isRNJump", true);
            // The bundle keys are read by the one-to-one chat page. This activity closes once that
            // page is started.
            TUICore.startActivity("TUIC2CChatActivity", bundle);
            finish();
            return;
        }

        // 群最多显示10个字符
        String groupName = "";
        // Example: "Ann、Bob、Carol、" is 14 characters and is cut to the first 10, "Ann、Bob、Car". If
        // the cut ends on "、", as with "Ann、Bobby、", the next step trims it to "Ann、Bobby".
        if (groupNameBuffer.length() > 10) {
            groupName = groupNameBuffer.substring(0, 10);
        } else {
            groupName = groupNameBuffer.toString();
        }

        // 去除结尾字符
        if (!groupName.isEmpty()) {
            if (groupName.lastIndexOf("、") == groupName.length() - 1) {
                groupName = groupName.substring(0, groupName.length() - 1);
            }
        }


        showLoading();
        // The member IDs, the group type string and the name are handed to the IM SDK. The loading
        // view stays up until one of the callbacks runs.
        TUIUtils.createGroup(userIDList, "Work", groupName, new V2TIMValueCallback<String>() {
            @Override
            public void onSuccess(String groupID) {
                dismissLoading();
                ToastUtil.toastShortMessage("创建成功");
                // The activity finishes first. The 200 ms pause comes before the creation notice
                // is built and sent to the new group.
                finish();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The notice is a custom message serialised to JSON with businessID
                // "group_create", the login user as operator and the text "发起了群聊", sent as a group
                // tips message.
                Gson gson = new Gson();
                MessageCustom messageCustom = new MessageCustom();
                messageCustom.version = TUIChatConstants.version;
                messageCustom.businessID = "group_create";
                messageCustom.opUser = TUILogin.getLoginUser();
                messageCustom.content = "发起了群聊";
                String customData = gson.toJson(messageCustom);
                TUIUtils.sendGroupTipsMessage(groupID, customData, new V2TIMSendCallback<V2TIMMessage>() {
                    @Override
                    public void onError(int code, String desc) {

                    }

                    @Override
                    public void onSuccess(V2TIMMessage v2TIMMessage) {
                        // Once the notice is delivered, the new group's ID is passed to
                        // TUIUtils.firstInGroup as a one-element list.
                        List<String> chatIds = new ArrayList<>();
                        chatIds.add(groupID);
                        TUIUtils.firstInGroup(chatIds);
                    }

                    @Override
                    public void onProgress(int progress) {

                    }
                });


            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // On creation failure the loading view is hidden and the confirm button is usable
                // again. No message is shown here.
                dismissLoading();
                btnSure.setEnabled(true);
            }
        });

    }

    /**
     * 加群或踢人
     *
     * @param data
     */
    private void groupAddPerson(List<ConcatPersonBean> data) {
        // 开始加群或踢人
        List<String> userIDList = new ArrayList<>();
        // Department members come first and direct picks follow, each added by user ID.
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                userIDList.add(data.get(i).getUserId());
            }
        }

        // 再合并上面已经手动选择的联系人
        for (String personID : mSelectPersonMap.keySet()) {
            userIDList.add(mSelectPersonMap.get(personID).getPersonBean().getUserId());
        }

        // Nothing is submitted for an empty selection, and the confirm button can be used again.
        if (userIDList.size() == 0) {   // 无成员
            btnSure.setEnabled(true);
            return;
        }
        showLoading();


        // The change is submitted as a broadcast with the group ID and the member IDs. The loading
        // view stays until the ACTION_GROUP_ADD_PERSON_SUCCESS or ERROR broadcast arrives in
        // onEventActionReceive.
        sendBroadcast(new Intent("ACTION_GROUP_ADD_PERSON_SUBMIT").putExtra("Event_Data",
                new OperateGroupBean(mOperateGroupBean.getGroupID(), userIDList))
        );

    }

    /**
     * 显示转发弹窗
     *
     * @param data
     */
    private void showForwardDialog(List<ConcatPersonBean> data) {
        // Each person becomes a ConversationInfo carrying name, ID and avatar, with department
        // members added before direct picks.
        List<ConversationInfo> selectList = new ArrayList<>();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                addFrowardShowData(selectList, data.get(i));
            }
        }

        // 选中的联系人
        for (String personID : mSelectPersonMap.keySet()) {
            addFrowardShowData(selectList, mSelectPersonMap.get(personID).getPersonBean());
        }

        // The dialog only opens when at least one person was resolved; the confirm button can be
        // used again after an empty result or once the dialog closes.
        if (selectList.size() > 0) {    //显示弹窗
            try {
                // The tips text and message ID both come from the launching intent. The message ID
                // is null when the two-argument forward launcher was used.
                ForwardConfirmDialog dialog = new ForwardConfirmDialog(SelectConcatActivity.this, selectList, getIntent().getStringExtra("DATA_FORWARD_TIPS"));
                dialog.setMessageID(getIntent().getStringExtra("MESSAGE_ID"));
                dialog.setOnDismissListener(d -> btnSure.setEnabled(true));
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            btnSure.setEnabled(true);
        }
    }

    /**
     * The icon list stays empty when the person has no avatar. The entry is appended only when
     * indexOf finds no equal entry under ConversationInfo's equality.
     */
    private void addFrowardShowData(List<ConversationInfo> selectList, ConcatPersonBean personBean) {
        ConversationInfo conversationInfo = new ConversationInfo();
        conversationInfo.setShowName(personBean.getNickname());
        conversationInfo.setId(personBean.getUserId());
        List<Object> icon = new ArrayList<>();
        if (personBean.getAvatar() != null && !personBean.getAvatar().isEmpty()) {
            icon.add(personBean.getAvatar());
        }
        conversationInfo.setIconUrlList(icon);
        if (selectList.indexOf(conversationInfo) < 0) {
            selectList.add(conversationInfo);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so no event reaches the activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onEventActionReceive(Context context, Intent intent) {
        super.onEventActionReceive(context, intent);
        // Handles the broadcasts named in initEventReceiver. Other actions fall through the switch
        // with no effect.
        switch (intent.getAction()) {
            case "ACTION_GROUP_ADD_PERSON_SUCCESS": // 加人成功
                // A successful add closes the picker. A failed one hides the loading view and
                // re-enables the confirm button for a retry.
                dismissLoading();
                finish();
                break;
            case "ACTION_GROUP_ADD_PERSON_ERROR":// 加人失败
                dismissLoading();
                btnSure.setEnabled(true);
                break;
            // The activity only closes on forward success here; a cancelled dialog gives the
            // confirm button back.
            case "ACTION_MESSAGE_FORWARD_SELECT_SUCCESS": // 消息转发成功
                finish();
                break;

        }
    }
}
