/*
 * onCreate sets up the toolbar and list, then requests attendanceCountDetails once. The response
 * replaces the adapter's contents, and a row click reads the user id from the adapter item at the
 * tapped position.
 */
package com.velvitra.oa.pages.concat;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.velvitra.oa.R;
import com.velvitra.oa.bean.AttendancePeopleBean;
import com.velvitra.oa.net.Api;
import com.velvitra.oa.pages.RNActivity;
import com.velvitra.oa.pages.base.BaseActivity;
import com.velvitra.oa.pages.concat.adapter.AttendanceAdapter;
import com.tencent.qcloud.tuicore.net.ApiResponse;
import com.tencent.qcloud.tuicore.net.retorfit.ApiService;
import com.tencent.qcloud.tuicore.net.retorfit.CustomCallback;

import java.util.List;

/**
 * Lists employees currently on duty; tapping a row opens that user's page.
 */
public class AttendanceArrayActivity extends BaseActivity {
    private RecyclerView recyclerArchitecture;
    private AttendanceAdapter attendanceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_array);
        // Moves the toolbar below the status bar and switches the status bar to dark text and
        // icons.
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

        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("当前在勤员工");
        recyclerArchitecture = findViewById(R.id.recyclerArchitecture);
        // The adapter starts empty; rows appear only after the request returns.
        attendanceAdapter = new AttendanceAdapter();
        recyclerArchitecture.setLayoutManager(new LinearLayoutManager(this));
        recyclerArchitecture.setAdapter(attendanceAdapter);
        // The whole row responds: the adapter registers no child views for clicks.
        attendanceAdapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            // The user id from the tapped row's AttendancePeopleBean decides which user page
            // RNActivity opens.
            RNActivity.startActivity(this, attendanceAdapter.getItem(position).getUserId(), RNActivity.TYPE_TO_USER_PAGE);
        });
        getAttendanceCountDetails();
    }

    //获取当前在勤人员列表
    private void getAttendanceCountDetails() {
        ApiService.create(Api.class).attendanceCountDetails().enqueue(new CustomCallback<ApiResponse<List<AttendancePeopleBean>>>() {
            @Override
            protected void onSuccess(ApiResponse<List<AttendancePeopleBean>> response) {
                // setList replaces whatever the adapter held with the returned list; only the
                // success case is handled here.
                attendanceAdapter.setList(response.getData());
            }
        });
    }
}
