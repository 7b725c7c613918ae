/*
 * Lets the user browse the organisation one department at a time. A horizontal breadcrumb strip
 * runs across the top, and below it a list shows the current department's sub-departments followed
 * by its people. The department being viewed is held in mDepartmentID and mDepartmentName. The
 * intent extras set them first, and breadcrumb or sub-department taps overwrite them before
 * calling getPersonSelector, which reloads both lists for that id. Tapping a person opens their
 * user page instead, and the search button opens ConcatSearchActivity.
 */
package com.velvitra.oa.pages.concat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.gyf.immersionbar.ImmersionBar;
import com.velvitra.oa.R;
import com.velvitra.oa.bean.ConcatBean;
import com.velvitra.oa.bean.ConcatShowBean;
import com.velvitra.oa.net.Api;
import com.velvitra.oa.pages.RNActivity;
import com.velvitra.oa.pages.base.BaseActivity;
import com.velvitra.oa.pages.concat.adapter.ConcatAdapter;
import com.velvitra.oa.pages.concat.adapter.ConcatMenuAdapter;
import com.tencent.qcloud.tuicore.net.ApiResponse;
import com.tencent.qcloud.tuicore.net.retorfit.ApiService;
import com.tencent.qcloud.tuicore.net.retorfit.CustomCallback;

import java.util.ArrayList;
import java.util.List;

public class ConcatArrayActivity extends BaseActivity {
    private static final String DEPARTMENT_ID = "departmentID";
    private static final String DEPARTMENT_NAME = "departmentName";
    private RecyclerView recyclerContentMenu, recyclerConcat;
    private ConcatMenuAdapter concatMenuAdapter;
    private ConcatAdapter concatAdapter;
    private TextView tvToolbarTitle;

    /**
     * Callers supply the title and the department to open; onCreate reads both back from these
     * extras.
     */
    public static void startActivity(Context context, String departmentName, String departmentID) {
        Intent intent = new Intent(context, ConcatArrayActivity.class);
        intent.putExtra(DEPARTMENT_NAME, departmentName);
        intent.putExtra(DEPARTMENT_ID, departmentID);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concat_array);
        ImmersionBar.with(this)
                .titleBarMarginTop(findViewById(R.id.toolbar))
                .statusBarDarkFont(true)
                .init();

        findViewById(R.id.viewGoBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //搜索
        findViewById(R.id.fvSearchGroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ConcatArrayActivity.this, ConcatSearchActivity.class));
            }
        });

        mDepartmentID = getIntent().getStringExtra(DEPARTMENT_ID);
        mDepartmentName = getIntent().getStringExtra(DEPARTMENT_NAME);
        tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(mDepartmentName);
        recyclerContentMenu = findViewById(R.id.recyclerContentMenu);
        recyclerConcat = findViewById(R.id.recyclerConcat);
        concatMenuAdapter = new ConcatMenuAdapter();
        concatMenuManager = new LinearLayoutManager(this);
        // The horizontal layout makes the breadcrumbs a single scrolling row; the manager is kept
        // in a field so the response handler can scroll it.
        concatMenuManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerContentMenu.setLayoutManager(concatMenuManager);
        recyclerContentMenu.setAdapter(concatMenuAdapter);
        concatMenuAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int position) {
                // Tapping the breadcrumb already marked as selected does nothing, which avoids
                // reloading the department on screen; any other crumb jumps straight to that
                // level.
                if (!concatMenuAdapter.getItem(position).isSelect()) {
                    mDepartmentID = concatMenuAdapter.getItem(position).getDeptId();
                    mDepartmentName = concatMenuAdapter.getItem(position).getName();
                    tvToolbarTitle.setText(mDepartmentName);
                    getPersonSelector();
                }
            }
        });
        concatAdapter = new ConcatAdapter();
        recyclerConcat.setLayoutManager(new LinearLayoutManager(this));
        recyclerConcat.setAdapter(concatAdapter);
        concatAdapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            // Each row carries its type: a department row drills down using its getSonId as the
            // new current id, and a person row opens the user page.
            if (concatAdapter.getItem(position).getItemType() == ConcatShowBean.TYPE_DEPARTMENT) {
                mDepartmentID = concatAdapter.getItem(position).getDepartmentBean().getSonId();
                mDepartmentName = concatAdapter.getItem(position).getDepartmentBean().getName();
                tvToolbarTitle.setText(mDepartmentName);
                getPersonSelector();
            } else {
                RNActivity.startActivity(this, concatAdapter.getItem(position).getPersonBean().getUserId(), RNActivity.TYPE_TO_USER_PAGE);
            }
        });
        // Loads the department named by the launching intent.
        getPersonSelector();
    }

    private String mDepartmentID, mDepartmentName;//当前查看的部门的id和名称
    private LinearLayoutManager concatMenuManager;

    private void getPersonSelector() {
        // The dialog is dismissed in the onCompile override rather than in onSuccess.
        showLoading();
        ApiService.create(Api.class).personSelector(mDepartmentID).enqueue(new CustomCallback<ApiResponse<ConcatBean>>() {
            @Override
            protected void onCompile() {
                super.onCompile();
                dismissLoading();
            }

            @Override
            protected void onSuccess(ApiResponse<ConcatBean> response) {
                // Marks the crumb whose deptId equals the current department and remembers its
                // index. If several match, the last one wins; if none matches, nothing is selected
                // and the strip scrolls to 0. For breadcrumbs company, sales, east with east
                // current, index 2 is selected and scrolled to.
                int scrollPosition = 0;
                for (int i = 0; i < response.getData().getBreadcrumb().size(); i++) {
                    if (response.getData().getBreadcrumb().get(i).getDeptId().equals(mDepartmentID)) {
                        response.getData().getBreadcrumb().get(i).setSelect(true);
                        scrollPosition = i;
                    } else {
                        response.getData().getBreadcrumb().get(i).setSelect(false);
                    }
                }

                concatMenuAdapter.setList(response.getData().getBreadcrumb());
                // The scroll comes after setList so the position refers to the new items.
                concatMenuManager.scrollToPosition(scrollPosition);

                // Builds one flat list with all departments first and then all people, each
                // wrapped in a ConcatShowBean tagged with its type; 2 departments and 3 people
                // give rows 0-1 as departments and rows 2-4 as people.
                List<ConcatShowBean> showBeanList = new ArrayList<>();
                for (int i = 0; i < response.getData().getDepartment().size(); i++) {
                    ConcatShowBean concatShowBean = new ConcatShowBean();
                    concatShowBean.setType(ConcatShowBean.TYPE_DEPARTMENT);
                    concatShowBean.setDepartmentBean(response.getData().getDepartment().get(i));
                    showBeanList.add(concatShowBean);
                }
                for (int i = 0; i < response.getData().getPerson().size(); i++) {
                    ConcatShowBean concatShowBean = new ConcatShowBean();
                    concatShowBean.setType(ConcatShowBean.TYPE_PERSON);
                    concatShowBean.setPersonBean(response.getData().getPerson().get(i));
                    showBeanList.add(concatShowBean);
                }
                // Replaces the previous department's rows entirely.
                concatAdapter.setList(showBeanList);
            }
        });
    }
}
