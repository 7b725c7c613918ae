/*
 * Pairs an IM group's info object with a list of icon URLs for display. When the group has a face
 * URL, that URL seeds the list.
 */
package com.velvitra.oa.bean;

import com.tencent.imsdk.v2.V2TIMGroupInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoBean {
    private V2TIMGroupInfo groupInfo;
    private List<Object> iconUrlList = new ArrayList<>();


    public V2TIMGroupInfo getGroupInfo() {
        return groupInfo;
    }

    /**
     * A group with a non-empty face URL replaces the icon list with a new one-element list holding
     * that URL. A null group, or a missing or empty URL, leaves the current list as it is, and
     * that list starts out empty.
     */
    public void setGroupInfo(V2TIMGroupInfo groupInfo) {
        this.groupInfo = groupInfo;
        if (groupInfo != null && groupInfo.getFaceUrl() != null && !groupInfo.getFaceUrl().isEmpty()) {
            List<Object> strings = new ArrayList<>();
            strings.add(groupInfo.getFaceUrl());
            setIconUrlList(strings);
        }
    }

    public List<Object> getIconUrlList() {
        return iconUrlList;
    }

    public void setIconUrlList(List<Object> iconUrlList) {
        this.iconUrlList = iconUrlList;
    }
}
