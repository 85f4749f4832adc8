/*
 * Carries share content for two targets, timeline fields and message fields, together with credit
 * info and image data such as a Bitmap, file paths and a Base64 string. Both constructors fill
 * creditName from CreditConfigManager, and toString prints every field.
 */
package com.zalbevia.student.response;

import android.graphics.Bitmap;

import com.zalbevia.student.manager.CreditConfigManager;
import com.zalbevia.student.network.BaseResponse;

public class ShareInfoResponse extends BaseResponse{

    public String url;
    public String title;
    public String desc;

    public int credit;
    public String creditName;

    public String timelineLinkUrl;
    public String timelineImgUrl;
    public String timelineTitle;

    public String messageLinkUrl;
    public String messageImgUrl;
    public String messageTitle;
    public String messageDesc;

    public Bitmap shareBitmap;
    public String imagePath;
    public boolean isToFriend;

    public String imageBitmapBase64Str;
    public String localImagePath;
    public String shareId; //组装好的url携带的shareId

    /**
     * Reads the credit name once, at construction, so a later change in CreditConfigManager is not
     * reflected in this object.
     */
    public ShareInfoResponse() {
        this.creditName = CreditConfigManager.getTTLXCreditName();
    }


    public ShareInfoResponse(Bitmap shareBitmap, String imagePath, boolean isToFriend){
        // Chains to the no-arg constructor first, so creditName is still set before the image
        // fields are stored.
        this();
        this.shareBitmap = shareBitmap;
        this.imagePath = imagePath;
        this.isToFriend = isToFriend;
    }

    @Override
    public String toString() {
        // Null fields print as the text null, inside quotes for strings, for example url='null'.
        // The full imageBitmapBase64Str is appended, so the output grows with the image.
        return "ShareInfoResponse{" +
                "url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", credit=" + credit +
                ", creditName='" + creditName + '\'' +
                ", timelineLinkUrl='" + timelineLinkUrl + '\'' +
                ", timelineImgUrl='" + timelineImgUrl + '\'' +
                ", timelineTitle='" + timelineTitle + '\'' +
                ", messageLinkUrl='" + messageLinkUrl + '\'' +
                ", messageImgUrl='" + messageImgUrl + '\'' +
                ", messageTitle='" + messageTitle + '\'' +
                ", messageDesc='" + messageDesc + '\'' +
                ", shareBitmap=" + shareBitmap +
                ", imagePath='" + imagePath + '\'' +
                ", isToFriend=" + isToFriend +
                ", imageBitmapBase64Str='" + imageBitmapBase64Str + '\'' +
                ", localImagePath='" + localImagePath + '\'' +
                ", shareId='" + shareId + '\'' +
                '}';
    }
}
