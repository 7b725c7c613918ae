/*
 * Carries the ids of removed departments and people from the selected-people screen. Any field
 * that is never set stays null, or false in the case of delete.
 */
package com.velvitra.oa.event;

import java.util.List;

/**
 * 已选人员页面删除了部门或人员，选择页面据此更新
 */
public class EventDeleteConcat {

    /**
     * Tells whether a deletion happened; false unless it is set.
     */
    private boolean delete;
    private List<String> removeDepartmentList;
    private List<String> removePersonList;

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public List<String> getRemoveDepartmentList() {
        return removeDepartmentList;
    }

    public void setRemoveDepartmentList(List<String> removeDepartmentList) {
        this.removeDepartmentList = removeDepartmentList;
    }

    public List<String> getRemovePersonList() {
        return removePersonList;
    }

    public void setRemovePersonList(List<String> removePersonList) {
        this.removePersonList = removePersonList;
    }
}
