/*
 * Wraps a single Changelog object in one public field.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Changelog;

public class ChangelogDetailResponse extends BaseResponse {

    public Changelog changelog;

}
