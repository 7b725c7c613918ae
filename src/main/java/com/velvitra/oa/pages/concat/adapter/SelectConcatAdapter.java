/*
 * Two-type selection list for department and person rows, whose check marks come from maps of
 * selected entries that callers inject through the setters. On every bind it rewrites each bean's
 * select flag from those maps, so the maps rather than the beans decide what is checked. Person
 * rows that already belong to the operated group, or that match the current user, are drawn
 * checked in black but flagged unselected. Department rows also register lvLowerLevel as a child
 * click target, and its colour is dimmed when the department is selected.
 */
package com.velvitra.oa.pages.concat.adapter;

import android.graphics.Color;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.imageview.ShapeableImageView;
import com.velvitra.oa.R;
import com.velvitra.oa.bean.ConcatShowBean;
import com.tencent.qcloud.tuicore.event.OperateGroupBean;
import com.tencent.qcloud.tuicore.net.UserHelper;

import java.util.HashMap;

/**
 * 选择通讯录列表adapter
 */
public class SelectConcatAdapter extends BaseMultiItemQuickAdapter<ConcatShowBean, BaseViewHolder> {

    //已选择的Map
    private HashMap<String, ConcatShowBean> mSelectDepartmentMap = new HashMap<>();
    /**
     * Keyed by person userId, while the department map above is keyed by department sonId; the
     * setters store the caller's map references, so later changes to those maps take effect on the
     * next bind.
     */
    private HashMap<String, ConcatShowBean> mSelectPersonMap = new HashMap<>();
    /**
     * Optional; while null, the group-membership check is skipped and only the current-user check
     * can lock a person row.
     */
    private OperateGroupBean mOperateGroupBean;

    public SelectConcatAdapter() {
        addItemType(ConcatShowBean.TYPE_DEPARTMENT, R.layout.item_concat_select_department);
        addItemType(ConcatShowBean.TYPE_PERSON, R.layout.item_concat_select_peoson);
        // Only the lower-level view is a child click target; taps on the select-state icon are not
        // routed as child clicks.
        addChildClickViewIds(R.id.lvLowerLevel);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConcatShowBean concatShowBean) {
        switch (helper.getItemViewType()) {
            case ConcatShowBean.TYPE_PERSON:
                ShapeableImageView shapeableImageView = helper.getView(R.id.ivIcon);
                if (concatShowBean.getPersonBean().getIsLeader() == 0) {
                    helper.setGone(R.id.tvLeader, true);
                } else {
                    helper.setGone(R.id.tvLeader, false);
                }
                try {
                    Glide.with(getContext()).load(concatShowBean.getPersonBean().getAvatar()).placeholder(R.drawable.default_user_icon).into(shapeableImageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                helper.setText(R.id.tvName, concatShowBean.getPersonBean().getNickname())
                        .setText(R.id.tvInfo, concatShowBean.getPersonBean().getPosition());
                // && binds tighter than ||, so a row is locked when (the group bean is set and its
                // member list holds this userId) or the userId equals the current user's id. A
                // locked row shows the checked icon in black, yet its bean flag is forced false.
                if (mOperateGroupBean != null && mOperateGroupBean.getMemberArrayList().contains(concatShowBean.getPersonBean().getUserId()) || UserHelper.getUserInfo().getId().equals(concatShowBean.getPersonBean().getUserId())) {
                    concatShowBean.setSelect(false);
                    helper.setText(R.id.tvSelectState, R.string.icon_select_all);
                    helper.setTextColor(R.id.tvSelectState, Color.BLACK);
                } else {
                    // A null lookup means not selected, so a key mapped to null also counts as
                    // unselected.
                    if (mSelectPersonMap.get(concatShowBean.getPersonBean().getUserId()) == null) {
                        concatShowBean.setSelect(false);
                        helper.setText(R.id.tvSelectState, R.string.icon_select_all_normal);
                    } else {
                        concatShowBean.setSelect(true);
                        helper.setText(R.id.tvSelectState, R.string.icon_select_all);
                    }
                    // Selectable rows use the same blue in both states; only the icon string
                    // changes.
                    helper.setTextColor(R.id.tvSelectState, Color.parseColor("#125DFF"));
                }
                break;
            case ConcatShowBean.TYPE_DEPARTMENT:
                helper.setText(R.id.tvInfo, concatShowBean.getDepartmentBean().getName() + "(" + concatShowBean.getDepartmentBean().getUserCount() + ")");
                // Same divider rule as the other lists: for rows [dept, person], the department
                // shows intervalView, and a department that is last or is followed by another
                // department hides it.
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
                // Selected departments switch the lower-level text and icon to the same blue with
                // 0x99 alpha, so the drill-down entry looks dimmed.
                if (mSelectDepartmentMap.get(concatShowBean.getDepartmentBean().getSonId()) == null) {
                    concatShowBean.setSelect(false);
                    helper.setText(R.id.tvSelectState, R.string.icon_select_all_normal);
                    helper.setTextColor(R.id.tvLowerLevel, Color.parseColor("#2A9AFF"));
                    helper.setTextColor(R.id.iconViewLowerLevel, Color.parseColor("#2A9AFF"));
                } else {
                    concatShowBean.setSelect(true);
                    helper.setText(R.id.tvSelectState, R.string.icon_select_all);
                    helper.setTextColor(R.id.tvLowerLevel, Color.parseColor("#992A9AFF"));
                    helper.setTextColor(R.id.iconViewLowerLevel, Color.parseColor("#992A9AFF"));
                }
                break;
        }
    }


    /**
     * Stores the reference without copying and does not notify the adapter, so callers must
     * refresh the rows themselves after calling it.
     */
    public void setSelectDepartmentMap(HashMap<String, ConcatShowBean> selectDepartmentMap) {
        mSelectDepartmentMap = selectDepartmentMap;
    }

    public void setSelectPersonMap(HashMap<String, ConcatShowBean> selectPersonMap) {
        mSelectPersonMap = selectPersonMap;
    }

    /**
     * Passing null turns off the membership lock for person rows.
     */
    public void setOperateGroupBean(OperateGroupBean operateGroupBean) {
        mOperateGroupBean = operateGroupBean;
    }
}
