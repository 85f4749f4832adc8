/*
 * Response with a list of Organization entries and an integer total count.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Organization;

import java.util.List;

public class OrgListResponse extends BaseResponse{
    public List<Organization> organizations;
    public int totalCount;
}
