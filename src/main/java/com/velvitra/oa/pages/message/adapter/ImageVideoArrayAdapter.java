/*
 * Lists image and video messages grouped under date headings, with each row holding its own
 * four-column grid of thumbnails. The grid items come from the row's ImageVideoArrayBean. A tap
 * opens the preview with the full previewBeanList and the tapped item's stored position in it.
 * That list, the conversation ID and the name must therefore be set before any taps happen.
 */
package com.velvitra.oa.pages.message.adapter;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velvitra.oa.R;
import com.velvitra.oa.bean.ImageVideoArrayBean;
import com.velvitra.oa.pages.message.ImageVideoPreviewActivity;
import com.tencent.qcloud.tuikit.tuichat.bean.PreviewBean;

import java.util.List;

public class ImageVideoArrayAdapter extends BaseQuickAdapter<ImageVideoArrayBean, BaseViewHolder>
        implements LoadMoreModule {
    /**
     * Full list handed to the preview screen from any row; each grid item's getPosition is used as
     * the index into it.
     */
    private List<PreviewBean> previewBeanList;
    private String conversationName;
    private String conversationID;

    public void setPreviewBeanList(List<PreviewBean> previewBeanList) {
        this.previewBeanList = previewBeanList;
    }

    public void setConversationName(String conversationName) {
        this.conversationName = conversationName;
    }

    public void setConversationID(String conversationID) {
        this.conversationID = conversationID;
    }

    public ImageVideoArrayAdapter() {
        super(R.layout.item_image_video_array);
    }

    @Override
    protected void convert(BaseViewHolder holder, ImageVideoArrayBean data) {
        holder.setText(R.id.tvDate, data.getDate());
        RecyclerView recyclerMessage = holder.getView(R.id.recyclerMessage);
        // A new layout manager and grid adapter are made on every bind. With 4 spans, a date with
        // 6 items lays out as a row of 4 and a row of 2.
        recyclerMessage.setLayoutManager(new GridLayoutManager(getContext(), 4));
        ImageVideoAdapter imageVideoAdapter = new ImageVideoAdapter();
        recyclerMessage.setAdapter(imageVideoAdapter);
        imageVideoAdapter.setList(data.getShowData());
        imageVideoAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The fields are read at tap time, so setters called after binding still take
                // effect.
                ImageVideoPreviewActivity.startActivity(getContext(), previewBeanList,
                        imageVideoAdapter.getItem(position).getPosition(), conversationID, conversationName);
            }
        });
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(baseQuickAdapter);
    }
}
