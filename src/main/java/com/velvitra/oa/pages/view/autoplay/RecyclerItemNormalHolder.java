package com.velvitra.oa.pages.view.autoplay;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.tencent.qcloud.tuikit.tuichat.bean.PreviewBean;
import com.tencent.qcloud.tuikit.tuichat.bean.VideoShowBean;
import com.velvitra.oa.R;

/**
 * 预览页的视频：列表播放器，封面为视频截图，点击封面播放
 */
public class RecyclerItemNormalHolder extends RecyclerView.ViewHolder {

    public static final String TAG = "RecyclerView2List";

    private final Activity context;
    private final StandardGSYVideoPlayer gsyVideoPlayer;
    private final ImageView imageView;
    private RecyclerView.Adapter recyclerBaseAdapter;
    public View btnClose, btnArray, btnMore;

    public RecyclerItemNormalHolder(Activity context, @NonNull View itemView) {
        super(itemView);
        this.context = context;
        gsyVideoPlayer = itemView.findViewById(R.id.videoPlayer);
        btnClose = itemView.findViewById(R.id.btnClose);
        btnArray = itemView.findViewById(R.id.btnArray);
        btnMore = itemView.findViewById(R.id.btnMore);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public void setRecyclerBaseAdapter(RecyclerView.Adapter adapter) {
        this.recyclerBaseAdapter = adapter;
    }

    public void onBind(int position, PreviewBean previewBean) {
        VideoShowBean videoBean = previewBean.getVideoBean();
        Glide.with(context).load(videoBean.getPreviewImgPath()).into(imageView);
        gsyVideoPlayer.setThumbImageView(imageView);
        gsyVideoPlayer.setUp(videoBean.getFilePath(), true, "");
        gsyVideoPlayer.setPlayTag(TAG);
        gsyVideoPlayer.setPlayPosition(position);
    }
}
