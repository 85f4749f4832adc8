/*
 * Extends BaseResponse with a list of cover image URL strings.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;

import java.util.List;

public class ClassDefaultInfoResponse extends BaseResponse {

    public List<String> defaultCoverUrls;       // 班级默认封面列表

}
