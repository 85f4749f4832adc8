/*
 * Response wrapping one RepoNode object in its repoNodeVO field.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.RepoNode;

public class RepoNodeEntranceResponse extends BaseResponse {

    public RepoNode repoNodeVO;
}
