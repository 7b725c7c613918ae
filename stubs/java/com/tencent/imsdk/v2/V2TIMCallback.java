/* Stand-in for the chat SDK (com.tencent.imsdk), which no registry here serves: a callback without a value. */
package com.tencent.imsdk.v2;

public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
