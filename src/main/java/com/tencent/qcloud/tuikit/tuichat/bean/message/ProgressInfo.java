/*
 * Immutable pair of downloaded and total bytes; it does no arithmetic, so callers computing a
 * fraction handle a zero total themselves.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

/**
 * 下载进度：已下载和总共的字节数
 */
public class ProgressInfo {
    private final long currentSize;
    private final long totalSize;

    public ProgressInfo(long currentSize, long totalSize) {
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
