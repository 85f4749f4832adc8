/*
 * Holds two int lesson counts, completeLessonCount and lessonCount, beside a list of UnitStats;
 * nothing here ties the counts to the list.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.coursestats.UnitStats;

import java.util.List;

public class CourseStatsDetailResponse extends BaseResponse {

    public int completeLessonCount;

    public int lessonCount;

    public List<UnitStats> units;

}
