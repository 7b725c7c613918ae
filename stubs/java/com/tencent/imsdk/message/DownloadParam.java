/* Stand-in for the chat SDK (com.tencent.imsdk), which no registry here serves: what MessageCenter downloads and where to. */
package com.tencent.imsdk.message;

public class DownloadParam {
    /** Download straight from the url. */
    public static final int DOWNLOAD_FLAG_REQUEST_DIRECT_DOWNLOAD = 1;

    private int downloadFlag;
    private String downloadUrl;
    private String fileSavePath;

    public void setDownloadFlag(int downloadFlag) {
        this.downloadFlag = downloadFlag;
    }

    public int getDownloadFlag() {
        return downloadFlag;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }
}
