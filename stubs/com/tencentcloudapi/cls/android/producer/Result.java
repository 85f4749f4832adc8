// Stand-in for a CLS send result (com.tencentcloudapi.cls.android.producer.Result).
package com.tencentcloudapi.cls.android.producer;

public class Result {
    private final boolean mSuccessful;
    private final String mErrorCode;
    private final String mErrorMessage;

    Result(boolean successful, String errorCode, String errorMessage) {
        mSuccessful = successful;
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    @Override
    public String toString() {
        return "Result{successful=" + mSuccessful + ", errorCode=" + mErrorCode + ", errorMessage=" + mErrorMessage + "}";
    }
}
