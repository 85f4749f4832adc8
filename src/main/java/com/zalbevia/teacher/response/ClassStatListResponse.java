/*
 * Extends BaseResponse with a list of ClassStat entries in the classList field.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.ClassStat;

import java.util.List;

public class ClassStatListResponse extends BaseResponse {

    public List<ClassStat> classList;

}
