/*
 * Mutable data holder with no logic: fields start as null and false until set, so a new tab begins
 * unselected.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.input.face;

/**
 * 表情面板底部的一个标签：id 为 "emoji" 的是内置表情，其它为表情分组 (cover 为分组封面地址)
 */
public class FaceMenuBean {

    private String id;
    private String cover;
    private boolean select;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
