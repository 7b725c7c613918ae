package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片消息：原图、缩略图、大图各一项
 */
public class ImageMessageBean extends TUIMessageBean {
    private final List<ImageBean> imageBeanList = new ArrayList<>();

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        setExtra("[图片]");
        V2TIMImageElem imageElem = v2TIMMessage.getImageElem();
        if (imageElem == null || imageElem.getImageList() == null) {
            return;
        }
        for (V2TIMImageElem.V2TIMImage image : imageElem.getImageList()) {
            imageBeanList.add(new ImageBean(image.getUUID(), image.getType(), image.getUrl()));
        }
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
