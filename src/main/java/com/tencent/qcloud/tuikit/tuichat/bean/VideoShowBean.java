/*
 * Holds what a video preview needs from a video message: a preview image path, the local video
 * file path and the preview image size. setMessageInfo fills all but duration, which only
 * setDuration sets.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.VideoMessageBean;

import java.io.Serializable;

public class VideoShowBean implements Serializable {

    // 预览图的路径
    private String previewImgPath;
    // 视频的路径
    private String filePath;
    // 视频时长
    private String duration;
    // 预览图宽度
    private int imgWidth;
    // 预览图高度
    private int imgHeight;

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public void setMessageInfo(TUIMessageBean messageBean) {
        // Null or non-video messages return early, leaving the previous values.
        if (messageBean == null || !(messageBean instanceof VideoMessageBean)) return;
        VideoMessageBean videoMessageBean = (VideoMessageBean) messageBean;
        setPreviewImgPath(videoMessageBean.getDataPath());
        // The directory and the UUID are joined as plain strings with no extension, so any
        // separator must already end the directory string; the file may not exist yet.
        setFilePath(TUIConfig.getVideoDownloadDir() + videoMessageBean.getVideoUUID());
        setImgWidth(videoMessageBean.getImgWidth());
        setImgHeight(videoMessageBean.getImgHeight());
    }

    public String getPreviewImgPath() {
        return previewImgPath;
    }

    public void setPreviewImgPath(String previewImgPath) {
        this.previewImgPath = previewImgPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

}
