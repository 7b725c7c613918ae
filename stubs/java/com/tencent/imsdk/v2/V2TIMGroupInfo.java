/*
 * Stand-in for the chat SDK (com.tencent.imsdk), which no registry here serves: a group's profile, filled from the
 * chat service (custom values travel as UTF-8 text); role is the logged-in user's role in the group.
 */
package com.tencent.imsdk.v2;

import java.util.Map;

public class V2TIMGroupInfo {
    private String groupID;
    private String groupType;
    private String groupName;
    private String faceUrl;
    private String owner;
    private long createTime;
    private int memberCount;
    private int role;
    private Map<String, String> customInfo;

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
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

    public int getMemberCount() {
        return memberCount;
    }

    public int getRole() {
        return role;
    }

    public Map<String, byte[]> getCustomInfo() {
        return V2TIMGroupMemberFullInfo.toBytes(customInfo);
    }

    public void setCustomInfo(Map<String, byte[]> customInfo) {
        this.customInfo = V2TIMGroupMemberFullInfo.toText(customInfo);
    }
}
