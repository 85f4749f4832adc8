/*
 * Download event carrying a map from each download URL to its local path.
 */
package com.zalbevia.teacher.VAPPSdk.vo.response.audio;

import com.zalbevia.teacher.VAPPSdk.vo.response.BaseVappResponse;

import java.util.HashMap;

public class DownloadBaseEvent extends BaseVappResponse {
    // downloadUrl->downloadPath的map
    public HashMap<String, String> urlPathMap;
}
