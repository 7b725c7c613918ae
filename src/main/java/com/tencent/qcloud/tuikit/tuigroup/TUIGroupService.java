package com.tencent.qcloud.tuikit.tuigroup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuikit.tuigroup.ui.page.GroupInfoActivity;

/**
 * 群组件的初始化：应用启动时（清单里声明的 provider 被创建时）登记群资料页。它不提供任何数据
 */
public class TUIGroupService extends ContentProvider {

    public static Context getAppContext() {
        return TUIConfig.getAppContext();
    }

    @Override
    public boolean onCreate() {
        TUICore.registerActivity("GroupInfoActivity", GroupInfoActivity.class);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
