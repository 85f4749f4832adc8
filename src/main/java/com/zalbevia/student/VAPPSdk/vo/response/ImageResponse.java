package com.zalbevia.student.VAPPSdk.vo.response;

public class ImageResponse extends BaseVappResponse {
    public String imagePath;

    public ImageResponse(String imagePath) {
        this.imagePath = "file://" + imagePath;
    }
}
