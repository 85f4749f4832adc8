/*
 * Callback that receives an integer count on success.
 */
package com.zalbevia.student.listener;

public interface GetFinishCountListener {
    void onSuccess(int count);
}
