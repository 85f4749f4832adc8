// Stand-in for TAISDK's per-word score (com.tencent.taisdk.TAIOralEvaluationWord): accuracy 0..100,
// fluency 0..1.
package com.tencent.taisdk;

public class TAIOralEvaluationWord {
    public String referenceWord;
    public double pronAccuracy;
    public double pronFluency;
}
