/*
 * Holds the list of group member records that the member-info request returns as its data.
 */
package com.tencent.qcloud.tuikit.tuigroup.bean;

import java.util.List;

public class GroupArrayBean {

    private List<GroupMemberBean> MemberList;

    public List<GroupMemberBean> getMemberList() {
        return MemberList;
    }

    public void setMemberList(List<GroupMemberBean> memberList) {
        MemberList = memberList;
    }
}
