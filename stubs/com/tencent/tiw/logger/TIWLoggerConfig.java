// Stand-in for TIWLogger's config (com.tencent.tiw.logger.TIWLoggerConfig): who is logging and
// where the log file goes.
package com.tencent.tiw.logger;

public class TIWLoggerConfig {
    public String nativeSdkVersion;
    public String business;
    public int enterId;
    public String userId;
    public String fileDir;
}
