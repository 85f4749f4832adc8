/*
 * Titled list of student ranking briefs.
 */
package com.zalbevia.student.response.vo;

import java.util.Collections;
import java.util.List;

/**
 * studentList starts as an empty list, not null, when nothing sets it.
 */
public class RankingList {
    public String title;
    public List<StudentRankingBrief> studentList = Collections.emptyList();
}
