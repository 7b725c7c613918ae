/*
 * Base Drawable for loading animations. Subclasses supply animators through onCreateAnimators and
 * draw with the shared paint. start attaches the listeners registered with addUpdateListener and
 * stop removes them. Animators are created on the first start and reused afterwards, and
 * postInvalidate lets listener code request a redraw of this drawable.
 */
package com.tencent.qcloud.tuicore.view.avloading;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 加载动画：子类画出图形并给出动画，动画更新时重绘
 */
public abstract class Indicator extends Drawable implements Animatable {

    /**
     * White fill by default; setAlpha and setColorFilter change this paint, which every subclass
     * draw call receives.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Listeners are kept here rather than only on the animators, so stop can strip them and a
     * later start can add them back.
     */
    private final Map<ValueAnimator, ValueAnimator.AnimatorUpdateListener> updateListeners = new HashMap<>();
    private ArrayList<ValueAnimator> animators;

    public Indicator() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract ArrayList<ValueAnimator> onCreateAnimators();

    public void addUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener listener) {
        updateListeners.put(animator, listener);
    }

    public int getWidth() {
        return getBounds().width();
    }

    public int getHeight() {
        return getBounds().height();
    }

    public void postInvalidate() {
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        draw(canvas, paint);
    }

    @Override
    public void start() {
        // Created only once, so addUpdateListener calls made for these instances stay valid across
        // every restart.
        if (animators == null) {
            animators = onCreateAnimators();
        }
        // Listeners are added only when nothing is running, so repeated start calls do not attach
        // duplicates.
        if (isRunning()) {
            return;
        }
        for (ValueAnimator animator : animators) {
            ValueAnimator.AnimatorUpdateListener listener = updateListeners.get(animator);
            if (listener != null) {
                animator.addUpdateListener(listener);
            }
            animator.start();
        }
        // Requests the first frame right away rather than waiting for the first animator update.
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (animators == null) {
            return;
        }
        for (ValueAnimator animator : animators) {
            // Removes every update listener on the animator, including any a subclass added
            // directly, before end jumps it to its final value.
            animator.removeAllUpdateListeners();
            animator.end();
        }
    }

    @Override
    public boolean isRunning() {
        if (animators == null) {
            return false;
        }
        // Counts as running if any animator has started, including one still waiting out its start
        // delay.
        for (ValueAnimator animator : animators) {
            if (animator.isStarted()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the shapes are drawn over a transparent background.
        return PixelFormat.TRANSLUCENT;
    }
}
