/*
 * Converts dp to px with the system display density, and reads the screen width from a context's
 * display metrics.
 */
package com.tencent.qcloud.tuicore.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * 屏幕尺寸与 dp、px 换算
 */
public class ScreenUtil {

    public static int dip2px(float dpValue) {
        // Adding 0.5 before truncating rounds the result: 10dp at density 2.75 is 27.5, giving 28.
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getPxByDp(float dp) {
        return dip2px(dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
