/*
 * Extends ExtractorRendererBuilder with a volume channel. messageSender applies a volume to the
 * VideoPlayer this builder last built for, or keeps it until buildRenderers runs. buildRenderers
 * records the player, lets the parent build, then applies any kept volume.
 */
package com.zalbevia.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.ExoPlaybackException;

/**
 * Builder for the inline video view. Besides building the player it offers messageSender, which
 * passes renderer messages to the built player: message 1 sets the audio volume (a Float, 0 to 1).
 */
public class ExoRendererBuilder extends ExtractorRendererBuilder {

    /** Renderer message that sets the audio volume. */
    public static final int MSG_SET_VOLUME = 1;

    /**
     * Receives renderer messages; a message sent before the player exists is applied once it is
     * built.
     */
    public interface MessageSender {
        void handleMessage(int messageType, Object message) throws ExoPlaybackException;
    }

    private VideoPlayer player;
    /**
     * Only the latest unapplied volume is kept; null means none is waiting.
     */
    private Float pendingVolume;

    public final MessageSender messageSender = new MessageSender() {
        @Override
        public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
            if (messageType != MSG_SET_VOLUME) {
                throw new ExoPlaybackException("Unknown renderer message " + messageType);
            }
            // Any Number is accepted and read as a float, so an Integer 1 means full volume; the
            // value is not clamped here.
            if (!(message instanceof Number)) {
                throw new ExoPlaybackException("Volume must be a number: " + message);
            }
            float volume = ((Number) message).floatValue();
            if (player != null && player.getExoPlayer() != null) {
                player.setVolume(volume);
            } else {
                pendingVolume = volume;
            }
        }
    };

    public ExoRendererBuilder(Context context, String userAgent, Uri uri) {
        super(context, userAgent, uri);
    }

    @Override
    public void buildRenderers(VideoPlayer player) {
        this.player = player;
        super.buildRenderers(player);
        // Applied only after super.buildRenderers, because VideoPlayer.setVolume does nothing
        // until its player has been handed over.
        if (pendingVolume != null) {
            player.setVolume(pendingVolume);
            pendingVolume = null;
        }
    }

    @Override
    public void cancel() {
        // After cancel, volumes are kept as pending again.
        player = null;
    }
}
