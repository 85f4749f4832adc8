/*
 * Share request: shareType and shareContentType hold the byte codes defined above, and
 * shareInfoResponse holds the content to share.
 */
package com.zalbevia.student.VAPPSdk.vo.request;

import com.zalbevia.student.response.ShareInfoResponse;

public class ShareRequest extends BaseVappRequest {

    public static final byte SHARE_TYPE_WX_FRIEND = 1;
    public static final byte SHARE_TYPE_WX_TIMELINE = 2;

    public static final byte SHARE_CONTENT_TYPE_WEBPAGE = 1;
    public static final byte SHARE_CONTENT_TYPE_IMAGE = 2;

    public byte shareType;
    /**
     * Boxed, unlike shareType, so it is null when no content type was set.
     */
    public Byte shareContentType;
    public ShareInfoResponse shareInfoResponse;
}
