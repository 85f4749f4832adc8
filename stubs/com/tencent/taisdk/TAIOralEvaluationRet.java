// Stand-in for TAISDK's evaluation result (com.tencent.taisdk.TAIOralEvaluationRet).
package com.tencent.taisdk;

import java.util.ArrayList;
import java.util.List;

public class TAIOralEvaluationRet {
    public String sessionId;
    public String requestId;
    public double suggestedScore;
    public double pronFluency;
    public String audioUrl;
    public List<TAIOralEvaluationWord> words = new ArrayList<>();
}
