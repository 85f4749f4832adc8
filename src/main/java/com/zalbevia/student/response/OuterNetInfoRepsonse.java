/*
 * Holds its own int code plus an OuterNetInfo data object.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.OuterNetInfo;

public class OuterNetInfoRepsonse extends BaseResponse {

    public int code;
    public OuterNetInfo data;


}
