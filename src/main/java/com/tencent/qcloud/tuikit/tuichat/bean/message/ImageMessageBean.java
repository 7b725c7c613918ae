/*
 * Turns an image message into one ImageBean per SDK image. While processing, it starts downloading
 * the thumbnail to its generated local path. getThumbPath therefore names a file that may still be
 * arriving, and views read it from there.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuicore.util.ImageUtil;
import com.tencent.qcloud.tuikit.tuichat.util.MessageFileDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片消息：原图、缩略图、大图各一项；缩略图下载到 ImageUtil.generateImagePath(它的 UUID, 1)，聊天和预览从那里读
 */
public class ImageMessageBean extends TUIMessageBean {
    private final List<ImageBean> imageBeanList = new ArrayList<>();
    private String thumbPath;

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        setExtra("[图片]");
        V2TIMImageElem imageElem = v2TIMMessage.getImageElem();
        if (imageElem == null || imageElem.getImageList() == null) {
            return;
        }
        for (V2TIMImageElem.V2TIMImage image : imageElem.getImageList()) {
            // Each entry is appended, so the list keeps every image of the element in SDK order.
            imageBeanList.add(new ImageBean(image.getUUID(), image.getType(), image.getUrl()));
            // Only the thumbnail is fetched here, while original and large images keep just their
            // URLs; if several thumbnail entries exist, the last one's path is kept.
            if (image.getType() == V2TIMImageElem.V2TIM_IMAGE_TYPE_THUMB) {
                thumbPath = ImageUtil.generateImagePath(image.getUUID(), image.getType());
                // The URL is already known, so the supplier hands it straight to the downloader's
                // callback; no third argument is given.
                MessageFileDownloader.download(thumbPath, callback -> callback.onSuccess(image.getUrl()), null);
            }
        }
    }

    /**
     * 缩略图的本地路径（可能还在下载），没有缩略图时为 null
     */
    public String getThumbPath() {
        return thumbPath;
    }

    public List<ImageBean> getImageBeanList() {
        return imageBeanList;
    }

    /**
     * 一张图：type 0 原图，1 缩略图，2 大图
     */
    public static class ImageBean {
        private final String uuid;
        private final int type;
        private final String url;

        public ImageBean(String uuid, int type, String url) {
            this.uuid = uuid;
            this.type = type;
            this.url = url;
        }

        public String getUUID() {
            return uuid;
        }

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
    }
}
