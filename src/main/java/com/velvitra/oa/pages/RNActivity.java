/*
 * Hosts the React Native component "oa" in a full-screen activity and tells it which page to open.
 * startActivity puts the target in static fields rather than in the Intent. getPageBundle turns
 * them into the launch options that MyReactDelegate hands to React. While open, it sets
 * TUIKitConstants.IS_SHOW_RN_ACTIVITY, which RNFragment reads to decide which of the two handles a
 * chat jump. It listens on EventBus to close itself or to open a one-to-one chat.
 */
package com.velvitra.oa.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.velvitra.oa.event.EventClosePage;
import com.velvitra.oa.event.EventEmitter;
import com.velvitra.oa.event.EventJumpChat;
import com.velvitra.oa.event.EventJumpPage;
import com.velvitra.oa.event.JumpPageBean;
import com.velvitra.oa.event.PageParamsBean;
import com.velvitra.oa.tencent.utils.TUIKitConstants;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.net.UserHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * RN化需要跳转的页面
 */
public class RNActivity extends ReactActivity implements DefaultHardwareBackBtnHandler {

    /**
     * 用户页面
     */
    public static final int TYPE_TO_USER_PAGE = 10000;
    /**
     * 通知页面
     */
    public static final int TYPE_TO_NOTIFICATION_PAGE = 20000;
    /**
     * 指派页面
     */
    public static final int TYPE_ASSIGNATION_PAGE = 30000;


    /**
     * JumpParam 非必需
     */
    private static String mJumpData;

    /**
     * Like mJumpData, this is set by startActivity and read when React asks for launch options. A
     * second startActivity before that read replaces the first one's values.
     */
    private static int mPageType;


    public static void startActivity(Context context, String jumpParam, int pageType) {
        Intent intent = new Intent(context, RNActivity.class);
        mJumpData = jumpParam;
        mPageType = pageType;
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the open animation; finish() does the same for the close.
        overridePendingTransition(0, 0);
        ImmersionBar.with(this).init();
        // Marks this activity as shown. RNFragment skips chat jumps while it is set, and rebuilds
        // its React view once it is visible again.
        TUIKitConstants.IS_SHOW_RN_ACTIVITY = true;
        EventBus.getDefault().register(this);
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new MyReactDelegate(this, getMainComponentName());
    }

    @Override
    protected String getMainComponentName() {
        return "oa";
    }


    /**
     * An inner class rather than a static one, so it can call getPageBundle on the enclosing
     * activity when React reads the launch options.
     */
    class MyReactDelegate extends ReactActivityDelegate {

        public MyReactDelegate(Activity activity, @Nullable String mainComponentName) {
            super(activity, mainComponentName);
        }

        @Override
        protected Bundle getLaunchOptions() {
            return getPageBundle();
        }
    }

    /**
     * Both values are JSON strings: "userInfo" is the saved user, and "params" is a JumpPageBean.
     * For TYPE_TO_USER_PAGE the bean has page "EmployeeInfo" and params.userId set to the jump
     * data. For notifications the jump data becomes the link; for assignation it becomes the page
     * name. Any other type sends an empty bean.
     */
    private Bundle getPageBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("userInfo", UserHelper.getUserInfoJsonString());
        JumpPageBean jumpPageBean = new JumpPageBean();
        PageParamsBean pageParamsBean = null;
        switch (mPageType) {
            case TYPE_TO_USER_PAGE:
                jumpPageBean.setPage("EmployeeInfo");
                pageParamsBean = new PageParamsBean();
                pageParamsBean.setUserId(mJumpData);
                break;
            case TYPE_TO_NOTIFICATION_PAGE:
                jumpPageBean.setLink(mJumpData);
                break;
            case TYPE_ASSIGNATION_PAGE:
                jumpPageBean.setPage(mJumpData);
                break;
            default:
                break;
        }
        if (pageParamsBean != null) {
            jumpPageBean.setParams(pageParamsBean);
        }
        bundle.putString("params", new Gson().toJson(jumpPageBean));
        return bundle;
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        EventEmitter.sendEvent("androidGoBack", "");
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventClosePage(EventClosePage eventClosePage) {
        finish();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventJumpPage(EventJumpPage eventJumpPage) {
        // Only "C2C_Chat_Page" is acted on. It opens a one-to-one chat (chatType 1) with the user
        // id and nickname from the event, posts EventJumpChat and closes this activity.
        switch (eventJumpPage.getJumpPageBean().getPage()) {
            case "C2C_Chat_Page":
                Bundle bundle = new Bundle();
                bundle.putInt("chatType", V2TIMConversation.V2TIM_C2C);
                bundle.putString("chatId", eventJumpPage.getJumpPageBean().getParams().getUserId());
                bundle.putString("chatName", eventJumpPage.getJumpPageBean().getParams().getNickName());
                bundle.putBoolean("isRNJump", true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TUICore.startActivity( "TUIC2CChatActivity",bundle);
                        EventBus.getDefault().post(new EventJumpChat());
                        finish();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so a destroyed activity gets no more events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
