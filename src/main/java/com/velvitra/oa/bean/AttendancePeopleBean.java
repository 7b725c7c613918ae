/*
 * Read-only record of one person in today's attendance: id, nickname, avatar and department name.
 * There are no setters, so the values only come in from outside, for example in the
 * attendanceCountDetails response in Api.
 */
package com.velvitra.oa.bean;

/**
 * 今日考勤人员
 */
public class AttendancePeopleBean {

    private String userId;
    private String nickname;
    private String avatar;
    private String deptName;

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDeptName() {
        return deptName;
    }
}
