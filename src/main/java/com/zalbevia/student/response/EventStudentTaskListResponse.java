/*
 * Pairs a StudentTask list with a totalCount int that is stored on its own and never computed from
 * the list's size.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.StudentTask;

import java.util.List;

public class EventStudentTaskListResponse extends BaseResponse{
    public int totalCount;
    public List<StudentTask> studentTaskList;
}
