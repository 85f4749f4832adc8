/*
 * Extends BaseResponse with a list of StudentStat entries, held in studentStatList and null until
 * assigned.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.aiexercise.StudentStat;

import java.util.List;

public class AiExerciseClassStudentStatListResponse extends BaseResponse {

    public List<StudentStat> studentStatList;

}
