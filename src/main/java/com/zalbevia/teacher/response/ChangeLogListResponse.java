/*
 * Pairs an int totalCount with a list of Changelog entries; the count is stored, not computed.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Changelog;

import java.util.List;

public class ChangeLogListResponse extends BaseResponse {

    public int totalCount;

    public List<Changelog> changelogList;

}
