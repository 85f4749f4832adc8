/*
 * Shares content described by a ShareInfoResponse to a WeChat friend or timeline, with an optional
 * content kind of webpage or image.
 */
package com.zalbevia.teacher.VAPPSdk.vo.request;

import com.zalbevia.teacher.response.ShareInfoResponse;

/**
 * 分享请求
 *
 */
public class ShareRequest extends BaseVappRequest {
    //    SHARE_TYPE：分享类型，取值SHARE_TYPE_WX_FRIEND（微信好友）和SHARE_TYPE_WX_TIMELINE（微信朋友圈）

    public static final byte SHARE_TYPE_WX_FRIEND = 0x01;
    public static final byte SHARE_TYPE_WX_TIMELINE = 0x02;

    public ShareInfoResponse shareInfoResponse;
    public byte shareType;
    /**
     * Boxed, so it can be null when no content type is given, unlike shareType, which defaults to
     * 0.
     */
    public Byte shareContentType ;
    public static final byte SHARE_CONTENT_TYPE_WEBPAGE = 0x01;
    public static final byte SHARE_CONTENT_TYPE_IMAGE = 0x02;
}
