/*
 * Reports a network request's sid together with its connection time and connection error, and
 * passes only the signature to the base class.
 */
package com.zalbevia.student.VAPPSdk.vo.response;

public class IflyNetResponse extends BaseVappResponse {

    public String sid;
    public long connectTime;
    public String connectError;


    public IflyNetResponse(String signature, String sid, long connectTime, String connectError) {
        super(signature);
        this.sid = sid;
        this.connectTime = connectTime;
        this.connectError = connectError;
    }
}
