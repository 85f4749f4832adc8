/*
 * Pairs a totalCount with a list of Classroom entries; ClassroomDetailResponse carries one
 * Classroom of the same type.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Classroom;

import java.util.List;

public class ClassroomListResponse extends BaseResponse {

    public int totalCount;
    public List<Classroom> classroomList;

}
