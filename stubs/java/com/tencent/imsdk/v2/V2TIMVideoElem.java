/*
 * Stand-in for the chat SDK (com.tencent.imsdk), which no registry here serves: a video message's video and snapshot,
 * filled from the chat service, with the urls to download them from. The local snapshot file is known only for videos
 * sent from this device, which nothing here makes: from the service it is null.
 */
package com.tencent.imsdk.v2;

public class V2TIMVideoElem {
    private String videoUUID;
    private String videoUrl;
    private int duration;
    private String snapshotPath;
    private String snapshotUUID;
    private int snapshotWidth;
    private int snapshotHeight;
    private String snapshotUrl;

    public String getVideoUUID() {
        return videoUUID;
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
}
