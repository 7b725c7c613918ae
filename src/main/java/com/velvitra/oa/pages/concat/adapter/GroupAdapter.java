/*
 * Binds GroupInfoBean rows into item_group. Each row gets a GroupIconView, the group name, the
 * member count followed by "人", and a type badge that is shown only for groups tagged as
 * departments.
 */
package com.velvitra.oa.pages.concat.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velvitra.oa.R;
import com.velvitra.oa.bean.GroupInfoBean;
import com.velvitra.oa.pages.view.GroupIconView;
import com.tencent.qcloud.tuicore.util.ScreenUtil;

import java.util.Map;

/**
 * 群聊列表adapter
 */
public class GroupAdapter extends BaseQuickAdapter<GroupInfoBean, BaseViewHolder> {
    public GroupAdapter() {
        super(R.layout.item_group);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, GroupInfoBean groupInfoBean) {
        GroupIconView groupIconView = helper.findView(R.id.ivIcon);
        // The 50 dp radius is converted to pixels on every bind before the icon is given the
        // group.
        groupIconView.setRadius(ScreenUtil.dip2px(50));
        groupIconView.setConversation(groupInfoBean);
        helper.setText(R.id.tvName, groupInfoBean.getGroupInfo().getGroupName())
                .setText(R.id.tvInfo, groupInfoBean.getGroupInfo().getMemberCount() + "人");
        Map<String, byte[]> customInfo = groupInfoBean.getGroupInfo().getCustomInfo();
        // The badge shows only when the group's custom info has a "type" entry whose bytes,
        // decoded with the platform default charset, equal "DEPARTMENT"; a null map or a missing
        // key hides it.
        if (customInfo != null && customInfo.get("type") != null && (new String(customInfo.get("type"))).equals("DEPARTMENT")) {
            helper.setGone(R.id.tvGroupType, false);
        } else {
            helper.setGone(R.id.tvGroupType, true);
        }
    }
}
