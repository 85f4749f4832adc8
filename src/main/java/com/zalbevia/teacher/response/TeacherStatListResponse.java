/*
 * Response with teacher statistics entries and a totalCount int that is set independently of the
 * list.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.TeacherListStat;

import java.util.List;

public class TeacherStatListResponse extends BaseResponse {
    public List<TeacherListStat> teacherStatListVOList;
    public int totalCount;
}
