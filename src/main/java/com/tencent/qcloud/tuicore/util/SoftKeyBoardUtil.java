/*
 * Estimates keyboard height as two fifths of the system display height, e.g. 2400 px gives 960.
 */
package com.tencent.qcloud.tuicore.util;

import android.content.res.Resources;

/**
 * 软键盘的高度，表情面板等输入面板与它同高
 */
public class SoftKeyBoardUtil {

    /**
     * 软键盘约占屏幕高度的五分之二
     */
    public static int getSoftKeyBoardHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels * 2 / 5;
    }
}
