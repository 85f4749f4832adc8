/*
 * Callback for a recording evaluation: a start signal, volume updates, then a success result or an
 * error.
 */
package com.zalbevia.teacher.listener;

import com.zalbevia.teacher.response.vo.RecordEvalError;
import com.zalbevia.teacher.response.vo.RecordEvalResult;

public interface RecordEvalListener {
    void onBegin();

    void onVolumeChange(int volume);

    void onSuccess(RecordEvalResult recordEvalResult);

    void onFailure(RecordEvalError recordEvalError);

}
