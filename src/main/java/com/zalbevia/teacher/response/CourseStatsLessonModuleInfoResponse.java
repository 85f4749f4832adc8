/*
 * Splits students into finished and unfinished lists of StudentHomeworkStats, then adds the
 * average time, average score, completion rate, and question and sub-question counts.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.coursestats.StudentHomeworkStats;

import java.util.List;

public class CourseStatsLessonModuleInfoResponse extends BaseResponse {

    public List<StudentHomeworkStats> finishedStudents;
    public List<StudentHomeworkStats> unFinishedStudents;
    public int avgTimeInMinute;
    /**
     * Boxed Integer, so it can be null, while the primitive fields around it default to 0.
     */
    public Integer avgScore;
    public float completionRate;
    public int questionCount;
    public int subQuestionCount;

}
