/*
 * Extends BaseResponse with a list of StudentListStat entries held in studentList.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.StudentListStat;

import java.util.List;

public class ClassStudentStatListResponse extends BaseResponse {

    public List<StudentListStat> studentList;
}
