/*
 * Binds GuideBean pages through BaseQuickAdapter and registers the enter button as a child-click
 * view. The hosting screen therefore handles taps on that button through the adapter's child-click
 * listener.
 */
package com.velvitra.oa.pages;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velvitra.oa.R;
import com.velvitra.oa.bean.GuideBean;

/**
 * 引导页：图片、标题、说明，最后一页有进入按钮
 */
public class GuideAdapter extends BaseQuickAdapter<GuideBean, BaseViewHolder> {

    public GuideAdapter() {
        super(R.layout.item_guide);
        addChildClickViewIds(R.id.tvGuideEnter);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, GuideBean guideBean) {
        // The enter button is gone on every page but the last. With three pages, positions 0 and 1
        // hide it and position 2 shows it.
        helper.setImageResource(R.id.ivGuideImage, guideBean.getImageRes())
                .setText(R.id.tvGuideTitle, guideBean.getTitle())
                .setText(R.id.tvGuideContent, guideBean.getContent())
                .setGone(R.id.tvGuideEnter, helper.getLayoutPosition() != getItemCount() - 1);
    }
}
