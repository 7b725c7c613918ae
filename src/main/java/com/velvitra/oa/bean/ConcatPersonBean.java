/*
 * Contact-list person that is passed between screens as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the same five fields in the same order, so any new field must go at the
 * same place in both.
 */
package com.velvitra.oa.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通讯录人员，userId 即聊天账号
 */
public class ConcatPersonBean implements Parcelable {

    private String userId;
    private String nickname;
    private String avatar;
    private String position;
    /**
     * Leader flag stored as an int; the meaning of its values is not defined here.
     */
    private int isLeader;

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPosition() {
        return position;
    }

    public int getIsLeader() {
        return isLeader;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is userId, nickname, avatar, position, then isLeader, matching the reads in
        // the constructor below.
        dest.writeString(this.userId);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeString(this.position);
        dest.writeInt(this.isLeader);
    }

    /**
     * Reads the fields in write order; any mismatch would shift every field that follows.
     */
    protected ConcatPersonBean(Parcel in) {
        this.userId = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.position = in.readString();
        this.isLeader = in.readInt();
    }

    /**
     * Used by Android to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ConcatPersonBean> CREATOR = new Parcelable.Creator<ConcatPersonBean>() {
        @Override
        public ConcatPersonBean createFromParcel(Parcel source) {
            return new ConcatPersonBean(source);
        }

        @Override
        public ConcatPersonBean[] newArray(int size) {
            return new ConcatPersonBean[size];
        }
    };
}
