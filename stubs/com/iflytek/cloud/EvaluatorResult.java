// Stand-in for iFlytek MSC (com.iflytek.cloud): one result of a speech evaluation (ISE XML text).
package com.iflytek.cloud;

public class EvaluatorResult {
    private final String mResultString;

    public EvaluatorResult(String resultString) {
        mResultString = resultString;
    }

    public String getResultString() {
        return mResultString;
    }
}
