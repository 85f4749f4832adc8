/*
 * Audience counts for one class in a live room, with its student list, grade and an expand flag.
 */
package com.zalbevia.student.response.vo;

import java.util.List;
import com.zalbevia.teacher.response.vo.Grade;

public class ClazzLiveroomAudience {

    public int id;
    public String info;
    public int activeStudentCount;
    public int totalStudentCount;
    public int activeCount;
    public int totalCount;
    public boolean isExpand;
    public List<Student> studentList;
    public Grade grade;
    public Integer otherAudienceCount;
}
