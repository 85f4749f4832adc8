/*
 * Two-outcome callback for a recording step: success or failure, with no details.
 */
package com.zalbevia.teacher.listener;

public interface RecordListener {
    void onSuccess();

    void onFailure();
}
