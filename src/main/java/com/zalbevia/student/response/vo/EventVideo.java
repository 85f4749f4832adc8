/*
 * Public-field holder with no behaviour; a new instance starts at position 0, not playing, and
 * with no view.
 */
package com.zalbevia.student.response.vo;

import com.zalbevia.view.VideoView;

/**
 * Playback state of a video handed back to the inline view when the full-screen video closes.
 */
public class EventVideo {

    public long curPosition;
    public boolean isPlaying;
    public VideoView videoView;
}
