/*
 * Stand-in for the chat SDK (com.tencent.imsdk), which no registry here serves: an image message's pictures
 * (original, thumb, large; filled from the chat service). The local file (path) is known only for images sent from
 * this device, which nothing here makes: from the service it is null.
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMImageElem {
    public static final int V2TIM_IMAGE_TYPE_THUMB = 1;

    private String path;
    private List<V2TIMImage> imageList = new ArrayList<>();

    public String getPath() {
        return path;
    }

    public List<V2TIMImage> getImageList() {
        return imageList;
    }

    /** One picture of an image message, stored by the chat service. */
    public static class V2TIMImage {
        private String uuid;
        private int type;
        private int width;
        private int height;
        private String url;

        public String getUUID() {
            return uuid;
        }

        public int getType() {
            return type;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getUrl() {
            return url;
        }
    }
}
