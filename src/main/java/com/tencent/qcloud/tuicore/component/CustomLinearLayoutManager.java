/*
 * LinearLayoutManager whose layout pass logs an IndexOutOfBoundsException and carries on instead
 * of crashing.
 */
package com.tencent.qcloud.tuicore.component;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表数据被整个替换时，RecyclerView 可能在布局中途拿到旧的条数而越界；这里吞掉这一次布局错误，下次布局会按新数据进行
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w("CustomLinearLayoutManager", "onLayoutChildren: " + e.getMessage());
        }
    }
}
