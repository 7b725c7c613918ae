/*
 * Shows an image through a matrix made of two parts: baseMatrix fits the drawable centered in the
 * view, and zoomMatrix holds the user's pinch, drag and double-tap changes on top of it. Every
 * gesture edits zoomMatrix, then calls applyMatrix. applyMatrix corrects it so the image covers
 * the view or sits centered, then hands base followed by zoom to the ImageView. resetMatrix
 * rebuilds the base and clears the zoom when the drawable or the view size changes. An image still
 * being downloaded by MessageFileDownloader is loaded again once the file is complete.
 */
package com.tencent.qcloud.tuikit.tuichat.component.photoview.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.tencent.qcloud.tuikit.tuichat.util.MessageFileDownloader;

/**
 * 可缩放的图片：图片居中完整显示，双指缩放（1 到 4 倍），放大后可拖动，双击在原始大小和 2 倍之间切换
 */
public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 4f;

    /**
     * Fit-to-view transform, rebuilt only by resetMatrix.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * User zoom and pan, applied after baseMatrix; its X scale is the zoom level that getScale
     * reads.
     */
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch array reused by getScale, so no array is allocated on each touch.
     */
    private final float[] values = new float[9];
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /**
     * Last Uri requested; a download callback checks it and does nothing if another Uri was set in
     * the meantime.
     */
    private Uri uri;

    public PhotoView(Context context) {
        super(context);
        init(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The matrix scale type is required for setImageMatrix to take effect.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // The factor is clamped so the resulting zoom stays between 1 and 4: at zoom 3 a
                // gesture factor of 2 becomes 4/3, reaching exactly 4.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                // Scaling about the fingers' focus keeps the point under them fixed.
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At zoom 1 the whole image already fits, so scrolls do not move it.
                if (getScale() > 1f) {
                    // Scroll distances are old position minus new, hence the negation.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1 returns to fit; at fit, the image zooms to 2 around the tapped
                // point.
                if (getScale() > 1f) {
                    zoomMatrix.reset();
                } else {
                    zoomMatrix.postScale(2f, 2f, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Every new drawable starts at fit with no zoom.
        resetMatrix();
    }

    /**
     * 消息的图片还在下载时，下载完再显示（其间没换别的图）
     */
    @Override
    public void setImageURI(Uri uri) {
        this.uri = uri;
        super.setImageURI(uri);
        resetMatrix();
        // While the file is still downloading, the partial image shown now is replaced once the
        // download ends.
        if (uri != null && MessageFileDownloader.isDownloading(uri.getPath())) {
            MessageFileDownloader.whenDownloaded(uri.getPath(), () -> {
                // Skips the reload if the view has since been given another Uri.
                if (uri.equals(this.uri)) {
                    // ImageView ignores setImageURI with the Uri it already holds, so clearing it
                    // first forces the finished file to be decoded.
                    super.setImageURI(null);
                    // Calling the override again checks the download state once more and resets
                    // the matrix for the new image.
                    setImageURI(uri);
                }
            });
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so any resize drops the zoom and fits again.
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event: the scale detector handles pinches, and the gesture
        // detector handles scrolls and double taps.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // 放大时自己处理拖动，不让外层的翻页列表拦截
        if (getParent() != null) {
            // Two fingers also block interception, so a pinch that starts at zoom 1 is not taken
            // as a page swipe.
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
        }
        // Returning true claims the whole gesture, so the later move and up events come here.
        return true;
    }

    private float getScale() {
        zoomMatrix.getValues(values);
        // Usable as the zoom level because zoomMatrix only ever gets uniform scales and
        // translations.
        return values[Matrix.MSCALE_X];
    }

    private void resetMatrix() {
        Drawable drawable = getDrawable();
        // 构造过程中父类会先调用 setImageDrawable
        if (drawable == null || zoomMatrix == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF target = new RectF(0, 0, getWidth(), getHeight());
        // CENTER keeps the aspect ratio and centers the image, e.g. a 2000x1000 image in a
        // 1000x1000 view becomes 1000x500 with its top at 250.
        baseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        zoomMatrix.reset();
        applyMatrix();
    }

    /**
     * 放大后的图片不能拖出空白边；比控件小的一边居中
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // The draw matrix is built and the image rectangle mapped through it; then the zoom is
        // corrected and the draw matrix rebuilt so the correction shows.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        // The correction goes into zoomMatrix itself, so it carries into the next gesture.
        zoomMatrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }

    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            // The image fits along this axis, so it is shifted to leave equal gaps: a 600-wide
            // image at 0 in a 1000-wide view moves by 200.
            return (size - end - start) / 2;
        }
        if (start > 0) {
            // Wider than the view with a gap at the start, so it is pulled back: a left edge at 50
            // gives -50.
            return -start;
        }
        // A gap at the end pushes the image forward, e.g. -1200..800 in 1000 moves by 200; with
        // both edges outside the view, nothing moves.
        return end < size ? size - end : 0;
    }
}
