/*
 * Echoes request parameters: core type, app identity, audio format and the Request.
 */
package com.zalbevia.teacher.response.vo.chisheng;

public class Params {

    public String coreProvideType;
    public App app;
    public byte soundIntensityEnable;
    public Request request;
    public Audio audio;
}
