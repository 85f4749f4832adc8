/*
 * Response with a list of GlobalCourseplanClass entries and an integer total count.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.courseplan.GlobalCourseplanClass;

import java.util.List;

public class GlobalClassResponse extends BaseResponse{

    public List<GlobalCourseplanClass> classes;
    /**
     * Separate field from the list, so nothing here forces it to equal classes.size().
     */
    public int totalCount;
}
