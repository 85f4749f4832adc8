// Stand-in for TAISDK's audio chunk (com.tencent.taisdk.TAIOralEvaluationData).
package com.tencent.taisdk;

public class TAIOralEvaluationData {
    public int seqId;
    public boolean bEnd;
    public byte[] audio;
}
