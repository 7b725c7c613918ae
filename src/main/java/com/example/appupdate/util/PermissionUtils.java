/*
 * Checks two storage permissions and phone-state access for an activity, and when any of the three
 * is missing it asks for all of them at once. The single enum constant holds the requested array,
 * and verifyReadAndWritePermissions checks each permission through checkPermission. The user's
 * answer arrives later in the activity's permission-result callback under the caller's request
 * code.
 */
package com.example.appupdate.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public enum PermissionUtils {
    INSTANCE;

    /**
     * Must list the same permissions as the checks below, because the whole array is requested
     * even when only one is denied.
     */
    private String[] PERMISSIONS_STORAGE = {
            //读取存储需要的权限
            Manifest.permission.READ_EXTERNAL_STORAGE,
            //写入存储需要的权限
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            //读取设备状态信息的权限
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * 检查读写权限，未全部授予时发起申请
     *
     * @param activity    当前活动
     * @param requestCode 申请权限时使用的请求码
     * @return 权限已全部授予时返回 true
     */
    public boolean verifyReadAndWritePermissions(Activity activity, int requestCode) {
        //任一权限的检查结果不是 PERMISSION_GRANTED 时发起申请
        int readPermission = checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPhoneSate = checkPermission(activity, Manifest.permission.READ_PHONE_STATE);
        if (readPermission != PackageManager.PERMISSION_GRANTED || writePermission != PackageManager.PERMISSION_GRANTED
                || readPhoneSate != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    requestCode //requestCode 由调用方自行定义
            );
            // False means a request was started, not refused; wait for the callback before acting.
            return false;
        }
        return true;
    }

    public int checkPermission(Activity activity, String permission) {
        // Returns PERMISSION_GRANTED or PERMISSION_DENIED.
        return ActivityCompat.checkSelfPermission(activity, permission);
    }

}
