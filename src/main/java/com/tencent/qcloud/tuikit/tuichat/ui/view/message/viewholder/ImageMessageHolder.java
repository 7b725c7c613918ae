package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.component.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tuicore.util.DateTimeUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.VideoMessageBean;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils;

/**
 * 图片消息和视频消息：图片显示缩略图，视频显示封面和时长；点击交给聊天页面 (打开预览)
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
        msgContentFrame.setBackground(null);
        contentImage.setOnClickListener(v -> {
            if (onItemClickChildViewListener != null) {
                onItemClickChildViewListener.onItemClickChildView(v, position, msg);
            }
        });
        contentImage.setOnLongClickListener(v -> msgContentFrame.performLongClick());
        if (msg instanceof VideoMessageBean) {
            VideoMessageBean videoBean = (VideoMessageBean) msg;
            videoDurationText.setVisibility(View.VISIBLE);
            videoDurationText.setText(DateTimeUtil.formatSecondsTo00(videoBean.getDuration()));
            if (videoBean.getDataPath() != null) {
                GlideEngine.loadImage(contentImage, videoBean.getDataPath());
            } else {
                msg.getV2TIMMessage().getVideoElem().getSnapshotUrl(new V2TIMValueCallback<String>() {
                    @Override
                    public void onSuccess(String url) {
                        GlideEngine.loadImage(contentImage, url);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        GlideEngine.clear(contentImage);
                    }
                });
            }
        } else {
            videoDurationText.setVisibility(View.GONE);
            String localPath = TUIChatUtils.getOriginImagePath(msg);
            GlideEngine.loadImage(contentImage, localPath != null ? localPath : thumbUrl((ImageMessageBean) msg));
        }
    }

    // 缩略图的地址，没有缩略图时取第一张
    private static String thumbUrl(ImageMessageBean imageBean) {
        String url = null;
        for (ImageMessageBean.ImageBean image : imageBean.getImageBeanList()) {
            if (url == null || image.getType() == V2TIMImageElem.V2TIM_IMAGE_TYPE_THUMB) {
                url = image.getUrl();
            }
        }
        return url;
    }
}
