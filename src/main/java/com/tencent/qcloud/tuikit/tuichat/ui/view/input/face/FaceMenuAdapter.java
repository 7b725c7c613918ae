/*
 * Binds the menu strip of the face panel. Each entry is drawn with a selection background or a
 * transparent one, shows the built-in emoji icon for id "emoji" or else loads the group's cover
 * with Glide, and reports its position to the click listener. The list is the same instance
 * FaceManageFragment mutates before calling notifyDataSetChanged.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.input.face;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemClickListener;

import java.util.List;

public class FaceMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClickListener onItemClickListener;
    private Context mContext;
    /**
     * Holds the caller's list reference, so select-flag changes made by the owner show up on the
     * next notify.
     */
    private List<FaceMenuBean> emoticonsMenuList;

    public FaceMenuAdapter(Context context, List<FaceMenuBean> emoticonsMenuList) {
        mContext = context;
        this.emoticonsMenuList = emoticonsMenuList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MenuHolder(LayoutInflater.from(mContext).inflate(R.layout.item_face_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MenuHolder) {
            MenuHolder menuHolder = (MenuHolder) holder;
            // Both branches set the background explicitly, because recycled holders still carry
            // the previous item's look.
            if (emoticonsMenuList.get(position).isSelect()) {
                menuHolder.fvMenuGroup.setBackgroundResource(R.drawable.shape_face_menu_select_bg);
            } else {
                menuHolder.fvMenuGroup.setBackgroundColor(Color.TRANSPARENT);
            }

            // Requires a non-null id; group entries take theirs from the fetched group beans.
            if (emoticonsMenuList.get(position).getId().equals("emoji")) {
                try {
                    // Load failures are caught and logged, and the image view is left unchanged.
                    Glide.with(mContext).load(R.drawable.ic_face_emoji).into(menuHolder.ivMenu);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Glide.with(mContext).load(emoticonsMenuList.get(position).getCover()).into(menuHolder.ivMenu);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A new listener replaces the old one on every bind, so a recycled view reports the
            // position it was last bound to.
            menuHolder.fvMenuGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return emoticonsMenuList == null ? 0 : emoticonsMenuList.size();
    }

    private class MenuHolder extends RecyclerView.ViewHolder {

        private ImageView ivMenu;
        private FrameLayout fvMenuGroup;

        public MenuHolder(@NonNull View itemView) {
            super(itemView);
            ivMenu = itemView.findViewById(R.id.ivMenu);
            fvMenuGroup = itemView.findViewById(R.id.fvMenuGroup);
        }
    }
}
