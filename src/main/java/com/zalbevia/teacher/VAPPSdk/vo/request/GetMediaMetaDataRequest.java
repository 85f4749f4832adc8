/*
 * Names the media file path whose metadata is requested.
 */
package com.zalbevia.teacher.VAPPSdk.vo.request;

public class GetMediaMetaDataRequest extends BaseVappRequest {
    public String mediaPath;
}
