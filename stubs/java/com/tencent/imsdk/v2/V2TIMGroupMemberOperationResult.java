/* Stand-in for the chat SDK (com.tencent.imsdk), which no registry here serves: the outcome of inviting or removing one member. */
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberOperationResult {
    public static final int OPERATION_RESULT_SUCC = 1;

    private int result;

    public int getResult() {
        return result;
    }
}
