/*
 * Holds one download's state, keyed by downloadId. The constructor called decides whether it
 * carries progress, the finished file path or an error.
 */
package com.zalbevia.teacher.VAPPSdk.vo.response;

public class DownloadFileResponse extends BaseVappResponse {

    public DownloadFileResponse(String downloadId) {
        super();
        this.downloadId = downloadId;
    }

    public DownloadFileResponse(String downloadId, float progress) {
        super();
        this.downloadId = downloadId;
        this.progress = progress;
    }

    public DownloadFileResponse(String downloadId, String filePath) {
        super();
        this.downloadId = downloadId;
        this.downloadFilePath = "file://" + filePath;
    }

    /**
     * Error form: only the code, text and id are set, so progress stays 0 and the path stays null.
     */
    public DownloadFileResponse(int __errorCode, String __errorStr, String downloadId) {
        super(__errorCode, __errorStr);
        this.downloadId = downloadId;
    }

    public String downloadId;
    public float progress;
    public String downloadFilePath;
}
