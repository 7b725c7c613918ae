/*
 * Copies the video element's IDs, snapshot size and duration while processing, and starts fetching
 * the snapshot to getDataPath so views can show it. getDataPath chooses between the sender's own
 * snapshot file and the download directory.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMVideoElem;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.util.FileUtil;
import com.tencent.qcloud.tuikit.tuichat.util.MessageFileDownloader;

/**
 * 视频消息：视频与封面图的 UUID、封面尺寸、时长；封面下载到 getDataPath，聊天和预览从那里读
 */
public class VideoMessageBean extends TUIMessageBean {
    private String videoUUID;
    private String snapshotUUID;
    private String snapshotPath;
    private int imgWidth;
    private int imgHeight;
    private int duration;

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        setExtra("[视频]");
        V2TIMVideoElem videoElem = v2TIMMessage.getVideoElem();
        // Without an element the fields keep their defaults, null IDs and zero size and duration,
        // and no download starts.
        if (videoElem == null) {
            return;
        }
        videoUUID = videoElem.getVideoUUID();
        snapshotUUID = videoElem.getSnapshotUUID();
        snapshotPath = videoElem.getSnapshotPath();
        imgWidth = videoElem.getSnapshotWidth();
        imgHeight = videoElem.getSnapshotHeight();
        duration = videoElem.getDuration();
        // The method reference hands over the element's own URL lookup, which delivers the
        // snapshot URL to the downloader's callback.
        MessageFileDownloader.download(getDataPath(), videoElem::getSnapshotUrl, null);
    }

    /**
     * 本地的封面图：自己发送的视频取发送时的文件，否则为下载目录里以封面 UUID 命名的文件（可能还在下载）
     */
    public String getDataPath() {
        // isExists needs a regular file, so a null or missing local path falls back to the
        // download directory plus the UUID, joined with no separator added.
        return FileUtil.isExists(snapshotPath) ? snapshotPath : TUIConfig.getImageDownloadDir() + snapshotUUID;
    }

    public String getVideoUUID() {
        return videoUUID;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    /**
     * 时长，单位秒
     */
    public int getDuration() {
        return duration;
    }
}
