/*
 * Two-type adapter for the list of entries already chosen. Person rows show avatar, leader tag,
 * nickname and position. Department rows show the name with its user count, plus a divider that
 * appears only when a person row follows. Every row registers tvDelete as a child click target,
 * which ShowSelectConcatActivity uses to remove that row.
 */
package com.velvitra.oa.pages.concat.adapter;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.imageview.ShapeableImageView;
import com.velvitra.oa.R;
import com.velvitra.oa.bean.ConcatShowBean;

/**
 * 显示己选择的通讯录列表adapter
 */
public class ShowSelectConcatAdapter extends BaseMultiItemQuickAdapter<ConcatShowBean, BaseViewHolder> {

    public ShowSelectConcatAdapter() {
        addItemType(ConcatShowBean.TYPE_DEPARTMENT, R.layout.item_show_select_concat_department);
        addItemType(ConcatShowBean.TYPE_PERSON, R.layout.item_show_select_concat_peoson);
        // Without this registration the activity's OnItemChildClickListener would never fire for
        // the delete view.
        addChildClickViewIds(R.id.tvDelete);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConcatShowBean concatShowBean) {
        switch (helper.getItemViewType()) {
            case ConcatShowBean.TYPE_PERSON:
                ShapeableImageView shapeableImageView = helper.getView(R.id.ivIcon);
                // isLeader 0 hides the leader tag; any other value shows it.
                if (concatShowBean.getPersonBean().getIsLeader() == 0) {
                    helper.setGone(R.id.tvLeader, true);
                } else {
                    helper.setGone(R.id.tvLeader, false);
                }
                try {
                    // Exceptions from setting up the load are printed, so the text fields below
                    // are still bound.
                    Glide.with(getContext()).load(concatShowBean.getPersonBean().getAvatar()).placeholder(R.drawable.default_user_icon).into(shapeableImageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                helper.setText(R.id.tvName, concatShowBean.getPersonBean().getNickname())
                        .setText(R.id.tvInfo, concatShowBean.getPersonBean().getPosition());
                break;
            case ConcatShowBean.TYPE_DEPARTMENT:
                helper.setText(R.id.tvInfo, concatShowBean.getDepartmentBean().getName() + "(" + concatShowBean.getDepartmentBean().getUserCount() + ")");
                // For rows [dept, person], the department shows intervalView; a lone department
                // hides it because index 1 is out of range.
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
