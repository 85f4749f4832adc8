/*
 * Reports download state keyed by downloadId through four constructors: the id alone, the id with
 * a progress value, the id with a finished local path, or the id with an error code and message.
 */
package com.zalbevia.student.VAPPSdk.vo.response;

public class DownloadFileResponse extends BaseVappResponse{
    public String downloadId;
    public float progress;
    public String downloadFilePath;

    public DownloadFileResponse(String downloadId) {
        this.downloadId = downloadId;
    }

    public DownloadFileResponse(String downloadId, float progress) {
        this.downloadId = downloadId;
        this.progress = progress;
    }

    public DownloadFileResponse(String downloadId, String downloadFilePath) {
        this.downloadId = downloadId;
        this.downloadFilePath = "file://" + downloadFilePath;
    }

    public DownloadFileResponse(int errorCode, String errorStr, String downloadId) {
        super(errorCode, errorStr);
        this.downloadId = downloadId;
    }
}
