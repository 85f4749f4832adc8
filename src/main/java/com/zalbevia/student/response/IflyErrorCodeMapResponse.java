/*
 * Maps Integer codes to IflyHandleOption values.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.IflyHandleOption;

import java.util.Map;

public class IflyErrorCodeMapResponse extends BaseResponse {
    /**
     * A get with an int key autoboxes it, and a code absent from the map returns null.
     */
    public Map<Integer, IflyHandleOption> errorCodeMap;
}
