/*
 * Single-instance helper that hands a downloaded package to the system installer as a content URI.
 */
package com.example.appupdate.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public enum AppUtils {
    INSTANCE;

    /**
     * 打开系统安装界面安装 apk，文件经 FileProvider（authority 为清单中声明的）交给安装程序
     */
    public void installApk(Context context, File file, String authority) {
        Uri uri = FileProvider.getUriForFile(context, authority, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the URI, and NEW_TASK is needed because callers
        // may pass a non-Activity context such as the application context.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
