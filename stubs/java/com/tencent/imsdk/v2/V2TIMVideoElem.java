/*
 * Stand-in for the chat SDK (com.tencent.imsdk), which no registry here serves: a video message's video and snapshot
 * (filled from the chat service) and, when sending, the local files.
 */
package com.tencent.imsdk.v2;

public class V2TIMVideoElem extends V2TIMElem {
    String videoPath;
    private String videoUUID;
    private int videoSize;
    private int duration;
    private String videoUrl;
    String snapshotPath;
    private String snapshotUUID;
    private int snapshotSize;
    private int snapshotWidth;
    private int snapshotHeight;
    private String snapshotUrl;

    V2TIMVideoElem(String videoPath, int duration, String snapshotPath) {
        this.videoPath = videoPath;
        this.duration = duration;
        this.snapshotPath = snapshotPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getVideoUUID() {
        return videoUUID;
    }

    public int getVideoSize() {
        return videoSize;
    }

    public int getDuration() {
        return duration;
    }

    public String getSnapshotPath() {
        return snapshotPath;
    }

    public String getSnapshotUUID() {
        return snapshotUUID;
    }

    public int getSnapshotSize() {
        return snapshotSize;
    }

    public int getSnapshotWidth() {
        return snapshotWidth;
    }

    public int getSnapshotHeight() {
        return snapshotHeight;
    }

    public void getVideoUrl(V2TIMValueCallback<String> callback) {
        V2TIMManager.getInstance().post(() -> callback.onSuccess(videoUrl));
    }

    public void getSnapshotUrl(V2TIMValueCallback<String> callback) {
        V2TIMManager.getInstance().post(() -> callback.onSuccess(snapshotUrl));
    }

    public void downloadVideo(String path, V2TIMDownloadCallback callback) {
        download(videoUrl, path, callback);
    }

    public void downloadSnapshot(String path, V2TIMDownloadCallback callback) {
        download(snapshotUrl, path, callback);
    }
}
