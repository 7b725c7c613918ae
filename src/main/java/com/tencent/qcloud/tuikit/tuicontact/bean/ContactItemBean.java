/*
 * Data for one person in an index-bar contact list: plain fields plus two flags, and getTarget,
 * which IndexBarDataHelper uses for both the letter group and the order inside that group.
 */
package com.tencent.qcloud.tuikit.tuicontact.bean;

import android.text.TextUtils;

import com.tencent.qcloud.tuikit.tuicontact.component.indexlib.IndexBar.bean.BaseIndexBean;

/**
 * 联系人列表（如群成员列表）中的一个人，按昵称分组排序
 */
public class ContactItemBean extends BaseIndexBean {
    private String id;
    private String nickName;
    private String avatarUrl;
    private String sign;
    // 群成员角色："Owner" 群主，"Admin" 管理员，其他为普通成员
    private String role;
    private boolean isSelect;
    /**
     * Starts true for every new item; only setEnable changes it.
     */
    private boolean isEnable = true;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    /**
     * 按昵称分组，没有昵称时按 ID
     */
    @Override
    public String getTarget() {
        // An empty or null nickname falls back to the ID; for example, a member with ID "u1" and
        // no nickname goes under U.
        return TextUtils.isEmpty(nickName) ? id : nickName;
    }
}
