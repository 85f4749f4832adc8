// Stand-in for TAISDK's error report (com.tencent.taisdk.TAIError).
package com.tencent.taisdk;

public class TAIError {
    public int code;
    public String desc;
    public String requestId;
}
