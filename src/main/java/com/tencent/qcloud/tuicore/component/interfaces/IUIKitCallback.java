/*
 * Generic success-or-error callback; an error carries a module name, a code and a message.
 */
package com.tencent.qcloud.tuicore.component.interfaces;

/**
 * UI 组件的异步结果回调
 */
public interface IUIKitCallback<T> {

    void onSuccess(T data);

    void onError(String module, int errCode, String errMsg);
}
