/*
 * Shows a list of avatar URLs as round icons, one per row, with no text. Each bind sets a fixed
 * corner radius and starts a Glide load at once. onViewRecycled cancels that load and clears the
 * image so a reused holder starts blank.
 */
package com.tencent.qcloud.tuikit.tuigroup.ui.page.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuicore.component.gatherimage.ShadeImageView;
import com.tencent.qcloud.tuicore.component.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tuicore.util.ScreenUtil;
import com.tencent.qcloud.tuikit.tuicontact.TUIContactService;
import com.tencent.qcloud.tuikit.tuicontact.ui.view.ContactListView;
import com.tencent.qcloud.tuikit.tuigroup.R;

import java.util.List;

public class MemberIconAdapter extends RecyclerView.Adapter<MemberIconAdapter.ViewHolder> {
    protected List<String> mData;
    protected LayoutInflater mInflater;

    /**
     * Returns the held list itself, not a copy.
     */
    public List<String> getData() {
        return mData;
    }

    private ContactListView.OnItemClickListener mOnClickListener;

    public MemberIconAdapter(List<String> data) {
        this.mData = data;
        mInflater = LayoutInflater.from(TUIContactService.getAppContext());
    }

    @NonNull
    @Override
    public MemberIconAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,int viewType) {
        View v = mInflater.inflate(R.layout.group_member_icon_adapter_item,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder,int position) {

        final String avatarUrl = mData.get(position);
        // The radius is fixed at 28dp in pixels, so unlike the member adapters no layout pass is
        // awaited before loading.
        holder.avatar.setRadius(ScreenUtil.dip2px(28));
        GlideEngine.loadImage(holder.avatar, avatarUrl);
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        if (holder != null) {
            GlideEngine.clear(holder.avatar);
            holder.avatar.setImageResource(0);
        }
        super.onViewRecycled(holder);
    }

    /**
     * Positions at or past the end give null.
     */
    private String getItem(int position) {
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
     * Holds the given list itself and redraws every icon.
     */
    public void setDataSource(List<String> list) {
        this.mData = list;
        this.notifyDataSetChanged();
    }

    public void setOnItemClickListener(ContactListView.OnItemClickListener listener) {
        mOnClickListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder  {
        ShadeImageView avatar;

        public ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.ivAvatar);
        }
    }
}
