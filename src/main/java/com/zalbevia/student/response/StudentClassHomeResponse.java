/*
 * Pairs a StudentClass list with a separately stored totalCount.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.StudentClass;

import java.util.List;

public class StudentClassHomeResponse extends BaseResponse {
    public int totalCount;
    public List<StudentClass> classList;

}
