/*
 * Serializable, read-only record of the logged-in user: ID, nickname, department ID and name, an
 * app token and a separate token for the chat service, each with a getter and no setters.
 */
package com.tencent.qcloud.tuicore.net;

import java.io.Serializable;

/**
 * 登录用户信息
 */
public class UserInfoBean implements Serializable {

    private String id;
    private String nickname;
    private String deptId;
    private String deptName;
    private String token;
    private String chatAuthToken;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getToken() {
        return token;
    }

    public String getChatAuthToken() {
        return chatAuthToken;
    }
}
