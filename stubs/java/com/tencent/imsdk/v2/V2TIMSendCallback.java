/* Stand-in for the chat SDK (com.tencent.imsdk), which no registry here serves: the callback of sending a message. */
package com.tencent.imsdk.v2;

public interface V2TIMSendCallback<T> extends V2TIMValueCallback<T> {
    void onProgress(int progress);
}
