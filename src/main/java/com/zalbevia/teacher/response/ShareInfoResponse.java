/*
 * Holds share content: titles, descriptions, and link and image URLs for message and timeline
 * targets, a friend flag and a share id, plus image data as a Bitmap, a file path or a Base64
 * string.
 */
package com.zalbevia.teacher.response;

import android.graphics.Bitmap;

import com.zalbevia.teacher.network.BaseResponse;

public class ShareInfoResponse extends BaseResponse {
    public String title;
    public String desc;
    public String messageTitle;
    public String messageDesc;
    public String messageLinkUrl;
    public String messageImgUrl;
    public String url;
    public String timelineTitle;
    public String timelineLinkUrl;
    public String timelineImgUrl;
    public boolean isToFriend;
    public String shareId;

    /**
     * The only field of an Android platform type; the other fields are strings and one boolean.
     */
    public Bitmap shareBitmap;
    public String imagePath;
    public String imageBitmapBase64Str;

}
