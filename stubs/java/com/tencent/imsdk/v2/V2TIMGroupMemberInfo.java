/* Stand-in for the chat SDK (com.tencent.imsdk), which no registry here serves: a member named in a group event. */
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberInfo {
    private String userID;

    public String getUserID() {
        return userID;
    }
}
