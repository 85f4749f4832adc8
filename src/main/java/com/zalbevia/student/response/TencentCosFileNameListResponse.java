/*
 * Holds a list of UploadResultResponse, a type from this same package.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;

import java.util.List;

public class TencentCosFileNameListResponse extends BaseResponse {
    public List<UploadResultResponse> responseList;
}
