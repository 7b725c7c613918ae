/*
 * Copies an image file into the shared Pictures directory, replacing any file with the same name.
 * It then asks the media scanner to index the copy and shows a toast for success or failure.
 */
package com.velvitra.oa.tencent.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.tencent.qcloud.tuicore.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class SaveLocalUtils {

    /**
     * 把图片复制到系统相册目录并通知媒体库
     */
    public static void saveImageIntoGallery(String path, Context context) {
        File source = new File(path);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // A name with no dot gets ".jpg" added, so "photo" is saved as "photo.jpg", while "a.png"
        // keeps its name.
        File target = new File(dir, source.getName().contains(".") ? source.getName() : source.getName() + ".jpg");
        try {
            dir.mkdirs();
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, null, null);
            ToastUtil.toastShortMessage("已保存到相册");
        } catch (IOException e) {
            // A missing source file or a directory that cannot be created also ends here, because
            // the copy then throws an IOException.
            ToastUtil.toastShortMessage("保存失败");
        }
    }
}
