/*
 * Response with StudentHomework entries and a total count, plus a toString that prints both
 * fields.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.StudentHomework;

import java.util.List;

public class StudentExerciseListResponse extends BaseResponse {
    public List<StudentHomework> studentHwList;
    public int totalCount;

    @Override
    public String toString() {
        // Concatenation uses the list's own toString; a null studentHwList prints as null instead
        // of throwing.
        return "StudentExerciseListResponse{" +
                "studentHwList=" + studentHwList +
                ", totalCount=" + totalCount +
                '}';
    }
}
