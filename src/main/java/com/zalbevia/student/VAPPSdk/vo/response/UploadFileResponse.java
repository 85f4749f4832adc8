/*
 * Reports upload state keyed by uploadId through four constructors: an empty one, a result or
 * error with a signature, or a progress value as a float.
 */
package com.zalbevia.student.VAPPSdk.vo.response;

public class UploadFileResponse extends BaseVappResponse {
    public UploadFileResponse() {
    }

    public UploadFileResponse(String signature, int errorCode, String errorStr, String uploadId) {
        super(signature, errorCode, errorStr);
        this.uploadId = uploadId;
    }

    public UploadFileResponse(float progress, String uploadId) {
        this.progress = progress;
        this.uploadId = uploadId;
    }

    public UploadFileResponse(String signature, String uploadId) {
        super(signature);
        this.uploadId = uploadId;
    }

    public String uploadId;
    public float progress;
    /**
     * No constructor sets baseUrl or remoteFileName, so they stay null until assigned directly.
     */
    public String baseUrl;
    public String remoteFileName;
}
