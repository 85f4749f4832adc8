/*
 * Pairs an ArrayList of StudentHomeworkBrief with a totalCount stored apart from it.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.StudentHomeworkBrief;

import java.util.ArrayList;

public class ShowListResponse extends BaseResponse {
    public int totalCount;
    public ArrayList<StudentHomeworkBrief> homeworkList;


}
