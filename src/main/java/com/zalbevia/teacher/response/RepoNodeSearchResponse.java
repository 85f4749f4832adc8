/*
 * Response with a list of RepoNode entries and an integer total count.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.RepoNode;

import java.util.List;

public class RepoNodeSearchResponse extends BaseResponse {

    public List<RepoNode> repoNodeList;
    public int totalCount;
}
