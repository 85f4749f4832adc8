/*
 * Response with an ArrayList of Lesson entries and an integer total count.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Lesson;

import java.util.ArrayList;

public class LessonListResponse extends BaseResponse {
    public ArrayList<Lesson> lessonList;
    public int totalCount;
}
