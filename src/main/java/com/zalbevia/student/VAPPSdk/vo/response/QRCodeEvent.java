/*
 * Reports a QR code operation keyed by qrCodeId: the id alone, the id with a result string, or the
 * id with an error code and message.
 */
package com.zalbevia.student.VAPPSdk.vo.response;

public class QRCodeEvent extends BaseVappResponse {
    public String result;
    public String qrCodeId;

    public QRCodeEvent(String qrCodeId) {
        this.qrCodeId = qrCodeId;
    }

    public QRCodeEvent(String result, String qrCodeId) {
        this.result = result;
        this.qrCodeId = qrCodeId;
    }

    public QRCodeEvent(int errorCode, String errorStr, String qrCodeId) {
        super(errorCode, errorStr);
        this.qrCodeId = qrCodeId;
    }
}
