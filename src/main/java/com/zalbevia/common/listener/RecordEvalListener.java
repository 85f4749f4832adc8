/*
 * Callback contract for one recording evaluation: its start, volume changes, and then either a
 * scored result or an error.
 */
package com.zalbevia.common.listener;

import com.zalbevia.student.response.vo.RecordEvalError;
import com.zalbevia.student.response.vo.RecordEvalResult;

/**
 * 录音评测
 */
public interface RecordEvalListener {

    void onSuccess(RecordEvalResult result);
    void onFailure(RecordEvalError error);
    void onBegin();
    void onVolumeChange(int volume);
}
