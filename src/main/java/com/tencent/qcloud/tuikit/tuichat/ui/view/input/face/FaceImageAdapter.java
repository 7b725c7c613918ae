/*
 * Read-only grid adapter for emoticons that turns each entry into an image tile loaded with Glide
 * and shows the add drawable for a null entry. Taps are passed by position to the registered
 * OnItemClickListener. The constructor takes no list, so the grid is empty until setData supplies
 * one.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.input.face;

import android.content.Context;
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

public class FaceImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    /**
     * Stored as given by setData, so later changes the caller makes to that list appear after a
     * notify call.
     */
    private List<EmoticonsBean> emoticonsBeanList;

    public List<EmoticonsBean> getData() {
        return emoticonsBeanList;
    }

    public void setData(List<EmoticonsBean> emoticonsBeanList) {
        this.emoticonsBeanList = emoticonsBeanList;
        notifyDataSetChanged();
    }

    public FaceImageAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FaceHolder(LayoutInflater.from(mContext).inflate(R.layout.item_face_image, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FaceHolder) {
            FaceHolder mHolder = (FaceHolder) holder;
            // A null entry renders as the add icon; load exceptions are printed rather than
            // thrown, leaving the tile as it was.
            if (emoticonsBeanList.get(position) == null) {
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
            // The click reports the position captured at bind time and is ignored when no listener
            // is set.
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

    private class FaceHolder extends RecyclerView.ViewHolder {
        private ImageView ivFace;

        public FaceHolder(View itemView) {
            super(itemView);
            ivFace = itemView.findViewById(R.id.ivFace);
        }
    }
}
