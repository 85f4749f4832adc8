/*
 * Response with an ArrayList of StudentHomework entries and an integer total count.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.StudentHomework;

import java.util.ArrayList;

public class StudentHwListResponse extends BaseResponse {
    public ArrayList<StudentHomework> studentHwList;
    public int totalCount;
}
