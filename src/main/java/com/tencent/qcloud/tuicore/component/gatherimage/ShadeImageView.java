/*
 * ImageView that crops its content with CENTER_CROP and clips its drawing to a rounded-rectangle
 * outline whose corner radius comes from setRadius.
 */
package com.tencent.qcloud.tuicore.component.gatherimage;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * 圆角图片：按 setRadius 的半径裁剪，半径不小于宽高的一半时为圆形
 */
public class ShadeImageView extends ImageView {
    private int radius;

    public ShadeImageView(Context context) {
        super(context);
        init();
    }

    public ShadeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShadeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setScaleType(ScaleType.CENTER_CROP);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The corner is capped at half the shorter side. On a 100×60 view a radius of 40
                // becomes 30, which rounds the short ends fully. The default radius of 0 gives
                // square corners.
                int corner = Math.min(radius, Math.min(view.getWidth(), view.getHeight()) / 2);
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), corner);
            }
        });
        setClipToOutline(true);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        // invalidateOutline makes the provider run again, so the new radius applies without a new
        // layout.
        invalidateOutline();
    }
}
