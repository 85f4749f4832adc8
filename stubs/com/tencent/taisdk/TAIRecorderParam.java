// Stand-in for TAISDK's recorder settings (com.tencent.taisdk.TAIRecorderParam): voice activity
// detection on/off and how many ms of silence end the speech.
package com.tencent.taisdk;

public class TAIRecorderParam {
    public boolean vadEnable;
    public int vadInterval = 5000;
}
