/*
 * Extends BaseResponse with a single int totalCount, 0 unless set.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;

public class ExerciseUnjudgedCountResponse extends BaseResponse {

    public int totalCount;

}
