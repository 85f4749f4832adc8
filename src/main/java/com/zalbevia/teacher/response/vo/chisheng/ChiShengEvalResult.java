/*
 * Top-level evaluation response: the Result, the echoed request Params, SDK and config info,
 * timing, and error text or an error ID.
 */
package com.zalbevia.teacher.response.vo.chisheng;

public class ChiShengEvalResult {

    public Result result;
    public String tokenId;
    public String error;
    public String recordId;
    public String uuid;
    public int eof;
    public Params params;
    public Sdk sdk;
    public Cfg cfg;
    public String applicationId;
    public Integer sound_intensity; // 声音强度
    public Time time;
    public String dtLastResponse;
    public Integer errId;
}
