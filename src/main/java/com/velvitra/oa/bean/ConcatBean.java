/*
 * Holds three lists (breadcrumb entries, departments and persons) and carries them between Android
 * components as a Parcelable. Writing and reading must follow one order: the breadcrumb list
 * through the generic list methods, then the department and person lists as typed lists rebuilt by
 * their own CREATOR objects. The nested breadcrumb type is Serializable, not Parcelable, so its
 * entries are stored as serialized values.
 */
package com.velvitra.oa.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConcatBean implements Parcelable {
    private List<BreadcrumbDTO> breadcrumb;
    private List<ConcatDepartmentBean> department;
    private List<ConcatPersonBean> person;

    public List<BreadcrumbDTO> getBreadcrumb() {
        return breadcrumb;
    }

    public void setBreadcrumb(List<BreadcrumbDTO> breadcrumb) {
        this.breadcrumb = breadcrumb;
    }

    public List<ConcatDepartmentBean> getDepartment() {
        return department;
    }

    public void setDepartment(List<ConcatDepartmentBean> department) {
        this.department = department;
    }

    public List<ConcatPersonBean> getPerson() {
        return person;
    }

    public void setPerson(List<ConcatPersonBean> person) {
        this.person = person;
    }


    /**
     * Holds a department id, its parent id, a display name and a selection flag; because it is
     * only Serializable, writeList stores each entry as a serialized object.
     */
    public static class BreadcrumbDTO implements Serializable {

        private boolean isSelect;
        private String deptId;
        private String deptParentId;
        private String name;

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }

        public String getDeptId() {
            return deptId;
        }

        public void setDeptId(String deptId) {
            this.deptId = deptId;
        }

        public String getDeptParentId() {
            return deptParentId;
        }

        public void setDeptParentId(String deptParentId) {
            this.deptParentId = deptParentId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match readFromParcel and the Parcel constructor exactly, or
        // the reader decodes the wrong bytes. A null breadcrumb list comes back as an empty list,
        // while a null department or person list comes back as null.
        dest.writeList(this.breadcrumb);
        dest.writeTypedList(this.department);
        dest.writeTypedList(this.person);
    }

    /**
     * Replaces all three lists from a Parcel written by writeToParcel; the breadcrumb list is
     * created first because readList appends into an existing list instead of returning one.
     */
    public void readFromParcel(Parcel source) {
        this.breadcrumb = new ArrayList<BreadcrumbDTO>();
        // BreadcrumbDTO's class loader lets the serialized entries be resolved when they are read
        // back.
        source.readList(this.breadcrumb, BreadcrumbDTO.class.getClassLoader());
        this.department = source.createTypedArrayList(ConcatDepartmentBean.CREATOR);
        this.person = source.createTypedArrayList(ConcatPersonBean.CREATOR);
    }

    public ConcatBean() {
    }

    /**
     * Called by CREATOR and repeats readFromParcel step for step, so a change to the field order
     * must be made here, in readFromParcel and in writeToParcel.
     */
    protected ConcatBean(Parcel in) {
        this.breadcrumb = new ArrayList<BreadcrumbDTO>();
        in.readList(this.breadcrumb, BreadcrumbDTO.class.getClassLoader());
        this.department = in.createTypedArrayList(ConcatDepartmentBean.CREATOR);
        this.person = in.createTypedArrayList(ConcatPersonBean.CREATOR);
    }

    public static final Parcelable.Creator<ConcatBean> CREATOR = new Parcelable.Creator<ConcatBean>() {
        @Override
        public ConcatBean createFromParcel(Parcel source) {
            return new ConcatBean(source);
        }

        @Override
        public ConcatBean[] newArray(int size) {
            return new ConcatBean[size];
        }
    };
}
