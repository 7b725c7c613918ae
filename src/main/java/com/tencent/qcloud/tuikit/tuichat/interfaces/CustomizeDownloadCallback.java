/*
 * Callback a file download reports to: progress updates, a failure code with description, or
 * completion.
 */
package com.tencent.qcloud.tuikit.tuichat.interfaces;

import com.tencent.qcloud.tuikit.tuichat.bean.message.ProgressInfo;

/**
 * 文件下载的进度、失败与完成
 */
public interface CustomizeDownloadCallback {

    void onProgress(ProgressInfo progressInfo);

    void onError(int code, String desc);

    void onSuccess();
}
