/*
 * A Parcelable department entry with a name, a child id, a user count kept as text and a selection
 * flag. The three strings are written first and the flag last, as one byte; readFromParcel and the
 * Parcel constructor read them back in that same order.
 */
package com.velvitra.oa.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ConcatDepartmentBean implements Parcelable {

    private boolean isSelect;
    private String name;
    private String sonId;
    /**
     * Kept as a String, so any numeric use has to parse it; a null value is written and read back
     * as null.
     */
    private String userCount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSonId() {
        return sonId;
    }

    public void setSonId(String sonId) {
        this.sonId = sonId;
    }

    public String getUserCount() {
        return userCount;
    }

    public void setUserCount(String userCount) {
        this.userCount = userCount;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.sonId);
        dest.writeString(this.userCount);
        // On reading, any nonzero byte becomes true, so 1 gives true and 0 gives false.
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
    }

    /**
     * Overwrites this instance's fields from a Parcel written by writeToParcel: the three strings,
     * then the flag byte.
     */
    public void readFromParcel(Parcel source) {
        this.name = source.readString();
        this.sonId = source.readString();
        this.userCount = source.readString();
        this.isSelect = source.readByte() != 0;
    }

    public ConcatDepartmentBean() {
    }

    /**
     * Entry point for CREATOR; reads exactly as readFromParcel does.
     */
    protected ConcatDepartmentBean(Parcel in) {
        this.name = in.readString();
        this.sonId = in.readString();
        this.userCount = in.readString();
        this.isSelect = in.readByte() != 0;
    }

    /**
     * ConcatBean also uses this creator, through createTypedArrayList, to rebuild its department
     * list.
     */
    public static final Parcelable.Creator<ConcatDepartmentBean> CREATOR = new Parcelable.Creator<ConcatDepartmentBean>() {
        @Override
        public ConcatDepartmentBean createFromParcel(Parcel source) {
            return new ConcatDepartmentBean(source);
        }

        @Override
        public ConcatDepartmentBean[] newArray(int size) {
            return new ConcatDepartmentBean[size];
        }
    };
}
