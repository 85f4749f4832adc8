/*
 * Three callbacks that the scoring code calls on the implementer. A failure arrives as an
 * IflyHandleOption rather than a raw code, so the implementer acts on that option.
 */
package com.zalbevia.student.listener;

import com.zalbevia.student.response.vo.IflyHandleOption;
import com.zalbevia.student.response.vo.KdxfEvalResult;

/**
 * One recording scored by the iFlytek (kdxf) engine while it runs: the speech began, the score
 * came, or the attempt failed with what to do next.
 */
public interface KdxfEvalListener {

    void onStart();

    void onResult(KdxfEvalResult evalResult);

    void onError(IflyHandleOption handleOption);
}
