/*
 * Mutable group record that GroupInfoPresenter fills and passes to the group info page. The
 * setters for the custom map, member list and icon list copy their input, so later changes to the
 * caller's collections do not reach this object, while the getters return the internal objects
 * themselves.
 */
package com.tencent.qcloud.tuikit.tuigroup.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群资料：页面之间用 Intent 传递 (Serializable)，所以字段都要能序列化
 */
public class GroupInfo implements Serializable {

    private String id;
    private String groupName;
    private String faceUrl;
    private String owner;
    // 群自定义字段，如 "type" = "DEPARTMENT" (部门群)
    private HashMap<String, byte[]> customInfoMap = new HashMap<>();
    /**
     * Starts empty. setMemberDetails replaces it with a copy.
     */
    private ArrayList<GroupMemberInfo> memberDetails = new ArrayList<>();
    // 群头像：群有头像时是它，否则由成员头像合成
    private List<Object> iconUrlList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public Map<String, byte[]> getCustomInfoMap() {
        return customInfoMap;
    }

    public void setCustomInfoMap(Map<String, byte[]> customInfoMap) {
        // A null map becomes an empty one, so customInfoMap is never null and isDepartment can
        // read it without a check.
        this.customInfoMap = customInfoMap == null ? new HashMap<>() : new HashMap<>(customInfoMap);
    }

    /**
     * 部门群 (自定义字段 "type" 为 "DEPARTMENT")
     */
    public boolean isDepartment() {
        byte[] type = customInfoMap.get("type");
        // The bytes are decoded with the platform default charset and compared case-sensitively
        // with DEPARTMENT.
        return type != null && new String(type).equals("DEPARTMENT");
    }

    public List<GroupMemberInfo> getMemberDetails() {
        return memberDetails;
    }

    public void setMemberDetails(List<GroupMemberInfo> memberDetails) {
        // The list must be non-null, since it is copied directly.
        this.memberDetails = new ArrayList<>(memberDetails);
    }

    public List<Object> getIconUrlList() {
        return iconUrlList;
    }

    public void setIconUrlList(List<Object> iconUrlList) {
        // null stays null, meaning no icon list is set.
        this.iconUrlList = iconUrlList == null ? null : new ArrayList<>(iconUrlList);
    }
}
