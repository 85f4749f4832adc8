/*
 * MediaPlayer shadow layered on Robolectric's so app code that reads or sets playback speed, or
 * asks for a video's size, gets answers. Speed lives in one field per player. Picture size is
 * parsed from the player's data-source file through DeviceMedia on each call; when that fails,
 * Robolectric's values are used.
 */
package com.zalbevia.student;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device's media player as Robolectric's, with the playback speed a device's player keeps
 * (Robolectric's gives no playback parameters), and a video's picture size from its file (DeviceMedia).
 */
@Implements(MediaPlayer.class)
public class MediaPlayerShadow extends ShadowMediaPlayer {

    /**
     * Every new player starts at normal speed, so getPlaybackParams never returns null before a
     * set.
     */
    private PlaybackParams params = new PlaybackParams().setSpeed(1f);

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return params;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        // The given object itself is stored and later returned; no copy is made here.
        this.params = params;
    }

    @Implementation
    protected int getVideoWidth() {
        // The file is reopened and parsed on every call, so the answer always reflects the file's
        // current content.
        int[] facts = DeviceMedia.video(DeviceMedia.path(getDataSource()));
        return facts == null ? super.getVideoWidth() : facts[1];
    }

    @Implementation
    protected int getVideoHeight() {
        int[] facts = DeviceMedia.video(DeviceMedia.path(getDataSource()));
        return facts == null ? super.getVideoHeight() : facts[2];
    }
}
