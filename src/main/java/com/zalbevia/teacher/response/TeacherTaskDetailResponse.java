/*
 * Response carrying one task, a deep link URL string and the student pool info, each as a plain
 * public field.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.StudentPoolInfo;
import com.zalbevia.teacher.response.vo.Task;

public class TeacherTaskDetailResponse extends BaseResponse {
    public Task task;
    public String deepLinkUrl;
    public StudentPoolInfo  studentPoolInfo;
}
