/*
 * Error object handed to onFailure callbacks, built from a NetworkError or from a raw code and
 * message. As a BaseResponse it can also carry unlocked medals.
 */
package com.zalbevia.student.network;

import com.zalbevia.student.response.vo.AppDialog;
import com.zalbevia.student.response.vo.ExtraExceptionInfo;

public class BaseException extends BaseResponse {
    public static final int APP_EXPIRED_ERROR_CODE = 100000;
    public int code;
    public String message;
    public AppDialog appDialog;
    public ExtraExceptionInfo extras;

    public BaseException() {

    }

    public BaseException(NetworkError error) {
        this.code = error.code;
        this.message = error.message;
    }

    public BaseException(NetworkError error, String exceptionMessage) {
        this.code = error.code;
        // Appends the exception text after a colon.
        this.message = error.message + ":" + exceptionMessage;
    }

    public BaseException(int code, String message) {
        // Offsets the raw code by the network-status error code, so a raw 404 becomes that base
        // code plus 404.
        this.code = NetworkError.NETWORK_STATUS_EEROR.code + code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "BaseException{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", appDialog=" + appDialog +
                ", extras=" + extras +
                '}';
    }
}
