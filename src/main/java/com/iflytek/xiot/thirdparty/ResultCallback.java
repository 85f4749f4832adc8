/*
 * Callback reporting only success or failure of an operation, without details.
 */
package com.iflytek.xiot.thirdparty;

public interface ResultCallback {
    void onFailure();

    void onSuccess();
}
