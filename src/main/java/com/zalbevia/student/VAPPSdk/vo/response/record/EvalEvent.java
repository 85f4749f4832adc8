package com.zalbevia.student.VAPPSdk.vo.response.record;

import com.zalbevia.student.VAPPSdk.vo.response.BaseVappResponse;
import com.zalbevia.student.response.vo.GeneralEvalResult;

public class EvalEvent extends BaseVappResponse {
    public String filePath;
    public String recordId;
    public GeneralEvalResult evalResult;
    public String sessionId;

    public EvalEvent(String filePath, String recordId) {
        this.filePath = "file://" + filePath;
        this.recordId = recordId;
    }

    public EvalEvent(String filePath, String recordId, GeneralEvalResult evalResult) {
        this.filePath = "file://" + filePath;
        this.recordId = recordId;
        this.evalResult = evalResult;
    }

    public EvalEvent(String filePath, String recordId, GeneralEvalResult evalResult, String sessionId) {
        this.filePath = "file://" + filePath;
        this.recordId = recordId;
        this.evalResult = evalResult;
        this.sessionId = sessionId;
    }

    /**
     * The no-argument constructor leaves all fields null, so filePath carries no scheme prefix
     * here.
     */
    public EvalEvent() {

    }
}
