package com.zalbevia.teacher.VAPPSdk.vo.response;

public class VideoFirstFrameResponse extends BaseVappResponse {
    public VideoFirstFrameResponse(String imagePath) {
        this.imagePath = "file://" + imagePath;
    }

    public String imagePath;
}
