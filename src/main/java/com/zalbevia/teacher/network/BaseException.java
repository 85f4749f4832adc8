/*
 * Error value handed to the onFailure callbacks. It extends BaseResponse rather than Throwable, so
 * it is passed around as data, not thrown.
 */
package com.zalbevia.teacher.network;

public class BaseException extends BaseResponse {
    // 通用错误码
    public static final int COMMON_ERROR_CODE = 3456;
    public static final int EVENT_DETAIL_FINISH_ERROR_CODE = 102525;
    public int code;
    public String message;

    public BaseException(){}
    public BaseException(NetworkError networkError){
        this.code = networkError.code;
        this.message = networkError.message;
    }

    /**
     * The code is the network status error code of NetworkError plus the given offset.
     */
    public BaseException(int offset, String msg) {
        this.code = NetworkError.NETWORK_STATUS_EEROR.code + offset;
        this.message = msg;
    }

    @Override
    public String toString() {
        return "BaseException{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
