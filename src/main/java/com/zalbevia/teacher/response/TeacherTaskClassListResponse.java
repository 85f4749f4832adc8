/*
 * Response with brief class entries and a totalCount; both are plain public fields with no logic.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.ClazzBrief;

import java.util.List;

public class TeacherTaskClassListResponse extends BaseResponse {
    public int   totalCount;
    public List<ClazzBrief> classList;
}
