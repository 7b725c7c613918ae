/*
 * Shows an app update prompt as a centered, dialog-like activity, taking its details from a
 * VersionBean passed in the intent. The update button requests storage, install and notification
 * permissions and then downloads the APK, hiding the buttons and showing progress while it runs.
 * On finish the file is kept and the button is relabelled 立即安装, so the next tap installs that file
 * through a FileProvider authority. On error the buttons come back labelled 立即更新. The back key is
 * ignored, and update type 1 shows the 下次在更新 option, which finishes and posts EventNextUpdate on
 * the default EventBus.
 */
package com.velvitra.oa.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.appupdate.AppUpdater;
import com.example.appupdate.callback.AppUpdateCallback;
import com.example.appupdate.util.AppUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.velvitra.oa.R;
import com.velvitra.oa.bean.VersionBean;
import com.velvitra.oa.event.EventNextUpdate;
import com.tencent.qcloud.tuicore.util.ScreenUtil;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 版本更新
 */
public class VersionActivity extends AppCompatActivity {

    /**
     * The VersionBean goes in as a Serializable extra under "Event_Data", which onCreate reads
     * back.
     */
    public static void startActivity(Context context, VersionBean versionBean) {
        Intent mIntent = new Intent(context, VersionActivity.class);
        mIntent.putExtra("Event_Data", versionBean);
        context.startActivity(mIntent);
    }

    private TextView tvVersionInfo, progressText;
    private ProgressBar progressBar;
    private LinearLayout lvButtonGroup;
    private TextView tvReplace;
    private VersionBean versionBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zoom-in enter animation; finish below sets the matching zoom-out exit.
        overridePendingTransition(R.anim.android_anim_zoom_max, 0);
        setContentView(R.layout.activity_version);

        versionBean = (VersionBean) getIntent().getSerializableExtra("Event_Data");
        tvVersionInfo = findViewById(R.id.tvVersionInfo);
        progressBar = findViewById(R.id.progressBar);
        progressText = findViewById(R.id.progressText);
        lvButtonGroup = findViewById(R.id.lvButtonGroup);
        tvReplace = findViewById(R.id.tvReplace);

        // 版本信息
        if (versionBean != null && versionBean.getVersionInfo() != null) {
            // Only update type 1 reveals the skip option and its divider; for other types this
            // code leaves them as laid out.
            if (versionBean.getVersionInfo().getUpdateType() == 1) {
                // 显示下次在更新
                findViewById(R.id.tvNext).setVisibility(View.VISIBLE);
                findViewById(R.id.viewLine).setVisibility(View.VISIBLE);
            }

            // 显示版本信息内容
            tvVersionInfo.setText(versionBean.getVersionInfo().getVersionContent());
        }

        // 下次在更新
        findViewById(R.id.tvNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                EventBus.getDefault().post(new EventNextUpdate());
            }
        });

        // 立即更新
        tvReplace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断是安装还是更新
                if (tvReplace.getText().equals("立即安装") && mUpdateApkFile != null) {
                    // The authority is the package name plus ".fileProvider", which has to match
                    // the FileProvider declared for the app.
                    AppUtils.INSTANCE.installApk(VersionActivity.this, mUpdateApkFile, getPackageName() + ".fileProvider");
                } else {
                    // 判断权限
                    judgePermissions();
                }
            }
        });
    }

    // ///////////////////////////安装流程//////////////////////////

    private File mUpdateApkFile = null;

    /**
     * 判断权限
     */
    private void judgePermissions() {
        // All four permissions are requested together; the download starts only when every one is
        // granted (all is true), and a partial grant only shows a toast.
        XXPermissions.with(this)
                .permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.REQUEST_INSTALL_PACKAGES", "android.permission.NOTIFICATION_SERVICE")
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            // 如果所有权限都授予，执行下载安装包并且安装操作
                            appUpdate();
                        } else {
                            ToastUtil.toastShortMessage("版本更新需要打开手机存储权限和安装未知应用权限");
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        ToastUtil.toastShortMessage("版本更新需要打开手机存储权限和安装未知应用权限");
                        // On a permanent denial the app's system permission settings page is
                        // opened so the user can grant the permissions there.
                        if (never) {
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(VersionActivity.this, permissions);
                        }
                    }
                });
    }

    /**
     * 版本升级操作
     */
    private void appUpdate() {
        // The URL is the files host plus a fixed path, with the current time as a query value, so
        // each request gets a distinct URL. The file name is the app name plus the version number.
        // The library neither notifies nor installs by itself, so installing waits for the tap on
        // 立即安装.
        ToastUtil.toastShortMessage("已开始下载,下载完毕请执行安装");
        new AppUpdater.Builder()
                .serUrl(getString(R.string.files_host) + "app/oa-release.apk?time=" + System.currentTimeMillis())
                .setFilename(getString(R.string.app_name) + versionBean.getVersionInfo().getVersionNum() + ".apk")
                .setShowNotification(false)
                .setInstallApk(false)
                .build(this)
                .setUpdateCallback(new AppUpdateCallback() {
                    @Override
                    public void onStart(String url) {
                        super.onStart(url);
                        // While downloading, the buttons are hidden so neither a second download
                        // nor the skip option can be started, and the progress views are shown.
                        if (lvButtonGroup != null && lvButtonGroup.getVisibility() == View.VISIBLE) {
                            lvButtonGroup.setVisibility(View.GONE);
                        }
                        if (progressBar != null && progressText != null) {
                            if (progressBar.getVisibility() == View.GONE) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            if (progressText.getVisibility() == View.GONE) {
                                progressText.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onProgress(int progress, int total, boolean isChange) {
                        if (progressBar != null && progressText != null) {
                            // progress is used directly as a percent for both the bar and the
                            // text, for example 42 gives 已下载42%.
                            progressBar.setProgress(progress);
                            progressText.setText("已下载" + progress + "%");
                        }
                    }

                    @Override
                    public void onFinish(File file) {
                        // Keeping the file here is what makes the button's next tap install
                        // instead of downloading again.
                        mUpdateApkFile = file;
                        // The buttons come back only if they were hidden, and the progress views
                        // are reset to 0 so a later download starts from an empty bar.
                        if (lvButtonGroup != null && lvButtonGroup.getVisibility() == View.GONE) {
                            tvReplace.setText("立即安装");
                            lvButtonGroup.setVisibility(View.VISIBLE);
                        }
                        if (progressBar != null && progressText != null) {
                            progressBar.setVisibility(View.GONE);
                            progressText.setVisibility(View.GONE);
                            progressBar.setProgress(0);
                            progressText.setText("已下载0%");
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                        if (lvButtonGroup != null && lvButtonGroup.getVisibility() == View.GONE) {
                            // The label goes back to 立即更新, so the next tap requests permissions
                            // and downloads again.
                            tvReplace.setText("立即更新");
                            lvButtonGroup.setVisibility(View.VISIBLE);
                        }
                        if (progressBar != null && progressText != null) {
                            progressBar.setVisibility(View.GONE);
                            progressText.setVisibility(View.GONE);
                            progressBar.setProgress(0);
                            progressText.setText("已下载0%");
                        }
                    }
                })
                .start();
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 弹框建议布局样式
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // 宽度为屏幕的八成，高度自适应
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Removes the decor padding so the content fills the width set below.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        // Integer math divides first: a 1080 px screen gives 1080 / 10 = 108, times 8 = 864 px,
        // and a 1085 px screen also gives 864 because the remainder is dropped.
        attributes.width = ScreenUtil.getScreenWidth(this) / 10 * 8;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attributes);
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish, so every close, including the skip option, zooms out.
        overridePendingTransition(0, R.anim.android_anim_zoom_min);
    }

}
