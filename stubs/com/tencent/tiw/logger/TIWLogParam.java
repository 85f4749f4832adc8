// Stand-in for TIWLogger's log entry (com.tencent.tiw.logger.TIWLogParam).
package com.tencent.tiw.logger;

public class TIWLogParam {
    public int level;
    public String module;
    public String actionName;
    public String actionParam;
    public String actionExt;
    public String jsonExt;
    public int errorCode;
    public String errorDesc;
    public String errorStack;
}
