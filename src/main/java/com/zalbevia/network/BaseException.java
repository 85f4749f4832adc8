/*
 * Represents an error result as a response object with a code, a message and a dialog; the code
 * comes from a ResponseStatus or is offset from the network-error status code.
 */
package com.zalbevia.network;

import com.zalbevia.student.response.vo.AppDialog;

public class BaseException extends BaseResponse {
    public int code ;
    public String message;
    public AppDialog appDialog;

    public BaseException(){

    }

    public BaseException(ResponseStatus status) {
        this.code = status.code;
        this.message = status.message;
    }

    public BaseException(int offsetCode, String message) {
        this.code = ResponseStatus.NETWORK_STATUS_EEROR.code + offsetCode;
        this.message = message;
    }
}
