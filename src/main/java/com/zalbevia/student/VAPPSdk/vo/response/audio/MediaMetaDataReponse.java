/*
 * Reports a media duration as a long, which stays 0 when the empty constructor is used.
 */
package com.zalbevia.student.VAPPSdk.vo.response.audio;

import com.zalbevia.student.VAPPSdk.vo.response.BaseVappResponse;

public class MediaMetaDataReponse extends BaseVappResponse {
    public MediaMetaDataReponse(){}
    public MediaMetaDataReponse(long duration) {
        this.duration = duration;
    }

    public long duration;
}
