/*
 * Pairs two VideoEncodeConfig settings, one for the up-wall video and one for the down-wall video.
 */
package com.zalbevia.student.response.vo;

public class VideoResolution {
    public VideoEncodeConfig upWallResolution;
    public VideoEncodeConfig downWallResolution;
}
