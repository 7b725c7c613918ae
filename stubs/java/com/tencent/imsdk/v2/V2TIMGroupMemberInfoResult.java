/* Stand-in for the chat SDK (com.tencent.imsdk), which no registry here serves: one page of a group's members. */
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMGroupMemberInfoResult {
    private List<V2TIMGroupMemberFullInfo> memberInfoList;

    public List<V2TIMGroupMemberFullInfo> getMemberInfoList() {
        return memberInfoList;
    }
}
