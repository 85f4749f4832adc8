package com.zalbevia.teacher.VAPPSdk.vo.response;

public class DubVideoResponse extends BaseVappResponse {
    public DubVideoResponse(String dubVideoId, String dstVideoPath, long videoDuration, String videoCoverPath) {
        super();
        this.dubVideoId = dubVideoId;
        this.dstVideoPath = "file://" + dstVideoPath;
        this.videoDuration = videoDuration;
        this.videoCoverPath = "file://" + videoCoverPath;
    }

    public DubVideoResponse(String dubVideoId) {
        super();
        this.dubVideoId = dubVideoId;
    }

    /**
     * Error reply; only the id is set, so the paths stay null and the duration is 0.
     */
    public DubVideoResponse(int __errorCode, String __errorStr, String dubVideoId) {
        super(__errorCode, __errorStr);
        this.dubVideoId = dubVideoId;
    }

    public String dubVideoId;
    public String dstVideoPath;
    public long videoDuration;
    public String videoCoverPath;
}
