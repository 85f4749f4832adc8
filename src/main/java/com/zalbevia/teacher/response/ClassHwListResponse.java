/*
 * Pairs a totalCount and a teacherId with an ArrayList of ClassHomework; CollectHwListResponse
 * uses the same element type.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.ClassHomework;

import java.util.ArrayList;

public class ClassHwListResponse extends BaseResponse {

    public int totalCount;

    public int teacherId;

    public ArrayList<ClassHomework> classHwList;

}
