/*
 * Result of one upload, made up of the stored file name, its base URL and the bucket name.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;

public class UploadResultResponse extends BaseResponse {
    public String fileName;
    public String baseUrl;
    public String bucketName;
}
