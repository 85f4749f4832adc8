/*
 * Video encoding settings held as three integers: resolution, frame rate and bitrate.
 */
package com.zalbevia.student.response.vo;

public class VideoEncodeConfig {
    public int videoResolution;
    public int videoFps;
    public int videoBitrate;
}
