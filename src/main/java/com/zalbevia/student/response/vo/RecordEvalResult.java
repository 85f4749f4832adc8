/*
 * Carries the result of one evaluation: its mode, the general result, recording length, session id
 * and extra data.
 */
package com.zalbevia.student.response.vo;

import java.util.HashMap;

public class RecordEvalResult {
    public byte mode;
    public GeneralEvalResult evalResult;
    public Integer recordLength;
    public String sessionId;
    /**
     * Free-form values keyed by name; no constructor fills it, so it stays null unless set.
     */
    public HashMap<String, Object> extraData;

    public RecordEvalResult() {
    }

    public RecordEvalResult(byte mode) {
        this.mode = mode;
    }

    public RecordEvalResult(byte mode, GeneralEvalResult evalResult) {
        this.mode = mode;
        this.evalResult = evalResult;
    }
}
