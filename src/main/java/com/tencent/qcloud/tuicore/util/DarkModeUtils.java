/*
 * Masks the night bits out of the context's uiMode; only UI_MODE_NIGHT_YES counts, so undefined or
 * "no" both give false.
 */
package com.tencent.qcloud.tuicore.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 系统是否处于深色模式
 */
public class DarkModeUtils {

    public static boolean isDarkMode(Context context) {
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }
}
