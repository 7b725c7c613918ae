/*
 * Binds one thumbnail cell per preview item, loading its preview image with Glide and, for videos,
 * also showing a play icon and the duration.
 */
package com.velvitra.oa.pages.message.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velvitra.oa.R;
import com.tencent.qcloud.tuikit.tuichat.bean.ImageShowBean;
import com.tencent.qcloud.tuikit.tuichat.bean.PreviewBean;
import com.tencent.qcloud.tuikit.tuichat.bean.VideoShowBean;

public class ImageVideoAdapter extends BaseQuickAdapter<PreviewBean, BaseViewHolder> {
    public ImageVideoAdapter() {
        super(R.layout.item_image_video);
    }


    @Override
    protected void convert(BaseViewHolder holder, PreviewBean data) {
        // type 1 is an image, anything else a video
        if (data.getType() == PreviewBean.TYPE_IMAGE) {
            ImageShowBean imageShowBean = data.getImageBean();

            // Cells are recycled between images and videos, so each branch sets the play icon and
            // duration visibility itself; otherwise an image cell could keep a video's overlay.
            holder.setGone(R.id.ivPlay, true).setGone(R.id.tvDuration, true);
            // An exception while starting the load is only printed, and the thumbnail is left as
            // it was.
            try {
                Glide.with(getContext()).load(imageShowBean.getPreviewImgPath()).into((ImageView) holder.getView(R.id.ivThumb));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            VideoShowBean videoShowBean = data.getVideoBean();
            try {
                Glide.with(getContext()).load(videoShowBean.getPreviewImgPath()).into((ImageView) holder.getView(R.id.ivThumb));
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.setText(R.id.tvDuration, videoShowBean.getDuration());
            holder.setGone(R.id.ivPlay, false).setGone(R.id.tvDuration, false);
        }


    }
}
