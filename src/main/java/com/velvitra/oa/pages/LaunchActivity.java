/*
 * Runs the app's launch screen and decides where the user goes first. On a first open it shows a
 * swipeable three-page guide, and a tap on a child view of any page goes to login. Otherwise the
 * flow runs IM login (auto-login users only) or a 1.5 second wait, then a version check, then
 * either the update screen or a server launch image with a countdown, ending in jumpPage. A token
 * refresh runs alongside that chain, and EventBus events can resume the chain after the update
 * screen or end it when login expires.
 */
package com.velvitra.oa.pages;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.gyf.immersionbar.ImmersionBar;
import com.velvitra.oa.MainApplication;
import com.velvitra.oa.R;
import com.velvitra.oa.bean.GuideBean;
import com.velvitra.oa.bean.LaunchImageBean;
import com.velvitra.oa.bean.VersionBean;
import com.velvitra.oa.event.EventNextUpdate;
import com.velvitra.oa.net.Api;
import com.velvitra.oa.pages.base.BaseActivity;
import com.velvitra.oa.tencent.bean.OfflineMessageBean;
import com.velvitra.oa.tencent.bean.UserInfo;
import com.velvitra.oa.tencent.thirdpush.OfflineMessageDispatcher;
import com.velvitra.oa.tencent.utils.TUIUtils;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.qcloud.tuicore.event.EventLoginExpired;
import com.tencent.qcloud.tuicore.net.ApiResponse;
import com.tencent.qcloud.tuicore.net.UserHelper;
import com.tencent.qcloud.tuicore.net.UserInfoBean;
import com.tencent.qcloud.tuicore.net.retorfit.ApiService;
import com.tencent.qcloud.tuicore.net.retorfit.CustomCallback;
import com.tencent.qcloud.tuicore.util.BackgroundTasks;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LaunchActivity extends BaseActivity implements DefaultHardwareBackBtnHandler {

    // 欢迎页停留时间
    private static final int SPLASH_TIME = 1500;
    private static final String TAG = LaunchActivity.class.getSimpleName();
    /**
     * Set to null when IM login fails, so a later jumpPage sends the user to LoginActivity.
     */
    private UserInfo mLoginUserInfo;
    private ImageView ivThumb;
    private TextView tvDownTime;
    /**
     * Created lazily by startCountDownTimer, then cancelled and cleared in onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * Index of the guide page last shown, starting at 0 for the first page. The dot bar lights
     * every dot up to and including this index.
     */
    private int lastShowPosition;

    /**
     * Set on the first getVersion call and never reset, so the version request runs at most once
     * per activity instance.
     */
    private boolean isGetVersion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        // Registration here pairs with the unregister in onDestroy. While registered,
        // EventNextUpdate and EventLoginExpired reach this screen.
        EventBus.getDefault().register(this);
        ivThumb = findViewById(R.id.ivThumb);
        tvDownTime = findViewById(R.id.tvDownTime);
        tvDownTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping jumps at once and cancels the countdown, so its onFinish does not
                // call jumpPage again.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                jumpPage();
                tvDownTime.setVisibility(View.GONE);
            }
        });
        ImmersionBar.with(this).init();
        mLoginUserInfo = UserInfo.getInstance();
        // Only the non-guide path refreshes the token. After the guide, login is left entirely to
        // LoginActivity.
        if (TUIUtils.isFirstOpen()) {
            showGuideView();
        } else {
            handleData();
            refreshToken();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        onBackPressed();
    }

    private void handleData() {
        // Both branches end in getVersion: the first after a fixed delay, the auto-login branch
        // only after IM login succeeds.
        if (mLoginUserInfo == null || !mLoginUserInfo.isAutoLogin()) {
            // 如果不是自动登录的，则延时1.5秒
            BackgroundTasks.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getVersion();
                }
            }, SPLASH_TIME);
        } else {
            loginTencentIM();
        }
    }

    private void showGuideView() {
        RecyclerView recyclerGuide = findViewById(R.id.recyclerGuide);
        LinearLayout lvPointGroup = findViewById(R.id.lvPointGroup);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerGuide.setLayoutManager(layoutManager);
        // Snapping stops every swipe on a whole page, so the first visible position at rest is the
        // page being shown.
        PagerSnapHelper helper = new PagerSnapHelper();
        helper.attachToRecyclerView(recyclerGuide);
        List<GuideBean> list = new ArrayList<>();
        list.add(new GuideBean("畅聊起来", R.mipmap.ic_guide_1, "界面更简洁，支持更多消息类型，聊天中可以合并转发消息了"));
        list.add(new GuideBean("趣味表情", R.mipmap.ic_guide_2, "表情包焕然一新，更加有趣，新增表情搜索、自定义表情功能\n斗图斗不停～\n"));
        list.add(new GuideBean("通知公告", R.mipmap.ic_guide_3, "简洁明了，分类更明确，让你不错过任何一条工作消息"));
        GuideAdapter guideAdapter = new GuideAdapter();
        recyclerGuide.setAdapter(guideAdapter);
        guideAdapter.setList(list);
        recyclerGuide.setVisibility(View.VISIBLE);
        lvPointGroup.setVisibility(View.VISIBLE);

        // Ends the guide for good: the flag is stored before LoginActivity opens, so the next
        // launch skips the guide.
        guideAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                TUIUtils.setFirstOpen(false);
                Intent intent = new Intent(LaunchActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        recyclerGuide.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking strips the pointer index bits. Returning true for a second finger going
                // down consumes that event, while all other events return false and keep normal
                // scrolling.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        return true;
                }
                return false;
            }
        });

        recyclerGuide.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Example: after a swipe to the second page, position 1 gives dots 0 and 1 the
                    // selected background and dot 2 the normal one, so the dots fill up
                    // cumulatively. The loop only runs when the page actually changed.
                    int position = ((LinearLayoutManager) recyclerGuide.getLayoutManager()).findFirstVisibleItemPosition();
                    if (lastShowPosition != position) {
                        lastShowPosition = position;
                        for (int i = 0; i < lvPointGroup.getChildCount(); i++) {
                            lvPointGroup.getChildAt(i).setBackgroundResource(i > lastShowPosition ? R.drawable.shape_guide_point_normal_bg : R.drawable.shape_guide_point_select_bg);
                        }
                    }
                }
            }
        });
    }

    private void loginTencentIM() {
        // Uses the user id and signature stored from an earlier login. Only auto-login users reach
        // this call.
        TUIUtils.login(mLoginUserInfo.getUserId(), mLoginUserInfo.getUserSig(), new V2TIMCallback() {
            @Override
            public void onSuccess() {
                // Taps on a third-party offline push start this screen with the push in its
                // intent. That case is routed after login and skips the version check and launch
                // image.
                OfflineMessageBean offlineMessageBean = OfflineMessageDispatcher.parseOfflineMessage(getIntent());
                if (offlineMessageBean != null) {
                    // 针对三方离线推送的点击行为，需要在 IM 登录之后调用 OfflineMessageDispatcher.redirect 对跳转进行分发
                    OfflineMessageDispatcher.redirect(offlineMessageBean);
                    LaunchActivity.this.finish();
                    return;
                }
                getVersion();
            }

            @Override
            public void onError(int code, String desc) {
                Log.e("zzzz", "zzzzzzzzzz  登录失败+    " + desc + "    ");
                UserInfo.getInstance().setToken("");
                UserInfo.getInstance().setAutoLogin(false);
                UserHelper.clear();
                mLoginUserInfo = null;
                LaunchActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        jumpPage();
                    }
                });
            }
        });
    }

    /**
     * Reached from the skip button, the end of the countdown, a launch image request that fails or
     * returns no data, and an IM login failure. It always finishes this screen after starting the
     * next one.
     */
    private void jumpPage() {
        if (mLoginUserInfo != null && mLoginUserInfo.isAutoLogin()) {
            startActivity(new Intent(LaunchActivity.this, HomePageActivity.class));
        } else {
            startActivity(new Intent(LaunchActivity.this, LoginActivity.class));
        }
        finish();
    }

    /**
     * Time is in seconds and is turned into milliseconds. Once a timer exists, later calls restart
     * that same timer and ignore the new time.
     */
    private void startCountDownTimer(long time) {
        if (countDownTimer == null) {
            // 创建一个每隔一秒触发一次的CountDownTimer实例
            countDownTimer = new CountDownTimer(time * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // 每秒执行的操作，millisUntilFinished是剩余的毫秒数
                    long secondsRemaining = millisUntilFinished / 1000;
                    // The remaining milliseconds fall just below whole seconds, so the +1 rounds
                    // up. Example: with time 3, ticks near 2990, 1990 and 990 ms show "3S", "2S"
                    // and "1S".
                    tvDownTime.setText((secondsRemaining + 1) + "S");
                    if (tvDownTime.getVisibility() == View.GONE) {
                        tvDownTime.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFinish() {
                    // 倒计时结束时执行的操作
                    jumpPage();
                    tvDownTime.setVisibility(View.GONE);
                }
            };
        }
        countDownTimer.start();
    }

    /**
     * Last network step before leaving. It is reached after the version check or after an
     * EventNextUpdate.
     */
    private void getLaunchImage() {
        ApiService.create(Api.class)
                .getLaunchImage()
                .enqueue(new CustomCallback<ApiResponse<LaunchImageBean>>() {
                    @Override
                    protected void onSuccess(ApiResponse<LaunchImageBean> apiResponse) {
                        // No launch image is set: go on as when the request fails.
                        if (apiResponse.getData() == null) {
                            jumpPage();
                            return;
                        }
                        try {
                            Glide.with(LaunchActivity.this).load(apiResponse.getData().getStart_page_image_url()).into(ivThumb);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The countdown starts even if Glide throws.
                        startCountDownTimer(apiResponse.getData().getStart_page_time());
                    }

                    @Override
                    protected void onError(String errorMessage) {
                        jumpPage();
                    }
                });
    }

    private void refreshToken() {
        // Does nothing without a stored non-empty token or with auto-login off. A 401 below turns
        // auto-login off, so later retries stop here too.
        if (UserHelper.getLoginToken() == null || UserHelper.getLoginToken().isEmpty() || mLoginUserInfo == null || !mLoginUserInfo.isAutoLogin()) {
            return;
        }
        // Sends type 0, the device's unique id and device type 1. On success the returned user
        // data and its new token replace the stored ones.
        ApiService.create(Api.class).refreshToken(Api.toRequestBody("type", 0, "deviceId", DeviceUtils.getUniqueDeviceId(), "deviceType", 1)).enqueue(
                new CustomCallback<ApiResponse<UserInfoBean>>() {
                    @Override
                    protected void onSuccess(ApiResponse<UserInfoBean> response) {
                        UserHelper.setUserInfo(response.getData());
                        UserHelper.setLoginToken(response.getData().getToken());
                    }

                    @Override
                    protected void onError(String errorMessage, int code) {
                        super.onError(errorMessage, code);
                        // A 401 means the session is gone, so local login state is cleared and no
                        // retry follows. Any other failure retries every 3 seconds while this
                        // screen is open.
                        if (code == 401) {
                            UserInfo.getInstance().setToken("");
                            UserInfo.getInstance().setAutoLogin(false);
                            UserHelper.clear();
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Stops the retry loop once this screen is finishing, for
                                    // example after jumpPage.
                                    if (!isFinishing()) {
                                        refreshToken();
                                    }
                                }
                            }, 3 * 1000);
                        }
                    }
                });
    }

    private void getVersion() {
        if (isGetVersion) {
            return;
        }
        isGetVersion = true;
        // Sends "4" together with the installed version name, and the server decides whether this
        // build is current.
        ApiService.create(Api.class).getVersion("4", AppUtils.getAppVersionName())
                .enqueue(new CustomCallback<ApiResponse<VersionBean>>() {
                    @Override
                    protected void onSuccess(ApiResponse<VersionBean> response) {

                        VersionBean versionBean = response.getData();
                        // The update screen opens only when the server says this build is not
                        // current. Update type 1 is forced on the bean before it is handed over.
                        // Any other result goes straight to the launch image.
                        if (versionBean != null && versionBean.getVersionInfo() != null && !versionBean.getIsCurrent()) {
                            versionBean.getVersionInfo().setUpdateType(1);
                            VersionActivity.startActivity(LaunchActivity.this, versionBean);
                        } else {
                            getLaunchImage();
                        }
                    }

                    @Override
                    protected void onError(String errorMessage) {
                        getLaunchImage();
                    }
                });
    }

    /**
     * Continues the chain after the update screen, just as if no update were needed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventNextUpdate(EventNextUpdate eventNextUpdate) {
        getLaunchImage();
    }

    /**
     * Shows a toast, logs out through the application and closes this screen without starting
     * another one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventLoginExpired(EventLoginExpired eventLoginExpired) {
        ToastUtil.toastShortMessage("登录过期,请重新登录");
        MainApplication.instance().logout();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancelling here keeps a running countdown from calling jumpPage after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
