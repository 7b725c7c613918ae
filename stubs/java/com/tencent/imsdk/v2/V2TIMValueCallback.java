/* Stand-in for the chat SDK (com.tencent.imsdk), which no registry here serves: a callback with a value. */
package com.tencent.imsdk.v2;

public interface V2TIMValueCallback<T> {
    void onSuccess(T t);

    void onError(int code, String desc);
}
