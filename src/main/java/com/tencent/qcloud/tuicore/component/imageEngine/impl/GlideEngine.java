/*
 * Static helpers that start or clear Glide loads bound to the ImageView's context.
 */
package com.tencent.qcloud.tuicore.component.imageEngine.impl;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * 用 Glide 加载图片
 */
public class GlideEngine {

    public static void loadImage(ImageView imageView, String url) {
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }

    /**
     * 加载圆角图片，半径为 0 时不裁圆角；加载中不显示占位图
     */
    public static void loadCornerImageWithoutPlaceHolder(ImageView imageView, String url, RequestListener<Drawable> listener, float radius) {
        RequestBuilder<Drawable> builder = Glide.with(imageView.getContext()).load(url);
        if (radius > 0) {
            // The radius is truncated to whole pixels, so a radius of 0.5 gives square corners.
            builder = builder.apply(RequestOptions.bitmapTransform(new RoundedCorners((int) radius)));
        }
        builder.listener(listener).into(imageView);
    }

    public static void clear(ImageView imageView) {
        // Cancels any pending load for the view and releases its resource, so a reused view does
        // not later show an old image.
        Glide.with(imageView.getContext()).clear(imageView);
    }
}
