/*
 * Immutable content of one guide page: a title, a drawable resource id for the image, and body
 * text, which GuideAdapter binds.
 */
package com.velvitra.oa.bean;

/**
 * 引导页
 */
public class GuideBean {

    private final String title;
    /**
     * Android drawable resource id, passed to setImageResource.
     */
    private final int imageRes;
    private final String content;

    public GuideBean(String title, int imageRes, String content) {
        this.title = title;
        this.imageRes = imageRes;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getContent() {
        return content;
    }
}
