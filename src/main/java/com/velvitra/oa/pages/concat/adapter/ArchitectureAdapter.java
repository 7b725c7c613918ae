/*
 * Single-layout list adapter for plain strings: each row inflates item_architecture and shows its
 * string in tvWorkTitle, with no click targets or per-row state.
 */
package com.velvitra.oa.pages.concat.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velvitra.oa.R;

/**
 * 架构适配器
 */
public class ArchitectureAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public ArchitectureAdapter() {
        super(R.layout.item_architecture);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, String s) {
        baseViewHolder.setText(R.id.tvWorkTitle, s);
    }
}
