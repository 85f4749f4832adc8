/*
 * Holds a List of Classroom objects together with an int totalCount.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Classroom;

import java.util.List;

public class ClassroomListResponse extends BaseResponse{

    public int totalCount;
    public List<Classroom> classroomList;

}
