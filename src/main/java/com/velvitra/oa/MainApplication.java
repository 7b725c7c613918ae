package com.velvitra.oa;

import android.app.Application;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.mmkv.MMKV;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.net.retorfit.RetrofitManager;

public class MainApplication extends Application {

    // 聊天服务的应用 ID
    private static final int SDK_APP_ID = 1400000001;
    private static MainApplication instance;

    public static MainApplication instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MMKV.initialize(this);
        TUIConfig.setAppContext(this);
        RetrofitManager.init(this);
        V2TIMManager.getInstance().initSDK(this, SDK_APP_ID, new V2TIMSDKConfig());
    }
}
