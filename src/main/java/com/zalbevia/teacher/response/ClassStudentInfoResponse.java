/*
 * Pairs an int totalCount with a list of ClassStudent entries, both stored as given.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.ClassStudent;

import java.util.List;

public class ClassStudentInfoResponse extends BaseResponse {

    public int totalCount;

    public List<ClassStudent> classStudentList;

}
