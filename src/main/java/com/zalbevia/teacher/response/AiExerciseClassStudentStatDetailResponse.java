/*
 * Extends BaseResponse with a single StudentStat object, which stays null until assigned.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.aiexercise.StudentStat;

public class AiExerciseClassStudentStatDetailResponse extends BaseResponse {

    public StudentStat studentStat;

}
