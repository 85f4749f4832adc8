/*
 * Holds Clazz entries in an ArrayList together with an int totalCount.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Clazz;

import java.util.ArrayList;

public class ClassListResponse extends BaseResponse{

    public ArrayList<Clazz> clazzList;
    public int totalCount;

}
