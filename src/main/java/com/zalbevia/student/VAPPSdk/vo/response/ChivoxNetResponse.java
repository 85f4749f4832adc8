/*
 * Carries the outcome of one network request: signature, uuid and record id, an error id and text,
 * and connection time and connection error.
 */
package com.zalbevia.student.VAPPSdk.vo.response;

public class ChivoxNetResponse extends BaseVappResponse {
    public String uuid;
    public String recordId;
    public Integer errId;
    public String error;
    public long connectTime;
    public String connectError;


    /**
     * Only the signature is passed to the base class, so __errorCode stays at its default of 0 and
     * error details sit in errId, error and connectError.
     */
    public ChivoxNetResponse(String signature, String uuid, String recordId, Integer errId, String error, long connectTime, String connectError) {
        super(signature);
        this.uuid = uuid;
        this.recordId = recordId;
        this.errId = errId;
        this.error = error;
        this.connectTime = connectTime;
        this.connectError = connectError;
    }
}
