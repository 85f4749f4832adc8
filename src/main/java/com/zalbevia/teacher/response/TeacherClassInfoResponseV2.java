/*
 * Response holding a list of course units, with the shared envelope fields inherited from
 * BaseResponse.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.TeacherCourseUnit;

import java.util.List;

public class TeacherClassInfoResponseV2 extends BaseResponse {
    public List<TeacherCourseUnit> units;
}
