/*
 * Result of evaluating a recording: the record id, the recording file path and a KdxfEvalResult,
 * or just the path and the id.
 */
package com.zalbevia.teacher.VAPPSdk.vo.response.record;

import com.zalbevia.teacher.VAPPSdk.vo.response.BaseVappResponse;
import com.zalbevia.teacher.response.vo.KdxfEvalResult;

public class EvalEvent extends BaseVappResponse {
    public EvalEvent() {
    }

    public EvalEvent(String filePath, String recordId) {
        this.filePath = "file://" + filePath;
        this.recordId = recordId;
    }

    public EvalEvent(String filePath, String recordId, KdxfEvalResult evalResult) {
        this.filePath = "file://" + filePath;
        this.recordId = recordId;
        this.evalResult = evalResult;
    }

    public String recordId;
    public String filePath;
    public KdxfEvalResult evalResult;


}
