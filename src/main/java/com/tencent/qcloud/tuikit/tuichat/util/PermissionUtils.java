/*
 * Reports whether a runtime permission can be used. When it cannot and the context is an Activity,
 * it also asks the user for it. The answer arrives later in the Activity's
 * onRequestPermissionsResult with request code 1100, so after a false result the caller has to
 * check again once the user grants the permission.
 */
package com.tencent.qcloud.tuikit.tuichat.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 权限检查：没有权限时向用户申请 (在页面上时)，并返回 false
 */
public class PermissionUtils {

    private static final int REQUEST_CODE = 1100;

    public static boolean checkPermission(Context context, String permission) {
        // Android 13 起读写外部存储的权限不再授予，应用自己目录下的文件也不需要它
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission))) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Other contexts cannot show the request dialog, so they only get false.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, REQUEST_CODE);
        }
        return false;
    }
}
