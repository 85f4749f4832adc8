/*
 * Holds a map from URL strings to path strings, alongside the inherited response fields.
 */
package com.zalbevia.student.VAPPSdk.vo.response.audio;

import com.zalbevia.student.VAPPSdk.vo.response.BaseVappResponse;

import java.util.HashMap;

public class DownloadBaseEvent extends BaseVappResponse {
    public HashMap<String, String> urlPathMap;
}
