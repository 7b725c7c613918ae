/*
 * Wraps a person entry or a department entry as one row of a multi-type list adapter. getItemType
 * reports the row kind from the type field, which the adapter uses to pick a layout. Which nested
 * bean gets filled is left to the code that sets type. A whole row, both nested beans included,
 * can be parcelled, and its fields are read back in the order they were written.
 */
package com.velvitra.oa.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ConcatShowBean implements MultiItemEntity, Parcelable {
    /**
     * These are the values getItemType returns, so they must match the item types registered with
     * the list adapter.
     */
    public static final int TYPE_PERSON = 10000;
    public static final int TYPE_DEPARTMENT = 20000;
    /**
     * Row-level selection state, kept apart from any flag inside the nested beans.
     */
    private boolean isSelect;
    private int type;
    private ConcatPersonBean personBean;
    private ConcatDepartmentBean departmentBean;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    /**
     * Returns the same value as getType; MultiItemEntity requires it so the adapter can tell
     * person rows from department rows.
     */
    @Override
    public int getItemType() {
        return type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ConcatPersonBean getPersonBean() {
        return personBean;
    }

    public void setPersonBean(ConcatPersonBean personBean) {
        this.personBean = personBean;
    }

    public ConcatDepartmentBean getDepartmentBean() {
        return departmentBean;
    }

    public void setDepartmentBean(ConcatDepartmentBean departmentBean) {
        this.departmentBean = departmentBean;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
        dest.writeInt(this.type);
        // writeParcelable records the class name before the bean's data and writes a null bean as
        // a null marker, so the unused side of a row may stay null.
        dest.writeParcelable(this.personBean, flags);
        dest.writeParcelable(this.departmentBean, flags);
    }

    /**
     * Refills this row in write order: flag byte, type int, person bean, then department bean.
     */
    public void readFromParcel(Parcel source) {
        this.isSelect = source.readByte() != 0;
        this.type = source.readInt();
        // The class loader lets readParcelable find the creator of the class named in the stream;
        // a null written earlier is read back as null.
        this.personBean = source.readParcelable(ConcatPersonBean.class.getClassLoader());
        this.departmentBean = source.readParcelable(ConcatDepartmentBean.class.getClassLoader());
    }

    public ConcatShowBean() {
    }

    /**
     * Reads in the same sequence as readFromParcel; used by CREATOR.
     */
    protected ConcatShowBean(Parcel in) {
        this.isSelect = in.readByte() != 0;
        this.type = in.readInt();
        this.personBean = in.readParcelable(ConcatPersonBean.class.getClassLoader());
        this.departmentBean = in.readParcelable(ConcatDepartmentBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<ConcatShowBean> CREATOR = new Parcelable.Creator<ConcatShowBean>() {
        @Override
        public ConcatShowBean createFromParcel(Parcel source) {
            return new ConcatShowBean(source);
        }

        @Override
        public ConcatShowBean[] newArray(int size) {
            return new ConcatShowBean[size];
        }
    };
}
