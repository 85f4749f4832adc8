/*
 * Wraps a media3 ExoPlayer that exists only between prepare() and release(). Until the player
 * exists, the surface, play-when-ready and a seek are stored in fields, and onRenderers copies
 * them onto the player the RendererBuilder hands back. While there is no player, every getter
 * falls back to the stored values or 0. PlayerControl maps MediaController calls onto these
 * methods.
 */
package com.zalbevia.player;

import android.view.Surface;
import android.widget.MediaController;

import androidx.media3.common.C;
import androidx.media3.exoplayer.ExoPlayer;

/**
 * Video player driven by a RendererBuilder, which builds the underlying (media3) player for one
 * media when prepare() is called. Surface, play-when-ready and a seek set before that are applied
 * once the player exists. Calls must come from the thread that created the player.
 */
public class VideoPlayer {

    /**
     * Builds the player for its media and hands it back through VideoPlayer.onRenderers.
     */
    public interface RendererBuilder {
        void buildRenderers(VideoPlayer player);

        void cancel();
    }

    private final RendererBuilder rendererBuilder;
    private final PlayerControl playerControl;
    /**
     * Null before the builder hands a player over, and null again after release().
     */
    private ExoPlayer player;
    private Surface surface;
    private boolean playWhenReady;
    /**
     * C.TIME_UNSET means no seek is waiting; a second seek before the build replaces the first.
     */
    private long pendingSeekMs = C.TIME_UNSET;

    public VideoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        this.playerControl = new PlayerControl();
    }

    /**
     * Asks the builder for the player and starts loading the media.
     */
    public void prepare() {
        if (player == null) {
            rendererBuilder.buildRenderers(this);
        }
        // Checked again because the builder may not have handed a player back. In that case
        // nothing is prepared, and a later prepare() asks again.
        if (player != null) {
            player.prepare();
        }
    }

    /**
     * Called by the builder with the player it built for this media.
     */
    public void onRenderers(ExoPlayer builtPlayer) {
        // The order is surface, then play-when-ready, then the waiting seek, which is cleared so
        // it is not repeated. Loading starts only in prepare().
        this.player = builtPlayer;
        if (surface != null) {
            player.setVideoSurface(surface);
        }
        player.setPlayWhenReady(playWhenReady);
        if (pendingSeekMs != C.TIME_UNSET) {
            player.seekTo(pendingSeekMs);
            pendingSeekMs = C.TIME_UNSET;
        }
    }

    /** The built player, or null before prepare(). */
    public ExoPlayer getExoPlayer() {
        return player;
    }

    public MediaController.MediaPlayerControl getPlayerControl() {
        return playerControl;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        if (player != null) {
            player.setVideoSurface(surface);
        }
    }

    public Surface getSurface() {
        return surface;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (player != null) {
            player.setPlayWhenReady(playWhenReady);
        }
    }

    public boolean getPlayWhenReady() {
        // Once the player is built, its own flag is reported rather than the stored one.
        return player != null ? player.getPlayWhenReady() : playWhenReady;
    }

    public void seekTo(long positionMs) {
        if (player != null) {
            player.seekTo(positionMs);
        } else {
            pendingSeekMs = positionMs;
        }
    }

    public long getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        // Before the build this reports the waiting seek, so seekTo(30000) followed by
        // getCurrentPosition() gives 30000.
        return pendingSeekMs == C.TIME_UNSET ? 0 : pendingSeekMs;
    }

    /** Duration in ms, or 0 while it is not known. */
    public long getDuration() {
        if (player == null) {
            return 0;
        }
        long duration = player.getDuration();
        return duration == C.TIME_UNSET ? 0 : duration;
    }

    public int getBufferedPercentage() {
        return player == null ? 0 : player.getBufferedPercentage();
    }

    /** Sets the audio volume, 0 (mute) to 1. */
    public void setVolume(float volume) {
        // Does nothing before the build; ExoRendererBuilder keeps such a volume for later.
        if (player != null) {
            player.setVolume(volume);
        }
    }

    public void release() {
        // The builder is cancelled first. playWhenReady and any waiting seek survive, so a later
        // prepare() builds a new player with them but without a surface.
        rendererBuilder.cancel();
        surface = null;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * MediaPlayerControl view of the player: start and pause set play-when-ready, and isPlaying
     * reports it.
     */
    private class PlayerControl implements MediaController.MediaPlayerControl {
        @Override
        public void start() {
            setPlayWhenReady(true);
        }

        @Override
        public void pause() {
            setPlayWhenReady(false);
        }

        @Override
        public int getDuration() {
            // Narrowed to int, as MediaPlayerControl requires.
            return (int) VideoPlayer.this.getDuration();
        }

        @Override
        public int getCurrentPosition() {
            return (int) VideoPlayer.this.getCurrentPosition();
        }

        @Override
        public void seekTo(int pos) {
            VideoPlayer.this.seekTo(pos);
        }

        @Override
        public boolean isPlaying() {
            // Reports the intent to play, so it stays true while buffering or after the end as
            // long as play-when-ready is set.
            return getPlayWhenReady();
        }

        @Override
        public int getBufferPercentage() {
            return getBufferedPercentage();
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            // 0 reports no audio session.
            return 0;
        }
    }
}
