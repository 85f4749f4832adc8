package com.zalbevia.student.VAPPSdk.vo.response.record;

import com.zalbevia.student.VAPPSdk.vo.response.BaseVappResponse;

public class RecordFailEvent extends BaseVappResponse {

    public String filePath;

    public String recordId;

    public String sessionId;

    /**
     * The error code and text go into fields inherited from BaseVappResponse rather than into
     * fields of this class.
     */
    public RecordFailEvent(String filePath, String recordId, int errorCode, String errorStr) {
        this.filePath = "file://" + filePath;
        this.recordId = recordId;
        __errorCode = errorCode;
        __errorStr = errorStr;
    }

    public RecordFailEvent(String filePath, String recordId, int errorCode, String errorStr, String sessionId) {
        this.filePath = "file://" + filePath;
        this.recordId = recordId;
        __errorCode = errorCode;
        __errorStr = errorStr;
        this.sessionId = sessionId;
    }
    
    public RecordFailEvent() {

    }
}
