/*
 * Receives AppUpdater download events on the main thread; subclasses must handle progress and
 * completion, while start and failure only log under the AppUpdater tag unless overridden.
 */
package com.example.appupdate.callback;

import android.util.Log;

import java.io.File;

/**
 * 下载安装包的回调，都在主线程
 */
public abstract class AppUpdateCallback {

    private static final String TAG = "AppUpdater";

    /**
     * 开始下载
     */
    public void onStart(String url) {
        Log.i(TAG, "download " + url);
    }

    /**
     * 下载进度：百分比、总字节数、百分比是否较上次有变化
     */
    public abstract void onProgress(int progress, int total, boolean isChange);

    /**
     * 下载完成
     */
    public abstract void onFinish(File file);

    /**
     * 下载失败
     */
    public void onError(Exception e) {
        Log.w(TAG, "download failed", e);
    }
}
