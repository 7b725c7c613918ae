/*
 * Renders group members as selectable rows with an avatar, nickname, owner or admin badge, check
 * icon and divider, in light or dark colours. Each bind reads the member's ContactItemBean, plus
 * the next bean for divider indentation, and shows the bean's isSelect flag in the check icon. The
 * adapter never changes that flag itself, so a caller that toggles selection from the click
 * listener must update the bean and notify the adapter. Avatar loads are posted to run after
 * layout, with the pending Runnable kept on the holder for cancelling on rebind, and recycled rows
 * drop their Glide image.
 */
package com.tencent.qcloud.tuikit.tuigroup.ui.page.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuicore.component.gatherimage.ShadeImageView;
import com.tencent.qcloud.tuicore.component.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tuicore.util.DarkModeUtils;
import com.tencent.qcloud.tuikit.tuicontact.TUIContactService;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuicontact.ui.view.ContactListView;
import com.tencent.qcloud.tuikit.tuigroup.R;

import java.util.List;
import java.util.Map;

public class GroupSelectMemberAdapter extends RecyclerView.Adapter<GroupSelectMemberAdapter.ViewHolder> {

    /**
     * Returns the held list itself, so selection flags read from it belong to the same beans the
     * rows display.
     */
    public List<ContactItemBean> getData() {
        return mData;
    }

    protected List<ContactItemBean> mData;
    protected LayoutInflater mInflater;
    private Map<String,String> selfSignatureMap;

    public void setSelfSignatureMap(Map<String,String> selfSignatureMap) {
        this.selfSignatureMap =  selfSignatureMap;
    }


    private ContactListView.OnItemClickListener mOnClickListener;

    public GroupSelectMemberAdapter(List<ContactItemBean> data) {
        this.mData = data;
        mInflater = LayoutInflater.from(TUIContactService.getAppContext());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.group_selecet_member_adapter_item,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final ContactItemBean contactBean = mData.get(position);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.line.getLayoutParams();
        // The divider is indented under the name when the next row shares the suspension tag, and
        // runs full width otherwise. With tags A, B, B, row 0 is flush, row 1 is indented, and row
        // 2 is flush as the last row.
        if (position < mData.size() - 1) {
            if (TextUtils.equals(contactBean.getSuspensionTag(), mData.get(position + 1).getSuspensionTag())) {
                // A view not yet laid out reports getLeft as 0, so its divider comes out flush.
                layoutParams.leftMargin = holder.tvName.getLeft();
            } else {
                layoutParams.leftMargin = 0;
            }
        } else {
            layoutParams.leftMargin = 0;
        }
        holder.line.setLayoutParams(layoutParams);
        // Only the nickname is shown here, without the sign.
        holder.tvName.setText(contactBean.getNickName());
        // position and contactBean are fixed at bind time, so a click reports the row as last
        // bound. A disabled member returns before reaching the listener.
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!contactBean.isEnable()) {
                    return;
                }
                if (mOnClickListener != null) {
                    mOnClickListener.onItemClick(position, contactBean);
                }
            }
        });
        // The icon only mirrors isSelect at bind time, so a change to the flag shows only after
        // the row is bound again.
        if(contactBean.isSelect()){
            holder.ivCheck.setImageResource(R.drawable.icon_select_all);
        } else{
            holder.ivCheck.setImageResource(R.drawable.icon_select_all_normal);
        }
        // Only "Owner" and "Admin" get a visible badge. Every other case clears and hides it, so a
        // reused row cannot keep a stale badge.
        if (contactBean != null  && contactBean.getRole() != null ) {
            switch (contactBean.getRole()) {
                case "Owner":
                    holder.tvMemberType.setText("群主");
                    holder.tvMemberType.setVisibility(View.VISIBLE);
                    break;
                case "Admin":
                    holder.tvMemberType.setText("管理员");
                    holder.tvMemberType.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.tvMemberType.setText("");
                    holder.tvMemberType.setVisibility(View.GONE);
                    break;
            }
        } else {
            holder.tvMemberType.setText("");
            holder.tvMemberType.setVisibility(View.GONE);
        }
        // Colours are chosen on each bind from the current dark mode setting.
        boolean isDark = DarkModeUtils.isDarkMode(holder.itemView.getContext().getApplicationContext());
        if (isDark) {
            holder.content.setBackgroundResource(R.drawable.selector_item_night_bg);
            holder.tvName.setTextColor(Color.parseColor("#FFFFFF"));
            holder.line.setBackgroundColor(Color.parseColor("#0E1319"));
        } else {
            holder.content.setBackgroundResource(R.drawable.selector_item_light_bg);
            holder.tvName.setTextColor(Color.parseColor("#121212"));
            holder.line.setBackgroundColor(Color.parseColor("#F9F9F9"));
        }
        // A load still pending from this holder's earlier bind is dropped, so it cannot show the
        // earlier member's avatar.
        holder.avatar.removeCallbacks(holder.avatarLoad);
        if (!TextUtils.isEmpty(contactBean.getAvatarUrl())) {
            // The load runs after layout so the measured width can serve as the corner radius.
            holder.avatar.post(holder.avatarLoad = new Runnable() {
                @Override
                public void run() {
                    holder.avatar.setRadius(holder.avatar.getWidth());
                    GlideEngine.loadImage(holder.avatar, contactBean.getAvatarUrl());
                }
            });
        } else {
            // An empty or missing URL clears Glide so the previous member's avatar does not
            // remain.
            GlideEngine.clear(holder.avatar);
        }
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        if (holder != null) {
            // Clearing the request and the drawable keeps a reused holder from showing the old
            // avatar.
            GlideEngine.clear(holder.avatar);
            holder.avatar.setImageResource(0);
        }
        super.onViewRecycled(holder);
    }

    /**
     * Positions at or past the end give null.
     */
    private ContactItemBean getItem(int position) {
        if (position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mData != null ? mData.size() : 0;
    }

    /**
     * Holds the given list itself and redraws every row.
     */
    public void setDataSource(List<ContactItemBean> list) {
        this.mData = list;
        this.notifyDataSetChanged();
    }

    public void setOnItemClickListener(ContactListView.OnItemClickListener listener) {
        mOnClickListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder  {
        TextView tvName;
        ShadeImageView avatar;
        /**
         * Last posted avatar load, cancelled at the start of the next bind.
         */
        Runnable avatarLoad;
        View content;
        View line;
        ImageView ivCheck;

        TextView tvMemberType;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            avatar = itemView.findViewById(R.id.ivAvatar);
            content = itemView.findViewById(R.id.selectable_contact_item);
            line = itemView.findViewById(R.id.view_line);
            tvMemberType = itemView.findViewById(R.id.tvMemberType);
            ivCheck = itemView.findViewById(R.id.ivCheck);
        }
    }
}
