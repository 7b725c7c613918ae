/*
 * Read-only Serializable value for a group announcement, holding the text, the creator's user ID
 * and the creation time, with getters and no setters.
 */
package com.tencent.qcloud.tuicore.bean;

import java.io.Serializable;

/**
 * 群公告
 */
public class NotificationBean implements Serializable {

    private String content;
    private String createdUserId;
    private long createdTime;

    public String getContent() {
        return content;
    }

    public String getCreatedUserId() {
        return createdUserId;
    }

    public long getCreatedTime() {
        return createdTime;
    }
}
