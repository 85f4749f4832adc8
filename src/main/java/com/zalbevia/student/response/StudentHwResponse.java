/*
 * Pairs an ArrayList of StudentHomework with a separately stored totalCount.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.StudentHomework;

import java.util.ArrayList;

public class StudentHwResponse extends BaseResponse{

   public int totalCount;

   public ArrayList<StudentHomework> homeworkList;
}
