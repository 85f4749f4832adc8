/*
 * Base type of the response and event objects: public signature, error code and error text fields,
 * set by constructors in any combination.
 */
package com.zalbevia.teacher.VAPPSdk.vo.response;

public class BaseVappResponse {
    public static final int CODE_REQUEST_ERR = 400;
    /**
     * Equals the int default, so a response built without an error code reads as success.
     */
    public static final int CODE_SUCCESS = 0;

    public BaseVappResponse() {
    }

    public BaseVappResponse(String __signature) {
        this.__signature = __signature;
    }

    public BaseVappResponse(int __errorCode, String __errorStr) {
        this.__errorCode = __errorCode;
        this.__errorStr = __errorStr;
    }

    public BaseVappResponse(String __signature, int __errorCode, String __errorStr) {
        this.__signature = __signature;
        this.__errorCode = __errorCode;
        this.__errorStr = __errorStr;
    }

    public String __signature;
    public int __errorCode;
    public String __errorStr;


}
