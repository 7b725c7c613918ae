/*
 * Builds local paths for downloaded message images and saved group avatars under TUIConfig's image
 * download directory, saves and looks up group avatars, and crops bitmaps to circles. Store and
 * get both go through groupAvatarFile, so an avatar stored for an id is found by the same id.
 */
package com.tencent.qcloud.tuicore.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.tencent.qcloud.tuicore.TUIConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的本地路径与处理
 */
public class ImageUtil {

    /**
     * 图片下载后的本地路径；imageType 0 原图，1 缩略图，2 大图
     */
    public static String generateImagePath(String uuid, int imageType) {
        // The directory string and the name are joined with no separator added, e.g. uuid "abc"
        // with type 1 gives the directory plus "abc_1".
        return TUIConfig.getImageDownloadDir() + uuid + "_" + imageType;
    }

    /**
     * 已合成并保存的群头像路径，没有时为 ""
     */
    public static String getGroupConversationAvatar(String groupId) {
        File file = groupAvatarFile(groupId);
        // An empty string, not null, marks an avatar that has not been stored yet.
        return file.isFile() ? file.getAbsolutePath() : "";
    }

    public static void storeGroupConversationAvatar(String groupId, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(groupAvatarFile(groupId))) {
            // PNG is lossless, so the quality value 100 has no effect; a write failure is only
            // printed, and get keeps returning "" if no file existed before.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static File groupAvatarFile(String groupId) {
        return new File(TUIConfig.getImageDownloadDir(), "group_avatar_" + groupId + ".png");
    }

    /**
     * 裁成圆形：取居中的正方形，圆外透明
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // A 300x200 bitmap gives size 200 and a crop starting at x 50, y 0.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The shader maps the square one to one onto the output, so the circle of radius size/2 at
        // the center keeps its pixels and the corners stay transparent.
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}
