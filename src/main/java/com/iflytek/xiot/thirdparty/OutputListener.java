/*
 * Callback pair for receiving text output and error text.
 */
package com.iflytek.xiot.thirdparty;

/**
 * output listener.
 */
public interface OutputListener {
    void onOutput(String output);

    void onError(String error);
}
