/*
 * Routes page launches between components by name. registerActivity fills a static map, and
 * startActivity looks up the class and starts it with the application context from TUIConfig.
 * TUIConfig.setAppContext must therefore have been called first.
 */
package com.tencent.qcloud.tuicore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 组件之间的页面路由：各组件用名字登记自己的页面，其他组件按名字打开
 */
public class TUICore {
    private static final String TAG = "TUICore";

    private static final Map<String, Class<? extends Activity>> activityMap = new HashMap<>();

    public static void registerActivity(String name, Class<? extends Activity> activityClass) {
        // Registering the same name again replaces the earlier class.
        activityMap.put(name, activityClass);
    }

    /**
     * 打开登记为 name 的页面，bundle 作为 Intent 的附加参数；没有登记时只记录错误
     */
    public static void startActivity(String name, Bundle bundle) {
        Class<? extends Activity> activityClass = activityMap.get(name);
        if (activityClass == null) {
            Log.e(TAG, "startActivity: no activity registered as " + name);
            return;
        }
        Context context = TUIConfig.getAppContext();
        Intent intent = new Intent(context, activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // NEW_TASK is required because the launch uses the application context rather than an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
