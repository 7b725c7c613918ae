/*
 * Writes error-level Android log lines, putting "TUISearch-" in front of every tag.
 */
package com.tencent.qcloud.tuikit.tuisearch.util;

import android.util.Log;

/**
 * 搜索组件的日志，标签前加 "TUISearch-"
 */
public class TUISearchLog {

    public static void e(String tag, String message) {
        Log.e("TUISearch-" + tag, message);
    }
}
