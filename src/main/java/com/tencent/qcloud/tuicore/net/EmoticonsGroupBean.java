/*
 * Serializable sticker group with a cover image, its stickers and a UI selection flag; the sticker
 * list can be replaced after loading through setEmoticons.
 */
package com.tencent.qcloud.tuicore.net;

import java.io.Serializable;
import java.util.List;

/**
 * 表情分组，id 为 "0" 的分组是收藏表情
 */
public class EmoticonsGroupBean implements Serializable {

    private String id;
    private String cover;
    /**
     * getEmoticons returns this stored list itself, so changes made through it affect the group.
     */
    private List<EmoticonsBean> emoticons;
    /**
     * Not serialized, so a restored group starts unselected.
     */
    private transient boolean select;

    public String getId() {
        return id;
    }

    public String getCover() {
        return cover;
    }

    public List<EmoticonsBean> getEmoticons() {
        return emoticons;
    }

    public void setEmoticons(List<EmoticonsBean> emoticons) {
        this.emoticons = emoticons;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
