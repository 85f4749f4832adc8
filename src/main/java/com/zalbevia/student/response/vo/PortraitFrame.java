package com.zalbevia.student.response.vo;

/**
 * Holds a type string and image URLs for a level plate, a level frame and an equipped frame.
 */
public class PortraitFrame {

    public String type;
    //头像
    public String levelPlateImageUrl;
    //头像框
    public String levelFrameImageUrl;
    public String equipFrameImageUrl;

}
