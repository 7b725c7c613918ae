/* Stand-in for the chat SDK (com.tencent.imsdk), which no registry here serves: the callback of downloading a message's file. */
package com.tencent.imsdk.v2;

public interface V2TIMDownloadCallback {
    void onProgress(V2TIMElem.V2ProgressInfo progressInfo);

    void onSuccess();

    void onError(int code, String desc);
}
