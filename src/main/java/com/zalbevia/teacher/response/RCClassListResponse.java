/*
 * Response with an ArrayList of Clazz entries in clazzList and an integer total count.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Clazz;

import java.util.ArrayList;

public class RCClassListResponse extends BaseResponse {
    public ArrayList<Clazz> clazzList;
    public int totalCount;

}
