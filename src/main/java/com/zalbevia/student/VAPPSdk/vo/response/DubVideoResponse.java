/*
 * Describes a dubbed video by dubVideoId: on success its video path, duration and cover path, or
 * else just the id, or the id with an error.
 */
package com.zalbevia.student.VAPPSdk.vo.response;

public class DubVideoResponse extends BaseVappResponse {

    public DubVideoResponse(String dubId, String filePath, long duration, String coverPath) {
        this.dubVideoId = dubId;
        this.dstVideoPath = "file://" + filePath;
        this.videoDuration = duration;
        this.videoCoverPath = "file://" + coverPath;
    }

    public DubVideoResponse(String dubId) {
        this.dubVideoId = dubId;
    }

    public DubVideoResponse(int errorCode, String errorStr, String dubId) {
        super(errorCode, errorStr);
        this.dubVideoId = dubId;
    }

    public String dubVideoId;
    public String dstVideoPath;
    public long videoDuration;
    public String videoCoverPath;
}
