// Stand-in for the Chivox aiengine SDK (com.chivox.aiengine): callbacks of an evaluation.
package com.chivox.aiengine;

public interface EvalResultListener {
    void onVad(String vad, EvalResult result);

    void onError(String error, EvalResult result);

    void onEvalResult(String error, EvalResult result);

    void onSoundIntensity(String error, EvalResult result);

    void onBinResult(String error, EvalResult result);

    void onOther(String error, EvalResult result);
}
