/*
 * Asks the user for an image, video or audio, either captured on the spot or chosen from local
 * files.
 */
package com.zalbevia.teacher.VAPPSdk.vo.request;

/**
 * 选择图片或者视频或者音频的请求
 *
 */
public class SelectMediaRequest extends BaseVappRequest {
    //SELECT_TYPE：选择方式，取值SELECT_TYPE_CAPTURE（拍照）和SELECT_TYPE_LOCAL_CHOOSE（本地选取）

    //MEDIA_TYPE：选择媒体类型，取值MEDIA_TYPE_IMG（图片）、MEDIA_TYPE_VIDEO（视频）和MEDIA_TYPE_AUDIO（音频）
    public byte mediaType;
    /**
     * Takes SELECT_TYPE_CAPTURE or SELECT_TYPE_LOCAL_CHOOSE.
     */
    public byte selectType;

    /**
     * Both media and select codes start at 1, so a field left at its default 0 matches no
     * constant.
     */
    public static final byte MEDIA_TYPE_IMG = 0x01;
    public static final byte MEDIA_TYPE_VIDEO = 0x02;
    public static final byte MEDIA_TYPE_AUDIO = 0x03;

    public static final byte SELECT_TYPE_CAPTURE = 0x01;
    public static final byte SELECT_TYPE_LOCAL_CHOOSE = 0x02;
}
