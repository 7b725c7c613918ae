/*
 * Parameters for an RN page. Native code can set the user id, while the nickname has only a
 * getter, so its value comes in from outside.
 */
package com.velvitra.oa.event;

/**
 * RN 页面参数
 */
public class PageParamsBean {

    private String userId;
    private String nickName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }
}
