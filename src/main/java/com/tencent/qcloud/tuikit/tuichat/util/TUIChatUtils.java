/*
 * Provides chat helpers. getOriginImagePath gives a local original image only for the sender's own
 * image messages whose source file still exists, and ImageMessageHolder uses it to prefer that
 * file over the thumbnail.
 */
package com.tencent.qcloud.tuikit.tuichat.util;

import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.qcloud.tuicore.util.FileUtil;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

/**
 * 聊天组件的公共方法
 */
public class TUIChatUtils {

    /**
     * 本机上的原图：自己发送的图片消息里仍在的源文件；没有时为 null
     */
    public static String getOriginImagePath(TUIMessageBean messageBean) {
        if (!(messageBean instanceof ImageMessageBean) || !messageBean.isSelf()) {
            return null;
        }
        V2TIMImageElem imageElem = messageBean.getV2TIMMessage().getImageElem();
        // The path stored in the image element is checked on disk, and null is returned if no file
        // is found there.
        if (imageElem != null && FileUtil.isExists(imageElem.getPath())) {
            return imageElem.getPath();
        }
        return null;
    }
}
