package com.tencent.qcloud.tuikit.tuisearch;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuikit.tuisearch.ui.page.SearchMainActivity;

/**
 * 搜索组件的初始化：应用启动时（清单里声明的 provider 被创建时）登记搜索页面。它不提供任何数据
 */
public class TUISearchService extends ContentProvider {

    @Override
    public boolean onCreate() {
        TUICore.registerActivity("SearchMainActivity", SearchMainActivity.class);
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
