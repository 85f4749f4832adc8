/*
 * Holds a list of Changelog entries plus an int totalCount.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Changelog;

import java.util.List;

public class ChangeLogListResponse extends BaseResponse {

    public int totalCount;
    public List<Changelog> changelogList;

}
