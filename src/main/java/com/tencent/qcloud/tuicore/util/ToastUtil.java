/*
 * Shows toasts from any thread by posting Toast creation to the main thread through
 * BackgroundTasks, using the app context so no activity is needed.
 */
package com.tencent.qcloud.tuicore.util;

import android.widget.Toast;

import com.tencent.qcloud.tuicore.TUIConfig;

/**
 * 在主线程弹出提示
 */
public class ToastUtil {

    public static void toastShortMessage(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void toastLongMessage(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    private static void show(String message, int duration) {
        BackgroundTasks.getInstance().runOnUiThread(
                () -> Toast.makeText(TUIConfig.getAppContext(), message, duration).show());
    }
}
