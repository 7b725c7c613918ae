/*
 * Carries the parameters of a create-group or add-members request between components as a
 * Parcelable. Each constructor fills a different subset of fields. When no member list was
 * supplied, getMemberArrayList derives one from those fields on first use and caches it.
 * writeToParcel, readFromParcel and the Parcel constructor must keep the same field order.
 */
package com.tencent.qcloud.tuicore.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.imsdk.v2.V2TIMManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 处理创建群聊、群添加人员操作
 */
public class OperateGroupBean implements Parcelable {

    /**
     * getMemberArrayList compares type against these codes. The list-taking constructor sets
     * neither, leaving type at 0.
     */
    public final static int TYPE_PRIVATE_CREATE_GROUP = 10000;
    public final static int TYPE_GROUP_ADD_PERSON = 20000;

    private String userID;
    private String avatar;
    private String nikeName;
    private String groupID;
    /**
     * Starts empty rather than null, so getMemberArrayList can split it even when the create-group
     * constructor never set it.
     */
    private String groupMembersID = "";
    private int type;
    private List<String> memberArrayList;

    /**
     * 添加人员
     */
    public OperateGroupBean(String groupID, String groupMembersID) {
        this.groupID = groupID;
        this.type = TYPE_GROUP_ADD_PERSON;
        this.groupMembersID = groupMembersID;
    }

    /**
     * 创建群聊
     */
    public OperateGroupBean(String userID, String avatar, String nikeName) {
        this.userID = userID;
        this.avatar = avatar;
        this.nikeName = nikeName;
        this.type = TYPE_PRIVATE_CREATE_GROUP;
    }

    /**
     * Sets no type, so type stays 0. If the given list is null or empty, getMemberArrayList treats
     * the bean like an add-members request.
     */
    public OperateGroupBean(String groupID, List<String> memberArrayList) {
        this.groupID = groupID;
        this.memberArrayList = memberArrayList;
    }

    /**
     * Builds and caches a list when none is held or the held one is empty. Create-group gives
     * [userID, login user]; every other type splits groupMembersID on '、', so "u1、u2" gives [u1,
     * u2]. Arrays.asList returns a fixed-size list, so callers cannot add to or remove from that
     * result.
     */
    public List<String> getMemberArrayList() {
        if (memberArrayList == null || memberArrayList.size() == 0) {
            memberArrayList = new ArrayList<>();

            if (type == TYPE_PRIVATE_CREATE_GROUP) {
                memberArrayList.add(userID);
                memberArrayList.add(V2TIMManager.getInstance().getLoginUser());
            } else {
                String[] stringsMembers = getGroupMembersID().split("、");
                memberArrayList = Arrays.asList(stringsMembers);
            }
        }
        return memberArrayList;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNikeName() {
        return nikeName;
    }

    public void setNikeName(String nikeName) {
        this.nikeName = nikeName;
    }

    public String getGroupMembersID() {
        return groupMembersID;
    }

    public void setGroupMembersID(String groupMembersID) {
        this.groupMembersID = groupMembersID;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order of six strings-and-int fields followed by the list must be matched exactly by
     * both readers.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userID);
        dest.writeString(avatar);
        dest.writeString(nikeName);
        dest.writeString(groupID);
        dest.writeString(groupMembersID);
        dest.writeInt(type);
        dest.writeStringList(memberArrayList);
    }

    /**
     * Overwrites every field from the parcel in write order, the same sequence as the Parcel
     * constructor. Any change to one must be made to the other.
     */
    public void readFromParcel(Parcel src) {
        userID = src.readString();
        avatar = src.readString();
        nikeName = src.readString();
        groupID = src.readString();
        groupMembersID = src.readString();
        type = src.readInt();
        memberArrayList = src.createStringArrayList();
    }

    public static final Parcelable.Creator<OperateGroupBean> CREATOR
            = new Parcelable.Creator<OperateGroupBean>() {
        @Override
        public OperateGroupBean createFromParcel(Parcel in) {
            return new OperateGroupBean(in);
        }

        @Override
        public OperateGroupBean[] newArray(int size) {
            return new OperateGroupBean[size];
        }
    };

    /**
     * Used by CREATOR to rebuild the bean. Reading out of write order would shift values into the
     * wrong fields.
     */
    protected OperateGroupBean(Parcel in) {
        userID = in.readString();
        avatar = in.readString();
        nikeName = in.readString();
        groupID = in.readString();
        groupMembersID = in.readString();
        type = in.readInt();
        memberArrayList = in.createStringArrayList();
    }
}
