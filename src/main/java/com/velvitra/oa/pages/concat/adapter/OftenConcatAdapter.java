/*
 * Binds OftenConcatBean rows into item_often_concat. The avatar URL and display name come from the
 * bean's conversation, and the position text comes from the bean itself.
 */
package com.velvitra.oa.pages.concat.adapter;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.imageview.ShapeableImageView;
import com.velvitra.oa.R;
import com.velvitra.oa.bean.OftenConcatBean;

/**
 * 常用通讯录列表
 */
public class OftenConcatAdapter extends BaseQuickAdapter<OftenConcatBean, BaseViewHolder> {

    public OftenConcatAdapter() {
        super(R.layout.item_often_concat);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, OftenConcatBean oftenConcatBean) {
        ShapeableImageView shapeableImageView = baseViewHolder.getView(R.id.ivIcon);
        // Exceptions thrown while the image load is set up are printed and skipped, so the name
        // and position below are still written.
        try {
            Glide.with(getContext()).load(oftenConcatBean.getConversation().getFaceUrl()).placeholder(R.drawable.default_user_icon).into(shapeableImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        baseViewHolder.setText(R.id.tvName, oftenConcatBean.getConversation().getShowName()).setText(R.id.tvInfo, oftenConcatBean.getPosition());
    }
}
