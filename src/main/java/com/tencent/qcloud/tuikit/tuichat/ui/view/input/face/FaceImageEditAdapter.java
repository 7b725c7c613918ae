/*
 * Grid adapter for the emoticon edit screen. Like the plain adapter, it loads each entry with
 * Glide and shows the add drawable for null. While its edit flag is set, it also draws a selection
 * icon and an overlay from each entry's select flag. It keeps the list passed to its constructor,
 * so the owning activity can change that list directly and then notify.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.input.face;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.qcloud.tuicore.net.EmoticonsBean;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemClickListener;

import java.util.List;

public class FaceImageEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    private List<EmoticonsBean> emoticonsBeanList;

    public List<EmoticonsBean> getData(){
        return emoticonsBeanList;
    }

    public void setData(List<EmoticonsBean> emoticonsBeanList){
        this.emoticonsBeanList=emoticonsBeanList;
        notifyDataSetChanged();
    }

    public FaceImageEditAdapter(Context context,List<EmoticonsBean> emoticonsBeanList) {
        mContext = context;
        // Keeps the caller's list reference, so the activity's showData and getData() are the same
        // list.
        this.emoticonsBeanList=emoticonsBeanList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private boolean isEdit;

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * Only stores the flag; tiles redraw after the caller notifies, as changeView does with
     * notifyDataSetChanged.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FaceHolder(LayoutInflater.from(mContext).inflate(R.layout.item_face_image_edit, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FaceHolder) {
            FaceHolder mHolder = (FaceHolder) holder;
            if (emoticonsBeanList.get(position)==null) {
                try {
                    Glide.with(mContext).load(R.drawable.ic_face_add).into(mHolder.ivFace);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Glide.with(mContext).load(emoticonsBeanList.get(position).getUrl()).into(mHolder.ivFace);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // In edit mode the state icon is made visible, and the icon and overlay are set only
            // for non-null entries. A selected entry gets the checked icon and a translucent white
            // overlay, and an unselected one gets a transparent background (color 0).
            if (isEdit()) {
                mHolder.ivState.setVisibility(View.VISIBLE);
                if (emoticonsBeanList.get(position)!=null){
                    mHolder.ivState.setImageResource(emoticonsBeanList.get(position).isSelect() ? R.drawable.icon_select_all : R.drawable.icon_select_all_normal);
                    mHolder.viewThumb.setVisibility(View.VISIBLE);
                    mHolder.viewThumb.setBackgroundColor(emoticonsBeanList.get(position).isSelect() ? Color.parseColor("#66ffffff") : 0);
                }
            } else {
                // Outside edit mode, both selection views are hidden whatever the select flags
                // hold.
                mHolder.ivState.setVisibility(View.GONE);
                mHolder.viewThumb.setVisibility(View.GONE);
            }
            // Reports the position captured at bind time, and does nothing without a listener.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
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
        // A null list counts as empty.
        return emoticonsBeanList == null ? 0 : emoticonsBeanList.size();
    }

    /**
     * Holds the image, selection icon and overlay views, found once for each inflated tile.
     */
    private class FaceHolder extends RecyclerView.ViewHolder {
        private ImageView ivFace;
        private ImageView ivState;
        private View viewThumb;

        public FaceHolder(View itemView) {
            super(itemView);
            ivFace = itemView.findViewById(R.id.ivFace);
            ivState = itemView.findViewById(R.id.ivState);
            viewThumb = itemView.findViewById(R.id.viewThumb);
        }
    }
}
