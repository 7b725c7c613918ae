/*
 * Base class for list items grouped by index letter. Subclasses supply getTarget,
 * IndexBarDataHelper writes the computed letter into baseIndexTag for items that are not top, and
 * the same tag is returned as the suspension header text. Top items keep whatever tag the caller
 * set.
 */
package com.tencent.qcloud.tuikit.tuicontact.component.indexlib.IndexBar.bean;

import com.tencent.qcloud.tuikit.tuicontact.component.indexlib.suspension.ISuspensionInterface;

/**
 * 按索引字母分组的数据：索引字母由 getTarget 的首字（汉字取拼音首字母）得出；置顶的数据保留自己设的索引
 */
public abstract class BaseIndexBean implements ISuspensionInterface {
    private String baseIndexTag;
    private boolean isTop;

    public abstract String getTarget();

    public String getBaseIndexTag() {
        return baseIndexTag;
    }

    public void setBaseIndexTag(String baseIndexTag) {
        this.baseIndexTag = baseIndexTag;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    @Override
    public boolean isShowSuspension() {
        return true;
    }

    @Override
    public String getSuspensionTag() {
        return baseIndexTag;
    }
}
