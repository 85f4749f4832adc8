/*
 * Extends BaseResponse with a single Changelog object, null until assigned.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Changelog;

public class ChangelogDetailResponse extends BaseResponse {

    public Changelog changelog;

}
