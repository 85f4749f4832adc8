/*
 * Adds the total and current playback times, as ints, to the audio event.
 */
package com.zalbevia.student.VAPPSdk.vo.response.audio;

public class PlayAudioProgressEvent extends PlayAudioBaseEvent {
    public int totalTime;
    public int currentTime;
}
