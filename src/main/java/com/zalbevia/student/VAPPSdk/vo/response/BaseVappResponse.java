/*
 * Holds the signature, error code and error message that every response subclass inherits and sets
 * through whichever constructor it chains to.
 */
package com.zalbevia.student.VAPPSdk.vo.response;

public class BaseVappResponse {
    /**
     * Because __errorCode is an int that defaults to 0, a response built without an explicit code
     * already equals this success value.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_REQUEST_ERR = 400;

    public BaseVappResponse() {

    }

    public BaseVappResponse(String signature) {
        this.__signature = signature;
    }

    public BaseVappResponse(String signature, int errorCode, String errorStr) {
        this.__signature = signature;
        this.__errorCode = errorCode;
        this.__errorStr = errorStr;
    }

    public BaseVappResponse(int errorCode, String errorStr) {
        this.__errorCode = errorCode;
        this.__errorStr = errorStr;
    }

    public String __signature;
    public int __errorCode;
    public String __errorStr;
}
