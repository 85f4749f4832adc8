/*
 * Pairs an int totalCount with an ArrayList of Clazz objects; the count is not taken from the
 * list.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Clazz;

import java.util.ArrayList;

public class ClassListResponse extends BaseResponse {

    public int totalCount;

    public ArrayList<Clazz> clazzList;

}
