/*
 * Playback progress event holding the current and total time as ints.
 */
package com.zalbevia.teacher.VAPPSdk.vo.response.audio;

public class PlayAudioProgressEvent extends PlayAudioBaseEvent {
    public int currentTime;
    public int totalTime;
}
