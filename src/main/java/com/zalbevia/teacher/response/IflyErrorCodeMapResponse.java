/*
 * Response mapping integer error codes to IflyHandleOption values.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.IflyHandleOption;

import java.util.Map;

public class IflyErrorCodeMapResponse extends BaseResponse {
    /**
     * Keys are boxed Integer, so get() with a Long argument finds nothing and returns null.
     */
    public Map<Integer, IflyHandleOption> errorCodeMap;
}
