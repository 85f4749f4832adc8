/*
 * Upload state keyed by uploadId: progress, signature and error. The remote URL, file name and
 * base URL are set directly, since no constructor takes them.
 */
package com.zalbevia.teacher.VAPPSdk.vo.response;

public class UploadFileResponse extends BaseVappResponse {
    public UploadFileResponse() {
    }

    public UploadFileResponse(String __signature, int __errorCode, String __errorStr, String uploadId) {
        super(__signature, __errorCode, __errorStr);
        this.uploadId = uploadId;
    }

    /**
     * Progress form: the signature stays null and the error code stays 0.
     */
    public UploadFileResponse(float progress, String uploadId) {
        this.progress = progress;
        this.uploadId = uploadId;
    }
    public UploadFileResponse(String __signature,String uploadId) {
        super(__signature);
        this.uploadId = uploadId;
    }
    public String remoteUrl;
    public String remoteFileName;
    public String baseUrl;
    public String uploadId;
    public float progress;
}
