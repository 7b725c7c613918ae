/*
 * Immutable group member entry holding an account ID, avatar URL and role string, all set in the
 * constructor. GroupInfoPresenter builds these from loaded members.
 */
package com.tencent.qcloud.tuikit.tuigroup.bean;

import java.io.Serializable;

/**
 * 群成员 (GroupInfo 的成员列表里的一项)
 */
public class GroupMemberInfo implements Serializable {

    private final String account;
    private final String iconUrl;
    // "Owner" 群主，"Admin" 管理员，"Member" 普通成员
    private final String role;

    public GroupMemberInfo(String account, String iconUrl, String role) {
        this.account = account;
        this.iconUrl = iconUrl;
        this.role = role;
    }

    public String getAccount() {
        return account;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getRole() {
        return role;
    }
}
