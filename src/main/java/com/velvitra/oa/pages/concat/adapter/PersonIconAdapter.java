/*
 * Shows avatars only: each ConcatPersonBean row in item_person_icon has its avatar loaded into
 * ivIcon, with the default user icon as placeholder, and no text is bound.
 */
package com.velvitra.oa.pages.concat.adapter;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.imageview.ShapeableImageView;
import com.velvitra.oa.R;
import com.velvitra.oa.bean.ConcatPersonBean;

/**
 * 人像Adapter
 */
public class PersonIconAdapter extends BaseQuickAdapter<ConcatPersonBean, BaseViewHolder> {

    public PersonIconAdapter() {
        super(R.layout.item_person_icon);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ConcatPersonBean concatPersonBean) {
        ShapeableImageView shapeableImageView = helper.getView(R.id.ivIcon);
        // Any exception from setting up the load is caught and printed, so one bad item does not
        // abort binding the row.
        try {
            Glide.with(getContext()).load(concatPersonBean.getAvatar()).placeholder(R.drawable.default_user_icon).into(shapeableImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
