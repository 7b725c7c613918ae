/*
 * Sets up the app's native services and the React Native host, and exposes logout to the rest of
 * the app through the static instance. onCreate stores the instance, then initializes MMKV
 * storage, the TUI app context, the chat, search and group services, Retrofit, and last the IM SDK
 * with the app ID. The host loads the "index" JS module, registers only OpenNativePackage, and has
 * developer support turned off. logout clears the local login state, signs out of the IM SDK and
 * restarts at the login page.
 */
package com.velvitra.oa;

import android.app.Application;
import android.content.Intent;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.mmkv.MMKV;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.net.UserHelper;
import com.tencent.qcloud.tuicore.net.retorfit.RetrofitManager;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuigroup.TUIGroupService;
import com.tencent.qcloud.tuikit.tuisearch.TUISearchService;
import com.velvitra.oa.event.OpenNativePackage;
import com.velvitra.oa.pages.LoginActivity;
import com.velvitra.oa.tencent.bean.UserInfo;

import java.util.Collections;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    // 聊天服务的应用 ID
    private static final int SDK_APP_ID = 1400000001;
    /**
     * Set in onCreate, so it is null until the Application has been created.
     */
    private static MainApplication instance;

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // With developer support off, the host uses the bundled JS rather than a development
            // server.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Collections.singletonList(new OpenNativePackage());
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }
    };

    public static MainApplication instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so that code run during the later init steps can already call instance().
        instance = this;
        MMKV.initialize(this);
        TUIConfig.setAppContext(this);
        TUIChatService.init();
        TUISearchService.init();
        TUIGroupService.init();
        RetrofitManager.init(this);
        V2TIMManager.getInstance().initSDK(this, SDK_APP_ID, new V2TIMSDKConfig());
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    /**
     * 退出登录：清除登录信息，退出聊天，在新任务中打开登录页
     */
    public void logout() {
        // Local login data is cleared before the IM logout starts. The login page then opens
        // without waiting for the IM result, because both callbacks are empty.
        UserHelper.clear();
        UserInfo.getInstance().setToken("");
        UserInfo.getInstance().setAutoLogin(false);
        V2TIMManager.getInstance().logout(new V2TIMCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK is needed to start an activity from an Application context. CLEAR_TASK removes
        // every existing activity, including the home page, so pressing back on the login page
        // cannot return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
