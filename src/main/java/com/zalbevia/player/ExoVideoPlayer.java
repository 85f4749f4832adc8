/*
 * Exposes VideoPlayer's control under the name getPlayer and inherits everything else.
 */
package com.zalbevia.player;

import android.widget.MediaController;

/**
 * The video player of the inline lesson video view. getPlayer() is its MediaPlayerControl;
 * builders implement ExoVideoPlayer.RendererBuilder (the same type as VideoPlayer's).
 */
public class ExoVideoPlayer extends VideoPlayer {

    public ExoVideoPlayer(RendererBuilder rendererBuilder) {
        super(rendererBuilder);
    }

    /**
     * Returns the single control object made in the VideoPlayer constructor.
     */
    public MediaController.MediaPlayerControl getPlayer() {
        return getPlayerControl();
    }
}
