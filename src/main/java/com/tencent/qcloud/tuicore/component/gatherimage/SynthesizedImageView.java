/*
 * Composes up to nine faces, given as Bitmaps, local paths or http(s) addresses, into one square
 * Bitmap and shows it. displayImage stores the list under a lock. load copies that list, checks a
 * static LruCache keyed by size and list, and on a miss composes on a ThreadHelper worker before
 * returning to the UI thread through BackgroundTasks. imageId tracks the latest load, so a result
 * that arrives after a load for another ID is not shown. A composed image with more than one face
 * and a non-null ID is also passed to ImageUtil.storeGroupConversationAvatar.
 */
package com.tencent.qcloud.tuicore.component.gatherimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LruCache;

import com.tencent.qcloud.tuicore.R;
import com.tencent.qcloud.tuicore.util.BackgroundTasks;
import com.tencent.qcloud.tuicore.util.ImageUtil;
import com.tencent.qcloud.tuicore.util.ScreenUtil;
import com.tencent.qcloud.tuicore.util.ThreadHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 合成头像：把最多 9 张头像（网址或本地路径）排成宫格画成一张图；1 张占满，2 到 4 张两列，5 到 9 张三列，
 * 不足一行的放在第一行并居中。合成在后台线程进行，多于一张时按 ID 保存为群头像
 */
public class SynthesizedImageView extends ShadeImageView {
    private static final int MAX_COUNT = 9;
    private static final int BACKGROUND_COLOR = Color.parseColor("#DDDDDD");
    private static final int EMPTY_FACE_COLOR = Color.parseColor("#9AA7B8");
    /**
     * Holds 64 entries counted by number, not by bytes, and is shared by every instance.
     */
    private static final LruCache<String, Bitmap> composedCache = new LruCache<>(64);

    /**
     * Guarded by synchronizing on itself, because displayImage and clear may run on a different
     * thread from load.
     */
    private final List<Object> imageUrls = new ArrayList<>();
    private String imageId;
    /**
     * Side length used when the view is not yet laid out and getWidth returns 0.
     */
    private int defaultSize = ScreenUtil.dip2px(50);

    public SynthesizedImageView(Context context) {
        super(context);
    }

    public SynthesizedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SynthesizedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 控件还没有测量时合成图的边长（px）
     */
    public SynthesizedImageView defaultImage(int size) {
        defaultSize = size;
        return this;
    }

    public SynthesizedImageView displayImage(List<Object> urls) {
        synchronized (imageUrls) {
            imageUrls.clear();
            if (urls != null) {
                // Items past the ninth are dropped, and addAll copies the elements, so later
                // changes to the caller's list do not affect this one.
                imageUrls.addAll(urls.subList(0, Math.min(urls.size(), MAX_COUNT)));
            }
        }
        return this;
    }

    public void setImageId(String id) {
        imageId = id;
    }

    /**
     * 合成 displayImage 给出的头像并显示；期间又开始了别的 ID 的加载时，这次的结果不再显示
     */
    public void load(String id) {
        imageId = id;
        final List<Object> urls;
        synchronized (imageUrls) {
            // Snapshot taken under the lock, so the worker sees a fixed list even if displayImage
            // is called meanwhile.
            urls = new ArrayList<>(imageUrls);
        }
        if (urls.isEmpty()) {
            setImageResource(R.drawable.tuikit_default_face);
            return;
        }
        // The size is fixed at this point, so a composition started before layout keeps
        // defaultSize even after the view gets its real width.
        final int size = getWidth() > 0 ? getWidth() : defaultSize;
        // The key is the size followed by the list's toString, for example 150[a.png, b.png]; the
        // same list at another size is cached separately.
        final String key = size + urls.toString();
        Bitmap cached = composedCache.get(key);
        if (cached != null) {
            setImageBitmap(cached);
            return;
        }
        ThreadHelper.INST.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = compose(urls, size);
                composedCache.put(key, bitmap);
                // Only multi-face results are saved as group avatars; a single face is shown but
                // not stored.
                if (urls.size() > 1 && id != null) {
                    ImageUtil.storeGroupConversationAvatar(id, bitmap);
                }
                BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Compares against the latest imageId, which load and setImageId change,
                        // so a stale result is still cached but not shown.
                        if (TextUtils.equals(id, imageId)) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * 清空头像；可在后台线程调用，界面在主线程更新
     */
    public void clear() {
        synchronized (imageUrls) {
            imageUrls.clear();
        }
        BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setImageResource(R.drawable.tuikit_default_face);
            }
        });
    }

    private static Bitmap compose(List<Object> urls, int size) {
        int count = urls.size();
        // Example with 5 faces: columns is 3, rows is (5+2)/3 = 2, and firstRowCount is 5-3 = 2,
        // so two faces are centred on the first row and three fill the second.
        int columns = count == 1 ? 1 : count <= 4 ? 2 : 3;
        int rows = (count + columns - 1) / columns;
        // With size 300 and several faces the gap is 10, so each of three columns gets (300-40)/3
        // ≈ 86.7.
        float gap = count == 1 ? 0 : size / 30f;
        float cell = (size - gap * (columns + 1)) / columns;
        // Centres the grid vertically: for 2 rows of 86.7 with a gap of 10, top is
        // (300-173.3-10)/2 ≈ 58.3.
        float top = (size - rows * cell - (rows - 1) * gap) / 2;
        int firstRowCount = count - (rows - 1) * columns;

        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(BACKGROUND_COLOR);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < count; i++) {
            // Indices below firstRowCount fill row 0 and later ones fill full rows. With 5 faces,
            // index 4 lands in row (4-2)/3+1 = 1 and column (4-2)%3 = 2.
            int row = i < firstRowCount ? 0 : (i - firstRowCount) / columns + 1;
            int column = i < firstRowCount ? i : (i - firstRowCount) % columns;
            int rowCount = row == 0 ? firstRowCount : columns;
            // Each row is centred by its own face count, which puts a short first row in the
            // middle.
            float left = (size - rowCount * cell - (rowCount - 1) * gap) / 2 + column * (cell + gap);
            float y = top + row * (cell + gap);
            RectF rect = new RectF(left, y, left + cell, y + cell);
            Bitmap face = decode(urls.get(i));
            // A face that cannot be loaded is drawn as a solid EMPTY_FACE_COLOR block, so the grid
            // keeps its shape.
            if (face == null) {
                paint.setColor(EMPTY_FACE_COLOR);
                canvas.drawRect(rect, paint);
            } else {
                canvas.drawBitmap(face, null, rect, paint);
            }
        }
        return result;
    }

    /**
     * Returns null for anything that is not a Bitmap or a non-empty String. Local paths go to
     * decodeFile, which returns null when the file cannot be decoded.
     */
    private static Bitmap decode(Object url) {
        if (url instanceof Bitmap) {
            return (Bitmap) url;
        }
        if (!(url instanceof String) || TextUtils.isEmpty((String) url)) {
            return null;
        }
        String path = (String) url;
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            return BitmapFactory.decodeFile(path);
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
            // Ten-second connect and read timeouts limit how long one face can hold up the worker.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
                // Reads the whole body into memory before decoding; a body that cannot be decoded
                // gives null and is drawn as an empty face.
                return BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
