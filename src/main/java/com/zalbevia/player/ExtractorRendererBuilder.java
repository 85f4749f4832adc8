/*
 * Builds a media3 ExoPlayer for one uri and hands it straight to VideoPlayer.onRenderers, so the
 * player exists as soon as buildRenderers returns.
 */
package com.zalbevia.player;

import android.content.Context;
import android.net.Uri;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

/**
 * Builds a player for a media file or stream at a URI; container formats are recognised from the
 * stream, and network requests carry the given user agent.
 */
public class ExtractorRendererBuilder implements VideoPlayer.RendererBuilder {

    protected final Context context;
    protected final String userAgent;
    protected final Uri uri;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
    }

    @Override
    public void buildRenderers(VideoPlayer player) {
        // Each call builds a fresh player; VideoPlayer.prepare calls this only while it has none.
        player.onRenderers(buildPlayer());
    }

    /**
     * A new player with this builder's media set; it still has to be prepared.
     */
    protected ExoPlayer buildPlayer() {
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory().setUserAgent(userAgent);
        // DefaultDataSource reads local uris itself and passes http and https requests to the
        // factory that carries the user agent.
        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(context, httpFactory);
        ExoPlayer exoPlayer = new ExoPlayer.Builder(context)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory))
                .build();
        exoPlayer.setMediaItem(MediaItem.fromUri(uri));
        return exoPlayer;
    }

    /**
     * Empty because building finishes inside buildRenderers, so there is nothing in flight to
     * stop.
     */
    @Override
    public void cancel() {
    }
}
