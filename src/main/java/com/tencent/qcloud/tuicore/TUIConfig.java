/*
 * Holds the application context for the UI components and builds per-type download folders under
 * the app's internal files directory.
 */
package com.tencent.qcloud.tuicore;

import android.content.Context;

import java.io.File;

/**
 * UI 组件的全局配置
 */
public class TUIConfig {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        // setAppContext must run before getAppContext or either folder getter is used; until then
        // those calls see null.
        appContext = context.getApplicationContext();
    }

    /**
     * 下载的图片所在目录，以 "/" 结尾
     */
    public static String getImageDownloadDir() {
        return dir("image");
    }

    /**
     * 下载的视频所在目录，以 "/" 结尾
     */
    public static String getVideoDownloadDir() {
        return dir("video");
    }

    private static String dir(String name) {
        File dir = new File(appContext.getFilesDir(), "tuikit/" + name);
        // The result of mkdirs is ignored, so an existing folder is simply reused.
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }
}
