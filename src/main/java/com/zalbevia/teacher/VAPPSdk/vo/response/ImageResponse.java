package com.zalbevia.teacher.VAPPSdk.vo.response;

public class ImageResponse extends BaseVappResponse {
    public ImageResponse(String imagePath) {
        this.imagePath = "file://" + imagePath;
    }

    public String imagePath;
}
