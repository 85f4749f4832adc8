/*
 * Extends BaseResponse with a single int count, 0 unless set.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;

public class EventNewCountResponse extends BaseResponse {

    public int count;

}
