/*
 * Carries a media duration as a long; the no-argument form leaves it 0.
 */
package com.zalbevia.teacher.VAPPSdk.vo.response.audio;

import com.zalbevia.teacher.VAPPSdk.vo.response.BaseVappResponse;

public class MediaMetaDataReponse extends BaseVappResponse {
    public MediaMetaDataReponse() {
        super();
    }

    public MediaMetaDataReponse(long duration) {
        this.duration = duration;
    }

    public long duration;
}
