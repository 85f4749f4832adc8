/*
 * Maps boxed Integer error codes to a ChivoxHandleOption value, one option per code.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.ChivoxHandleOption;

import java.util.Map;

public class ChivoxErrorCodeMapResponse extends BaseResponse {

    public Map<Integer, ChivoxHandleOption> errorCodeMap;

}
