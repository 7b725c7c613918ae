/*
 * Draws breadcrumb entries, one per row. The selected entry's title is blue and the others use the
 * grey font colour. The separator line is hidden after the last entry.
 */
package com.velvitra.oa.pages.concat.adapter;

import android.graphics.Color;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velvitra.oa.R;
import com.velvitra.oa.bean.ConcatBean;

public class ConcatMenuAdapter extends BaseQuickAdapter<ConcatBean.BreadcrumbDTO, BaseViewHolder> {

    public ConcatMenuAdapter() {
        super(R.layout.item_concat_breadcrumb);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, ConcatBean.BreadcrumbDTO breadcrumbDTO) {
        baseViewHolder.setText(R.id.tvTitle, breadcrumbDTO.getName());
        baseViewHolder.setTextColor(R.id.tvTitle, breadcrumbDTO.isSelect() ? Color.parseColor("#125DFF") : getContext().getResources().getColor(R.color.color_font_808080));
        // Compared against the data size when the row binds: with three entries, positions 0 and 1
        // show viewLine and position 2 hides it.
        if(baseViewHolder.getLayoutPosition()==getData().size()-1){
            baseViewHolder.setGone(R.id.viewLine,true);
        }else {
            baseViewHolder.setGone(R.id.viewLine,false);
        }
    }
}
