/*
 * Pairs two encoding configs, one for lowering and one for raising quality.
 */
package com.zalbevia.teacher.response.vo;

public class VideoResolution {

    public VideoEncodeConfig downWallResolution;//降低分辨率帧率码率设置
    public VideoEncodeConfig upWallResolution;//提升分辨率帧率码率设置
}
