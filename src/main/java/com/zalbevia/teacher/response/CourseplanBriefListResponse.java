/*
 * Pairs an int totalCount with a list of CourseplanBrief entries; the count is stored, not derived
 * from the list.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.courseplan.CourseplanBrief;

import java.util.List;

public class CourseplanBriefListResponse extends BaseResponse {

    public int totalCount;

    public List<CourseplanBrief> courseplanList;

}
