package com.zalbevia.teacher.VAPPSdk.vo.response.record;

import com.zalbevia.teacher.VAPPSdk.vo.response.BaseVappResponse;

public class RecordFailEvent extends BaseVappResponse {
    /**
     * Leaves the error code at 0, which equals CODE_SUCCESS.
     */
    public RecordFailEvent() {
    }

    public RecordFailEvent(String filePath, String recordId, int errorCode, String errorMsg) {
        this.filePath = "file://" + filePath;
        this.recordId = recordId;
        super.__errorCode = errorCode;
        super.__errorStr = errorMsg;
    }

    public String recordId;
    public String filePath;
}
