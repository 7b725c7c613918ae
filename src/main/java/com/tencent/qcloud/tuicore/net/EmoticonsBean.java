/*
 * Serializable sticker with an ID and an image address, plus a selection flag for the UI.
 */
package com.tencent.qcloud.tuicore.net;

import java.io.Serializable;

/**
 * 表情
 */
public class EmoticonsBean implements Serializable {

    private String id;
    private String url;
    /**
     * transient keeps the flag out of Java serialization, and Gson skips transient fields by
     * default, so a restored copy starts unselected.
     */
    private transient boolean select;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
