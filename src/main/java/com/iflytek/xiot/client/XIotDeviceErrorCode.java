/*
 * Maps the numeric error codes of device commands to enum constants and back.
 */
package com.iflytek.xiot.client;

/**
 * 设备服务端发送命令错误码
 */
public enum XIotDeviceErrorCode {

    BAD_REQUEST(400),
    UNAUTHORIZED(401),
    FORBIDDEN(403),
    NOT_FOUND(404),
    CONFLICT(409),
    PAYLOAD_TOO_LARGE(413),
    UNSUPPORTED_MEDIA_TYPE(415),
    TOO_MANY_REQUESTS(429),
    INTERNAL_SERVICE_FAILURE(500),
    BAD_CLIENT_ID(430),
    NET_NOT_AVAILABLE(431),
    ;

    private final long value;

    XIotDeviceErrorCode(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    /**
     * Searches every constant in declaration order and returns null for an unknown code. For
     * example, valueOf(430) gives BAD_CLIENT_ID, while valueOf(402) gives null.
     */
    public static XIotDeviceErrorCode valueOf(long code) {
        for(XIotDeviceErrorCode errorCode : XIotDeviceErrorCode.values()) {
            if(errorCode.getValue() == code) {
                return errorCode;
            }
        }
        return null;
    }
}
