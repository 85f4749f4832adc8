/*
 * Response with a list of Clazz entries in clazzList and an integer total count.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Clazz;

import java.util.List;

public class StudentExerciseStatResponse extends BaseResponse {
    public List<Clazz> clazzList;
    public int totalCount;
}
