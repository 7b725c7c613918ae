/*
 * Binds image and video messages into one image view. A video shows the picture at the bean's data
 * path plus its duration formatted by DateTimeUtil. An image uses the sender's original local file
 * when it exists and falls back to the thumbnail path. Taps go to the chat page's child-click
 * listener, and long presses go to the content frame, as in FaceMessageHolder.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.tuicore.component.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tuicore.util.DateTimeUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.VideoMessageBean;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils;

/**
 * 图片消息和视频消息：图片显示缩略图，视频显示封面和时长（都是消息下载到本地的文件）；点击交给聊天页面 (打开预览)
 */
public class ImageMessageHolder extends MessageContentHolder {

    private final ImageView contentImage;
    private final TextView videoDurationText;

    public ImageMessageHolder(View itemView) {
        super(itemView);
        contentImage = itemView.findViewById(R.id.chat_msg_image);
        videoDurationText = itemView.findViewById(R.id.chat_msg_video_duration);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.chat_message_image;
    }

    @Override
    public void layoutVariableViews(TUIMessageBean msg, int position) {
        // Clears the bubble background that layoutViews set just before calling this method.
        msgContentFrame.setBackground(null);
        contentImage.setOnClickListener(v -> {
            if (onItemClickChildViewListener != null) {
                onItemClickChildViewListener.onItemClickChildView(v, position, msg);
            }
        });
        contentImage.setOnLongClickListener(v -> msgContentFrame.performLongClick());
        if (msg instanceof VideoMessageBean) {
            VideoMessageBean videoBean = (VideoMessageBean) msg;
            // Visibility is set on both branches because a recycled holder may have shown a video
            // before.
            videoDurationText.setVisibility(View.VISIBLE);
            videoDurationText.setText(DateTimeUtil.formatSecondsTo00(videoBean.getDuration()));
            GlideEngine.loadImage(contentImage, videoBean.getDataPath());
        } else {
            videoDurationText.setVisibility(View.GONE);
            // getOriginImagePath returns a path only for the sender's own image whose source file
            // still exists, so a received image always loads the thumbnail path.
            String localPath = TUIChatUtils.getOriginImagePath(msg);
            // The cast requires that every non-video message bound to this holder is an
            // ImageMessageBean.
            GlideEngine.loadImage(contentImage, localPath != null ? localPath : ((ImageMessageBean) msg).getThumbPath());
        }
    }
}
