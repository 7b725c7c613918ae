/*
 * Carries one previewable image or video message together with its list position, time, type and
 * message ID.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;

/**
 * 预览的图片消息和视频消息的bean
 */
public class PreviewBean implements Serializable {

    /**
     * Intended values for type; setType accepts any int, and nothing here links type to which of
     * imageBean or videoBean is filled.
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    // 消息在列表中的位置
    private int position;
    private ImageShowBean imageBean;
    private VideoShowBean videoBean;

    private long time;

    // 消息类型
    private int type;

    private String messageID;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ImageShowBean getImageBean() {
        return imageBean;
    }

    public void setImageBean(ImageShowBean imageBean) {
        this.imageBean = imageBean;
    }

    public VideoShowBean getVideoBean() {
        return videoBean;
    }

    public void setVideoBean(VideoShowBean videoBean) {
        this.videoBean = videoBean;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }
}
