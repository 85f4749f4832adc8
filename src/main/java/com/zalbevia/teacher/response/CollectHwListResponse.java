/*
 * Pairs a totalCount with an ArrayList of ClassHomework, like ClassHwListResponse but without a
 * teacherId.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.ClassHomework;

import java.util.ArrayList;

public class CollectHwListResponse extends BaseResponse {

    public int totalCount;

    public ArrayList<ClassHomework> classHwList;

}
