/*
 * Enumerates app-side request failures, each with a fixed code and an English message.
 */
package com.zalbevia.network;

/**
 * App-side failures of the older screens' requests, with the codes of the student NetworkError:
 * below NETWORK_STATUS_EEROR; an HTTP status is reported as NETWORK_STATUS_EEROR.code + status.
 */
public enum ResponseStatus {
    NETWORK_EEROR(1000, "Network error"),
    NETWORK_NO_CONNECTION(1001, "No network connection, please check the network settings"),
    NETWORK_DOWNLOAD_ERROR(1002, "Download failed, please try again"),
    NETWORK_STATUS_EEROR(2000, "Server error, please try again later");

    /**
     * With the rule above, HTTP 404 becomes 2000 + 404 = 2404, clear of the app codes 1000 to
     * 1002.
     */
    public final int code;
    public final String message;

    ResponseStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
