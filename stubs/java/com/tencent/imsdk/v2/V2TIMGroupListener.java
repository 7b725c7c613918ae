/*
 * Stand-in for the chat SDK (com.tencent.imsdk), which no registry here serves: the listener of group events that
 * V2TIMManager polls from the chat service while a user is logged in (members removed from a group).
 */
package com.tencent.imsdk.v2;

import java.util.List;

public abstract class V2TIMGroupListener {
    /** Members were removed from a group that the logged-in user is or was in, by opUser. */
    public abstract void onMemberKicked(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList);
}
