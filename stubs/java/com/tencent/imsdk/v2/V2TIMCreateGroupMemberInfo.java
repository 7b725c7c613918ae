/* Stand-in for the chat SDK (com.tencent.imsdk), which no registry here serves: a first member of a group being created. */
package com.tencent.imsdk.v2;

public class V2TIMCreateGroupMemberInfo {
    private String userID;

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
