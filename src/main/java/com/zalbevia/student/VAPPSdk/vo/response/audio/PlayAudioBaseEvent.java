/*
 * Identifies an audio clip by audioId. Its own __signature field hides the base-class field of the
 * same name.
 */
package com.zalbevia.student.VAPPSdk.vo.response.audio;

import com.zalbevia.student.VAPPSdk.vo.response.BaseVappResponse;

public class PlayAudioBaseEvent extends BaseVappResponse {
    public String audioId;
    public String __signature;
}
