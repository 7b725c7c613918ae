/* Stand-in for the chat SDK (com.tencent.imsdk), which no registry here serves: the base of message elements. */
package com.tencent.imsdk.v2;

import com.tencent.imsdk.common.IMCallback;
import com.tencent.imsdk.message.DownloadParam;
import com.tencent.imsdk.message.DownloadProgressInfo;
import com.tencent.imsdk.message.MessageCenter;

public class V2TIMElem {

    /** Downloads an element's file from its url to the path. */
    static void download(String url, String path, V2TIMDownloadCallback callback) {
        DownloadParam param = new DownloadParam();
        param.setDownloadFlag(DownloadParam.DOWNLOAD_FLAG_REQUEST_DIRECT_DOWNLOAD);
        param.setDownloadUrl(url);
        param.setFileSavePath(path);
        MessageCenter.getInstance().downloadMessageElement(param, new IMCallback<DownloadProgressInfo>(null) {
            @Override
            public void success(DownloadProgressInfo progress) {
                callback.onProgress(new V2ProgressInfo(progress.getCurrentSize(), progress.getTotalSize()));
            }
        }, new IMCallback<Object>(null) {
            @Override
            public void success(Object data) {
                callback.onSuccess();
            }

            @Override
            public void fail(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    /** How far a download of an element's file has got, in bytes. */
    public static class V2ProgressInfo {
        private final long currentSize;
        private final long totalSize;

        public V2ProgressInfo(long currentSize, long totalSize) {
            this.currentSize = currentSize;
            this.totalSize = totalSize;
        }

        public long getCurrentSize() {
            return currentSize;
        }

        public long getTotalSize() {
            return totalSize;
        }
    }
}
