// Stand-in for TAISDK's evaluation listener (com.tencent.taisdk.TAIOralEvaluationListener).
package com.tencent.taisdk;

public interface TAIOralEvaluationListener {
    void onEvaluationData(TAIOralEvaluationData data, TAIOralEvaluationRet result);

    void onFinalEvaluationData(TAIOralEvaluationData data, TAIOralEvaluationRet result);

    void onEvaluationError(TAIOralEvaluationData data, TAIError error);

    void onEndOfSpeech(boolean isVadTail);

    void onVolumeChanged(int volume);
}
