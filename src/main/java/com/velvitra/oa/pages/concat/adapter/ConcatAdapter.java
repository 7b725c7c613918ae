/*
 * Two-type list adapter that draws ConcatShowBean items as department rows or person rows, picking
 * the layout by item type. Person rows show avatar, nickname, position and a leader tag.
 * Department rows show the name with its user count, plus a divider whose visibility depends on
 * the row after it.
 */
package com.velvitra.oa.pages.concat.adapter;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.imageview.ShapeableImageView;
import com.velvitra.oa.R;
import com.velvitra.oa.bean.ConcatShowBean;

/**
 * 通讯录列表adapter
 */
public class ConcatAdapter extends BaseMultiItemQuickAdapter<ConcatShowBean, BaseViewHolder> {

    public ConcatAdapter() {
        addItemType(ConcatShowBean.TYPE_DEPARTMENT, R.layout.item_concat_department);
        addItemType(ConcatShowBean.TYPE_PERSON, R.layout.item_concat_peoson);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConcatShowBean concatShowBean) {
        switch (helper.getItemViewType()) {
            case ConcatShowBean.TYPE_PERSON:
                ShapeableImageView shapeableImageView = helper.getView(R.id.ivIcon);
                // isLeader 0 hides the leader tag; any other value shows it.
                if(concatShowBean.getPersonBean().getIsLeader() == 0){
                    helper.setGone(R.id.tvLeader,true);
                }else{
                    helper.setGone(R.id.tvLeader,false);
                }
                try {
                    Glide.with(getContext()).load(concatShowBean.getPersonBean().getAvatar()).placeholder(R.drawable.default_user_icon).into(shapeableImageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                helper.setText(R.id.tvName, concatShowBean.getPersonBean().getNickname())
                        .setText(R.id.tvInfo, concatShowBean.getPersonBean().getPosition());
                break;
            case ConcatShowBean.TYPE_DEPARTMENT:
                // A department named A with 12 users reads "A(12)".
                helper.setText(R.id.tvInfo, concatShowBean.getDepartmentBean().getName() + "(" + concatShowBean.getDepartmentBean().getUserCount() + ")");
                // intervalView shows only when a next row exists and is a person. For rows [dept,
                // dept, person], row 0 hides it, row 1 shows it, and a department in the last row
                // always hides it.
                int index = helper.getLayoutPosition() + 1;
                if (index < getData().size()) {
                    if (getData().get(index).getItemType() == ConcatShowBean.TYPE_PERSON) {
                        helper.setGone(R.id.intervalView, false);
                    } else {
                        helper.setGone(R.id.intervalView, true);
                    }
                } else {
                    helper.setGone(R.id.intervalView, true);
                }
                break;
        }
    }
}
