/*
 * Carries a list of StudentTask entries together with a separate integer total count.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.StudentTask;

import java.util.List;

public class WorkListResponse extends BaseResponse {

    public List<StudentTask> studentTaskList;

    /**
     * totalCount is set apart from the list, so it can differ from studentTaskList.size().
     */
    public int totalCount;

}
