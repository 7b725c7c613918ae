/*
 * Converts between paths, Uris and file names. For content Uris, getFileName and getPathFromUri
 * query the content resolver and fall back to the Uri's own path. getPathFromUri copies the
 * content into the app cache when no readable file path exists, returning that copy's path or
 * null. getFileExtensionFromUrl works on plain strings only.
 */
package com.tencent.qcloud.tuicore.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.tencent.qcloud.tuicore.TUIConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 文件路径、Uri 与文件名
 */
public class FileUtil {

    public static boolean isExists(String path) {
        // An empty path or a directory counts as not existing; only a regular file passes.
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    public static Uri getUriFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return Uri.fromFile(new File(path));
    }

    /**
     * Uri 指向的文件名：content Uri 取显示名，其他取路径最后一段
     */
    public static String getFileName(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Only DISPLAY_NAME is requested, so column 0 is the name; a null cursor is fine
            // because try-with-resources skips closing a null resource.
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
        }
        // Non-content Uris, and content Uris whose query gives no row, fall back to the last path
        // segment, e.g. "b.png" for the path /sdcard/a/b.png.
        return uri.getLastPathSegment();
    }

    /**
     * 文件名或网址的扩展名（小写，不含 "."），没有时为 ""
     */
    public static String getFileExtensionFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int end = url.length();
        // Query and fragment are cut off before the dot is searched: "/a/b.JPG?v=1#top" ends at
        // '?', leaving the name "b.JPG" and the result "jpg".
        int query = url.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = url.indexOf('#');
        // A '#' that comes before the '?' wins, because it is only taken when it is earlier than
        // the current end.
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        String path = url.substring(0, end);
        // Only the last segment is searched, so a dot in a directory name, as in "/a.b/c", gives
        // "".
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * Uri 对应的本地文件路径；content Uri 没有文件路径时把内容复制到缓存目录
     */
    public static String getPathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Non-content Uris, such as file Uris, are used as paths directly.
            return uri.getPath();
        }
        Context context = TUIConfig.getAppContext();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // The _data path is used only if that file really exists on disk; otherwise the
            // content is copied below.
            if (cursor != null && cursor.moveToFirst() && isExists(cursor.getString(0))) {
                return cursor.getString(0);
            }
        } catch (IllegalArgumentException e) {
            // 没有 _data 列，改为复制内容
        }
        // The millisecond prefix gives two copies of the same name made at different times
        // different files in the cache directory.
        File file = new File(context.getCacheDir(), System.currentTimeMillis() + "_" + getFileName(context, uri));
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (IOException e) {
            // A failed read or write gives null instead of a path.
            return null;
        }
        return file.getAbsolutePath();
    }
}
