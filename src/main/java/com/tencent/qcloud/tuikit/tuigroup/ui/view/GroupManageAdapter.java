/*
 * Backs a list of group members, one row per ContactItemBean, with a nickname, an avatar, divider
 * lines and a delete button. getView reuses rows through a MyViewHolder stored in the row's tag
 * and rebinds every field on each call. The avatar is loaded in a Runnable posted to the icon
 * view, and that Runnable is cancelled when the row is rebound. The delete button reports only its
 * position to the listener set through setItemClickChildViewListener, so the caller decides what
 * removal means.
 */
package com.tencent.qcloud.tuikit.tuigroup.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tencent.qcloud.tuicore.component.gatherimage.ShadeImageView;
import com.tencent.qcloud.tuicore.component.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tuicore.util.DarkModeUtils;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemClickChildViewListener;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuigroup.R;
import com.tencent.qcloud.tuikit.tuigroup.TUIGroupService;

import java.util.List;

public class GroupManageAdapter extends BaseAdapter {
    private String mGroupID;
    private Context mContext;
    private List<ContactItemBean> mMemberInfoList;

    public GroupManageAdapter(Context context, String groupID, List<ContactItemBean> list) {
        mContext = context;
        mMemberInfoList = list;
        mGroupID = groupID;
    }

    /**
     * May stay null. In that case delete taps are ignored.
     */
    private OnItemClickChildViewListener itemClickChildViewListener;

    public void setItemClickChildViewListener(OnItemClickChildViewListener listener) {
        itemClickChildViewListener = listener;
    }

    @Override
    public int getCount() {
        return mMemberInfoList.size();
    }

    @Override
    public ContactItemBean getItem(int position) {
        return mMemberInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports ID 0, so callers must identify rows by position or by getItem rather
        // than by ID.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder viewHolder;
        if (convertView == null) {
            // Rows are inflated with the application context from TUIGroupService. Colours below
            // are chosen from the theme of mContext.
            convertView = LayoutInflater.from(TUIGroupService.getAppContext()).inflate(R.layout.item_group_manage, parent, false);
            viewHolder = new MyViewHolder();
            viewHolder.memberIcon = convertView.findViewById(R.id.group_member_icon);
            viewHolder.memberName = convertView.findViewById(R.id.tvNikeName);
            viewHolder.tvDelete = convertView.findViewById(R.id.tvDelete);
            viewHolder.viewLineTop = convertView.findViewById(R.id.viewLineTop);
            viewHolder.viewLineBottom = convertView.findViewById(R.id.viewLineBottom);
            viewHolder.itemGroup = convertView.findViewById(R.id.itemGroup);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyViewHolder) convertView.getTag();
        }

        ContactItemBean info = getItem(position);
        // A load still pending from this row's earlier use is dropped, so it cannot show that
        // member's avatar.
        viewHolder.memberIcon.removeCallbacks(viewHolder.avatarLoad);
        if (!TextUtils.isEmpty(info.getAvatarUrl())) {
            // The load is posted rather than run at once so that it runs after the view has been
            // laid out. A freshly inflated icon would otherwise report a width of 0 to setRadius.
            // The Runnable is kept in the holder so the next bind can cancel it.
            viewHolder.memberIcon.post(viewHolder.avatarLoad = new Runnable() {
                @Override
                public void run() {
                    // Using the full width as the radius rounds the avatar into a circle. For
                    // example, a 40px-wide icon gets radius 40.
                    viewHolder.memberIcon.setRadius(viewHolder.memberIcon.getWidth());
                    GlideEngine.loadImage(viewHolder.memberIcon, info.getAvatarUrl());
                }
            });
        } else {
            // Without a URL, the Glide request for this view is cleared, so a recycled row does
            // not keep the previous member's avatar.
            GlideEngine.clear(viewHolder.memberIcon);
        }

        viewHolder.memberName.setText(info.getNickName());
        // Divider rules for a 3-member list: row 0 shows both lines, row 1 shows only the bottom
        // line, and row 2 shows neither. A single-row list shows only the top line.
        if (position == 0) {
            viewHolder.viewLineTop.setVisibility(View.VISIBLE);
        } else {
            viewHolder.viewLineTop.setVisibility(View.GONE);
        }
        if (position == mMemberInfoList.size() - 1) {
            viewHolder.viewLineBottom.setVisibility(View.GONE);
        } else {
            viewHolder.viewLineBottom.setVisibility(View.VISIBLE);
        }
        // Both branches set all four colours, so a recycled row never keeps the other theme's
        // colours.
        if (DarkModeUtils.isDarkMode(mContext.getApplicationContext())) {
            viewHolder.itemGroup.setBackgroundResource(R.drawable.selector_item_night_bg);
            viewHolder.viewLineTop.setBackgroundColor(Color.parseColor("#0E1319"));
            viewHolder.viewLineBottom.setBackgroundColor(Color.parseColor("#0E1319"));
            viewHolder.memberName.setTextColor(Color.WHITE);
        } else {
            viewHolder.itemGroup.setBackgroundResource(R.drawable.selector_item_light_bg);
            viewHolder.memberName.setTextColor(Color.parseColor("#121212"));
            viewHolder.viewLineTop.setBackgroundColor(Color.parseColor("#F9F9F9"));
            viewHolder.viewLineBottom.setBackgroundColor(Color.parseColor("#F9F9F9"));
        }
        // A new listener is attached on each bind, so a recycled row reports its current position
        // rather than the one it was first built for. The third argument is always null.
        viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickChildViewListener != null) {
                    itemClickChildViewListener.onItemClickChildView(v, position, null);
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the row's views, and the pending avatar Runnable, in the convertView tag.
     */
    private class MyViewHolder {
        private ShadeImageView memberIcon;
        private Runnable avatarLoad;
        private TextView memberName;
        private TextView tvDelete;
        private View viewLineTop, viewLineBottom;
        private ConstraintLayout itemGroup;
    }
}
