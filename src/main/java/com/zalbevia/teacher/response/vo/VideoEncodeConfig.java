/*
 * Groups resolution, frame rate and bitrate settings for video encoding.
 */
package com.zalbevia.teacher.response.vo;

public class VideoEncodeConfig {

    public int videoResolution;
    public int videoFps;
    public int videoBitrate;
}
