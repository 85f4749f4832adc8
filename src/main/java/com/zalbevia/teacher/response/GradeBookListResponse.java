/*
 * Response carrying GradeBook entries in a concrete ArrayList rather than the List interface.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.GradeBook;

import java.util.ArrayList;

public class GradeBookListResponse extends BaseResponse {
    public ArrayList<GradeBook> gradeBooks;
}
