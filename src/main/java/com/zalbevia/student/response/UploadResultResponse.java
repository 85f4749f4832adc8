/*
 * Records where an uploaded file ended up, by file name, bucket name and base URL. Its toString
 * prints these three together with unlockMedals.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;

public class UploadResultResponse extends BaseResponse {

    public String fileName;

    public String bucketName;

    public String baseUrl;

    /**
     * unlockMedals is not declared in this class, so it comes from BaseResponse.
     */
    @Override
    public String toString() {
        return "UploadResultResponse{" +
                "fileName='" + fileName + '\'' +
                ", bucketName='" + bucketName + '\'' +
                ", baseUrl='" + baseUrl + '\'' +
                ", unlockMedals=" + unlockMedals +
                '}';
    }
}
