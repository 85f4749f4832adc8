/*
 * Pairs the count of students who filled in with a task list covering both filled and unfilled
 * students, so totalCount need not equal the list size.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.StudentTask;

import java.util.List;

public class EventStudentTaskListResponse extends BaseResponse {

    // 填写人数
    public int totalCount;

    // 学生填写情况任务列表（含已填和未填写）
    public List<StudentTask> studentTaskList;

}
