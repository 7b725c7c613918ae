/*
 * Renders group members as rows with an avatar, "nickname(sign)" text, an owner or admin badge and
 * a divider, coloured for light or dark mode. onBindViewHolder reads one ContactItemBean per row
 * and looks at the next bean to decide how far the divider is indented. The avatar load is posted
 * to the avatar view so it runs after layout, and the pending Runnable is kept on the ViewHolder
 * so a rebind can cancel it. onViewRecycled clears any Glide image, and clicks on enabled members
 * go to the listener set through setOnItemClickListener.
 */
package com.tencent.qcloud.tuikit.tuigroup.ui.page.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class GroupMemberAdapter extends RecyclerView.Adapter<GroupMemberAdapter.ViewHolder> {
    protected List<ContactItemBean> mData;
    protected LayoutInflater mInflater;
    private ContactListView.OnSelectChangedListener mOnSelectChangedListener;

    private ContactListView.OnItemClickListener mOnClickListener;

    public GroupMemberAdapter(List<ContactItemBean> data) {
        this.mData = data;
        mInflater = LayoutInflater.from(TUIContactService.getAppContext());
    }

    @NonNull
    @Override
    public GroupMemberAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,int viewType) {
        View v = mInflater.inflate(R.layout.group_member_adapter_item,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(GroupMemberAdapter.ViewHolder holder,final int position) {

        final ContactItemBean contactBean = mData.get(position);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.line.getLayoutParams();
        // The divider is indented to the name's left edge when the next row has the same
        // suspension tag, and runs full width otherwise. With tags A, A, B, row 0 is indented, row
        // 1 is flush because the next tag differs, and row 2 is flush as the last row.
        if (position < mData.size() - 1) {
            if (TextUtils.equals(contactBean.getSuspensionTag(), mData.get(position + 1).getSuspensionTag())) {
                // getLeft reads the view's current layout, so a view not yet laid out gives 0 and
                // a flush divider.
                layoutParams.leftMargin = holder.tvName.getLeft();
            } else {
                layoutParams.leftMargin = 0;
            }
        } else {
            layoutParams.leftMargin = 0;
        }
        holder.line.setLayoutParams(layoutParams);
        // For nickname "Ann" and sign "hi" the row reads "Ann(hi)".
        holder.tvName.setText(contactBean.getNickName() + "("+contactBean.getSign()+")");
        // position and contactBean are captured at bind time, so the listener gets the row as it
        // was last bound. Disabled members swallow the click.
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
        // Dark mode is checked on every bind, so rows bound after a mode change take the new
        // colours.
        boolean isDark = DarkModeUtils.isDarkMode(holder.itemView.getContext().getApplicationContext());
        if (isDark) {
            holder.content.setBackgroundResource(R.drawable.selector_item_night_bg);
            holder.tvName.setTextColor(Color.WHITE);
            holder.line.setBackgroundColor(Color.parseColor("#0E1319"));
        } else {
            holder.content.setBackgroundResource(R.drawable.selector_item_light_bg);
            holder.tvName.setTextColor(Color.parseColor("#121212"));
            holder.line.setBackgroundColor(Color.parseColor("#F9F9F9"));
        }
        // Only the roles "Owner" and "Admin" show a badge. Any other role, or none, clears and
        // hides it so a recycled row drops an earlier member's badge.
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
        // A load still pending from this holder's earlier bind is dropped, so it cannot show the
        // earlier member's avatar.
        holder.avatar.removeCallbacks(holder.avatarLoad);
        if (!TextUtils.isEmpty(contactBean.getAvatarUrl())) {
            // Posting waits for layout so getWidth returns the measured size, which is then used
            // as the corner radius.
            holder.avatar.post(holder.avatarLoad = new Runnable() {
                @Override
                public void run() {
                    holder.avatar.setRadius(holder.avatar.getWidth());
                    GlideEngine.loadImage(holder.avatar, contactBean.getAvatarUrl());
                }
            });
        } else {
            // With no avatar URL, Glide is cleared so the row does not keep the previous member's
            // picture.
            GlideEngine.clear(holder.avatar);
        }
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        if (holder != null) {
            // Cancelling the Glide request and dropping the drawable keeps a reused holder from
            // briefly showing the old avatar.
            GlideEngine.clear(holder.avatar);
            holder.avatar.setImageResource(0);
        }
        super.onViewRecycled(holder);
    }

    /**
     * Positions at or past the end give null instead of throwing.
     */
    public ContactItemBean getItem(int position) {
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
     * Holds the given list itself, not a copy, and redraws every row.
     */
    public void setDataSource(List<ContactItemBean> list) {
        this.mData = list;
        this.notifyDataSetChanged();
    }

    public void setOnSelectChangedListener(ContactListView.OnSelectChangedListener listener) {
        mOnSelectChangedListener = listener;
    }

    public void setOnItemClickListener(ContactListView.OnItemClickListener listener) {
        mOnClickListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder  {
        TextView tvName;
        ShadeImageView avatar;
        /**
         * Last avatar load posted for this holder, kept so the next bind can cancel it.
         */
        Runnable avatarLoad;
        View content;
        View line;

        TextView tvMemberType;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            avatar = itemView.findViewById(R.id.ivAvatar);
            content = itemView.findViewById(R.id.selectable_contact_item);
            line = itemView.findViewById(R.id.view_line);
            tvMemberType = itemView.findViewById(R.id.tvMemberType);
        }
    }
}
