/*
 * Tracks one video's view, whether it is playing, and its current position.
 */
package com.zalbevia.teacher.response.vo;

import com.zalbevia.teacher.view.VideoView;

public class Video {

    public VideoView videoView;

    public boolean isPlaying;

    public long curPosition;
}
