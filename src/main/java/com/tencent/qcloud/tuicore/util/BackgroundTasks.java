/*
 * Runs work on the main thread through one Handler bound to the main looper, shared by every
 * caller via getInstance.
 */
package com.tencent.qcloud.tuicore.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程执行任务
 */
public class BackgroundTasks {

    private static final BackgroundTasks instance = new BackgroundTasks();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static BackgroundTasks getInstance() {
        return instance;
    }

    /**
     * Always posts, even when called on the main thread, so the task never runs inline and runs
     * after the current one returns.
     */
    public void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    public boolean postDelayed(Runnable runnable, long delay) {
        return handler.postDelayed(runnable, delay);
    }
}
