/*
 * Holds a date label and the chat preview items listed under it; both fields stay null until they
 * are set.
 */
package com.velvitra.oa.bean;

import com.tencent.qcloud.tuikit.tuichat.bean.PreviewBean;

import java.util.List;

public class ImageVideoArrayBean {
    private String date;
    private List<PreviewBean> showData;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<PreviewBean> getShowData() {
        return showData;
    }

    public void setShowData(List<PreviewBean> showData) {
        this.showData = showData;
    }

}
