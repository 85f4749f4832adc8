/*
 * Maps integer error codes to ChivoxHandleOption entries; with common Map implementations, get
 * returns null for a code missing from the map.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.ChivoxHandleOption;

import java.util.Map;

public class ChivoxErrorCodeMapResponse extends BaseResponse {

    public Map<Integer, ChivoxHandleOption> errorCodeMap;
}
