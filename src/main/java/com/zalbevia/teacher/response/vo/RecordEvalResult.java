/*
 * Evaluation result tagged with the engine mode that produced it. The constructors set only the
 * mode, or the mode and the result, so recordLength and extraData stay null until assigned.
 */
package com.zalbevia.teacher.response.vo;

import java.util.HashMap;

public class RecordEvalResult {
    // 哪个引擎评测出来的
    public byte mode;
    public GeneralEvalResult evalResult;
    public Integer recordLength;
    // 公共信息，可用来收集传递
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
