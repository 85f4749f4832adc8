/*
 * Response carrying Clazz entries in an ArrayList field named classes.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Clazz;

import java.util.ArrayList;

public class GradeClassListResponse extends BaseResponse {
    public ArrayList<Clazz> classes;
}
