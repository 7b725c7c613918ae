/*
 * Dialog whose only content is a 60 dp view with a BallPulseIndicator as its background, so the
 * drawable's bounds follow the view size. The animation starts in the dialog's onStart and ends in
 * its onStop.
 */
package com.tencent.qcloud.tuicore.view.avloading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.tencent.qcloud.tuicore.view.avloading.indicators.BallPulseIndicator;

/**
 * 加载中弹窗：显示跳动的三个圆点
 */
public class LoadingDialog extends Dialog {

    private final BallPulseIndicator indicator = new BallPulseIndicator();

    public LoadingDialog(Context context) {
        super(context);
        // 60 dp in pixels, e.g. 165 at density 2.75.
        int size = (int) (60 * context.getResources().getDisplayMetrics().density);
        View view = new View(context);
        view.setMinimumWidth(size);
        view.setMinimumHeight(size);
        view.setBackground(indicator);
        setContentView(view);
        // Touching outside does not dismiss; the back key can still cancel under Dialog's default.
        setCanceledOnTouchOutside(false);
        if (getWindow() != null) {
            // A transparent window background leaves only the animated dots visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        indicator.start();
    }

    @Override
    protected void onStop() {
        indicator.stop();
        super.onStop();
    }
}
