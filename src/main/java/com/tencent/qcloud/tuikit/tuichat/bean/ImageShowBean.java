/*
 * Holds what an image preview screen needs from an image message: UUID, remote URL, preview path
 * and whether that preview is the original. setMessageInfo fills these from the message's image
 * list and local files, checking for a downloaded original at the path generated from the UUID.
 * downloadImage then fetches the url field into a caller-chosen path, forwarding progress, success
 * and errors to one CustomizeDownloadCallback.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import com.tencent.imsdk.common.IMCallback;
import com.tencent.imsdk.message.DownloadParam;
import com.tencent.imsdk.message.DownloadProgressInfo;
import com.tencent.imsdk.message.MessageCenter;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.util.FileUtil;
import com.tencent.qcloud.tuicore.util.ImageUtil;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ProgressInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.interfaces.CustomizeDownloadCallback;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils;

import java.io.Serializable;
import java.util.List;

public class ImageShowBean implements Serializable {

    // 预览图片的路径
    private String previewImgPath;
    /**
     * Set from each image entry in turn, so it ends up holding the last entry's UUID.
     */
    private String uuid;

    /**
     * Only set by setMessageInfo from a type 0 entry or through setUrl; downloadImage reads it.
     */
    public String url;

    //是否是原图
    private boolean isOrigin;


    public boolean getIsOrigin() {
        return isOrigin;
    }

    public void setIsOrigin(boolean origin) {
        isOrigin = origin;
    }

    public String getPreviewImgPath() {
        return previewImgPath;
    }

    public void setPreviewImgPath(String previewImgPath) {
        this.previewImgPath = previewImgPath;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    /**
     * Null or non-image messages return early and leave every field unchanged.
     */
    public void setMessageInfo(TUIMessageBean messageBean) {
        if (messageBean == null || !(messageBean instanceof ImageMessageBean)) return;

        ImageMessageBean imageMessageBean = (ImageMessageBean) messageBean;
        String originPath = TUIChatUtils.getOriginImagePath(imageMessageBean);
        boolean originMessage = false;
        if (originPath != null) {
            originMessage = true;
        }
        List<ImageMessageBean.ImageBean> imageBeanList = imageMessageBean.getImageBeanList();
        // No local original was found through TUIChatUtils, so the preview falls back to the
        // generated thumbnail path; that path is not checked for existence here.
        for (int i = 0; i < imageBeanList.size(); i++) {
            ImageMessageBean.ImageBean image = imageBeanList.get(i);
            setUuid(image.getUUID());

            if (image.getType() == 0) {
                setUrl(image.getUrl());
            }
            if (image.getType() == V2TIMImageElem.V2TIM_IMAGE_TYPE_THUMB) {
                if (!originMessage) {
                    originPath = ImageUtil.generateImagePath(image.getUUID(), V2TIMImageElem.V2TIM_IMAGE_TYPE_THUMB);
                }
            }
        }



        // Uses the last UUID from the loop; when an original file already exists there, it wins
        // over every other candidate.
        String fileOriginPath = getOriginPath();
        if (fileOriginPath.isEmpty()) {
            // A local original found above is the preview, so it counts as the original.
            setIsOrigin(originMessage);
            // originPath can still be null if the list has no thumbnail entry and no local
            // original was found.
            setPreviewImgPath(originPath);
        } else {
            setIsOrigin(true);
            setPreviewImgPath(fileOriginPath);
        }
    }

    /**
     * Returns the generated original-image path only when the file exists, otherwise an empty
     * string, never null.
     */
    private String getOriginPath() {
        String originPath = ImageUtil.generateImagePath(getUuid(), 0);
        if (FileUtil.isExists(originPath)) {
            return originPath;
        }

        return "";
    }

    /**
     * 下载原图
     */
    public void downloadImage(String path, final CustomizeDownloadCallback downloadCallback) {
        // Downloads straight from the url field to path; url must have been set beforehand.
        DownloadParam param = new DownloadParam();
        param.setDownloadFlag(DownloadParam.DOWNLOAD_FLAG_REQUEST_DIRECT_DOWNLOAD);
        param.setDownloadUrl(url);
        param.setFileSavePath(path);
        // Progress updates are converted to ProgressInfo (current, total size); a null
        // downloadCallback is tolerated in every branch.
        V2TIMValueCallback<DownloadProgressInfo> progressCallback = new V2TIMValueCallback<DownloadProgressInfo>() {
                @Override
                public void onSuccess(DownloadProgressInfo progress) {
                    ProgressInfo progressInfo = new ProgressInfo(progress.getCurrentSize(), progress.getTotalSize());
                    if (downloadCallback != null) {
                        downloadCallback.onProgress(progressInfo);
                    }
                }

                @Override
                public void onError(int i, String s) {
                    if (downloadCallback != null) {
                        downloadCallback.onError(i, s);
                    }
                }
            };
            V2TIMCallback completeCallback = new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    if (downloadCallback != null) {
                        downloadCallback.onSuccess();
                    }
                }

                @Override
                public void onError(int i, String s) {
                    if (downloadCallback != null) {
                        downloadCallback.onError(i, s);
                    }
                }
            };
            // Both wrappers only delegate to super, which hands results to the V2TIM callbacks
            // above.
            MessageCenter.getInstance().downloadMessageElement(param,
                new IMCallback<DownloadProgressInfo>(progressCallback) {
                    @Override
                    public void success(DownloadProgressInfo downloadProgressInfo) {
                        super.success(downloadProgressInfo);
                    }

                    @Override
                    public void fail(int code, String desc) {
                        super.fail(code, desc);
                    }
                },
                new IMCallback(completeCallback) {
                    @Override
                    public void success(Object o) {
                        super.success(o);
                    }

                    @Override
                    public void fail(int code, String desc) {
                        super.fail(code, desc);
                    }
                });
    }

}
