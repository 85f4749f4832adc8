/*
 * Response wrapping a list of upload results; each element is itself a BaseResponse subclass, so
 * it carries those inherited fields too.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;

import java.util.List;

public class TencentCosFileNameListResponse extends BaseResponse {
    public List<UploadResultResponse> responseList;
}
