/*
 * Pairs an int totalCount with a list of ClassroomBrief entries, while ClassroomListResponse holds
 * Classroom entries instead.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.ClassroomBrief;

import java.util.List;

public class ClassroomBriefListResponse extends BaseResponse {

    public int totalCount;
    public List<ClassroomBrief> classroomList;

}
