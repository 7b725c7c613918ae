/*
 * Binds AttendancePeopleBean rows into item_attendance, loading the avatar into a shaped image
 * view and writing the nickname and department name into two text views.
 */
package com.velvitra.oa.pages.concat.adapter;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.imageview.ShapeableImageView;
import com.velvitra.oa.R;
import com.velvitra.oa.bean.AttendancePeopleBean;

/**
 * 坐班适配器
 */
public class AttendanceAdapter extends BaseQuickAdapter<AttendancePeopleBean, BaseViewHolder> {
    public AttendanceAdapter() {
        super(R.layout.item_attendance);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, AttendancePeopleBean attendancePeopleBean) {
        try {
            ShapeableImageView shapeableImageView = helper.getView(R.id.ivIcon);
            // Any exception thrown while the Glide load is set up is caught and printed, so the
            // name and department text below are still bound; the default user icon shows until
            // the image arrives.
            Glide.with(getContext()).load(attendancePeopleBean.getAvatar()).placeholder(R.drawable.default_user_icon).into(shapeableImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        helper.setText(R.id.tvName, attendancePeopleBean.getNickname()).setText(R.id.tvPosition, attendancePeopleBean.getDeptName());
    }
}
