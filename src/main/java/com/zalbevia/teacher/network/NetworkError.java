/*
 * Each constant pairs a fixed code with the English message shown for it, read through public
 * final fields.
 */
package com.zalbevia.teacher.network;

/**
 * Errors raised on the app side of a request. Their codes lie below NETWORK_STATUS_EEROR; an HTTP
 * status is reported as NETWORK_STATUS_EEROR.code + status (see BaseException), and codes sent by
 * the server are reported as they come, from NETWORK_STATUS_EEROR.code + 1000 up.
 */
public enum NetworkError {
    NETWORK_EEROR(1000, "Network error"),
    NETWORK_NO_CONNECTION(1001, "No network connection, please check the network settings"),
    NETWORK_DOWNLOAD_ERROR(1002, "Download failed, please try again"),
    FILE_UPLOAD_SIZE_ERROR(1003, "The file is too large to upload"),
    /**
     * AsyncHttpClientWrapper reuses this message for every HTTP status error, together with the
     * status itself.
     */
    NETWORK_STATUS_EEROR(2000, "Server error, please try again later");

    public final int code;
    public final String message;

    NetworkError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
