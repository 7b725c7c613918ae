/*
 * Shows just the round avatar of each conversation chosen for forwarding. The logged-in user's own
 * conversation gets the file helper icon, and every other conversation gets its own icon.
 */
package com.velvitra.oa.pages.message.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velvitra.oa.R;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.util.ScreenUtil;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationIconView;

public class ForwardIconAdapter extends BaseQuickAdapter<ConversationInfo, BaseViewHolder> {
    public ForwardIconAdapter() {
        super(R.layout.item_foward_icon);
    }

    @Override
    protected void convert(BaseViewHolder holder, ConversationInfo data) {
        ConversationIconView ivIcon = holder.getView(R.id.ivIcon);
        // Uses a 28dp radius, smaller than the 40dp used in the forward conversation rows.
        ivIcon.setRadius(ScreenUtil.dip2px(28));
        if (data.getId().equals(V2TIMManager.getInstance().getLoginUser())) {
            ivIcon.showFileHelperIcon(ScreenUtil.dip2px(5));
        } else {
            ivIcon.setConversation(data);
        }
    }
}
