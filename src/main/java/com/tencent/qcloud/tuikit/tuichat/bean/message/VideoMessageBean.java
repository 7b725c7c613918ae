package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMVideoElem;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.util.FileUtil;

/**
 * 视频消息：视频与封面图的 UUID、封面尺寸、时长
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
        if (videoElem == null) {
            return;
        }
        videoUUID = videoElem.getVideoUUID();
        snapshotUUID = videoElem.getSnapshotUUID();
        snapshotPath = videoElem.getSnapshotPath();
        imgWidth = videoElem.getSnapshotWidth();
        imgHeight = videoElem.getSnapshotHeight();
        duration = videoElem.getDuration();
    }

    /**
     * 本地的封面图：自己发送的视频取发送时的文件，否则取下载目录里以封面 UUID 命名的文件；都不在时为 null
     */
    public String getDataPath() {
        if (FileUtil.isExists(snapshotPath)) {
            return snapshotPath;
        }
        String downloaded = TUIConfig.getImageDownloadDir() + snapshotUUID;
        return FileUtil.isExists(downloaded) ? downloaded : null;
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
