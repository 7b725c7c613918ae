/*
 * Binds conversations in the forward picker, giving each row a round avatar, a name and a second
 * line, plus a selection icon when multi-select is on. Group rows show the member count from
 * groupMemberCountMap with a suffix. The row whose ID equals the logged-in user gets a fixed label
 * and the file helper icon. Other one-to-one rows take their second line from userPositionMap.
 */
package com.velvitra.oa.pages.message.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velvitra.oa.R;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.util.ScreenUtil;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationIconView;

import java.util.HashMap;
import java.util.Map;

public class ForwardConversationAdapter extends BaseQuickAdapter<ConversationInfo, BaseViewHolder> {

    /**
     * When true every row shows its selection state; when false the selection icon is hidden.
     */
    private boolean isShowMore;
    /**
     * Both maps are keyed by conversation ID; a missing entry shows as blank text.
     */
    private Map<String, String> userPositionMap = new HashMap<>();
    private Map<String, String> groupMemberCountMap = new HashMap<>();

    public ForwardConversationAdapter() {
        super(R.layout.item_foward_conversation);
    }

    @Override
    protected void convert(BaseViewHolder holder, ConversationInfo data) {
        if (isShowMore) {
            // The icon text follows the item's own selected flag, so a change to that flag shows
            // only after the row is bound again.
            if (data.isSelect()) {
                holder.setText(R.id.tvSelectState, R.string.icon_select_all);
            } else {
                holder.setText(R.id.tvSelectState, R.string.icon_select_all_normal);
            }
            holder.setGone(R.id.tvSelectState, false);
        } else {
            holder.setGone(R.id.tvSelectState, true);
        }
        ConversationIconView ivIcon = holder.getView(R.id.ivIcon);
        ivIcon.setRadius(ScreenUtil.dip2px(40));
        if (data.isGroup()) {
            // With no count in the map the second line stays blank.
            holder.setText(R.id.tvInfo, groupMemberCountMap.containsKey(data.getId()) ? groupMemberCountMap.get(data.getId()) + "人" : "");
            holder.setText(R.id.tvName, data.getShowName());
            ivIcon.setConversation(data);
        } else {
            // 文件传输助手
            if (data.getId().equals(V2TIMManager.getInstance().getLoginUser())) {
                holder.setText(R.id.tvName, "文件传输助手");
                holder.setText(R.id.tvInfo, "");
                ivIcon.showFileHelperIcon(ScreenUtil.dip2px(8));
            } else {
                ivIcon.setConversation(data);
                holder.setText(R.id.tvName, data.getShowName());
                holder.setText(R.id.tvInfo, userPositionMap.get(data.getId()));
            }
        }

    }

    public void setShowMore(boolean showMore) {
        isShowMore = showMore;
    }

    public void setUserPositionMap(Map<String, String> userPositionMap) {
        // Replaces the map reference, so later changes the caller makes to its map show the next
        // time rows are bound.
        this.userPositionMap = userPositionMap;
    }

    public void setGroupMemberCountMap(Map<String, String> groupMemberCountMap) {
        this.groupMemberCountMap = groupMemberCountMap;
    }

    /**
     * Returns the live map, which callers can fill in place.
     */
    public Map<String, String> getGroupMemberCountMap() {
        return groupMemberCountMap;
    }
}
