/*
 * Request whose only field is the path of a media file.
 */
package com.zalbevia.student.VAPPSdk.vo.request;

public class GetMediaMetaDataRequest extends BaseVappRequest {
    /**
     * 媒体文件path
     */
    public String mediaPath;
}
