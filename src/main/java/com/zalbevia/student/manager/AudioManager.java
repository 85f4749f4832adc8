/*
 * Holds one MediaPlayer at a time. play stops the previous one, prepares the new one synchronously
 * and stores it with its path. Completion or stop releases it, clears playingPath and calls
 * AnimationManager.stopAnimation, so the icon animation ends with the sound; completion also posts
 * LessonStopEvent. The static helpers read length and shown size through MediaMetadataRetriever,
 * and readMediaInfo runs FFprobe. getInstance(Context) must run once before the no-argument
 * getInstance returns anything.
 */
package com.zalbevia.student.manager;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.util.Log;

import androidx.core.util.Pair;

import com.arthenica.ffmpegkit.FFprobeKit;
import com.arthenica.ffmpegkit.FFprobeSession;
import com.zalbevia.student.event.Events;
import com.zalbevia.teacher.manager.EventManager;

/**
 * Plays one audio clip at a time for the question views, and reads lengths and sizes of media
 * files. Stopping or finishing a clip also ends the play animation of AnimationManager.
 */
public class AudioManager {

    private static final String TAG = "AudioManager";

    private static AudioManager instance;

    /**
     * The application context, so the singleton keeps no activity alive.
     */
    private final Context context;
    /**
     * Set only after start succeeds; mediaPlayer and playingPath are both null whenever nothing
     * plays.
     */
    private MediaPlayer mediaPlayer;
    private String playingPath;

    private AudioManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AudioManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AudioManager.class) {
                if (instance == null) {
                    instance = new AudioManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Null until getInstance(Context) has run once.
     */
    public static AudioManager getInstance() {
        return instance;
    }

    /**
     * Stops any clip that plays and plays path from the start. True when playback started.
     */
    public boolean play(String path) {
        // stop also ends the play animation, so a caller that shows the animation must start it
        // after play returns, not before.
        stop();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            // prepare blocks the calling thread until the source is ready, which for a web address
            // means network I/O.
            player.prepare();
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + path, e);
            // The failed player is released here; mediaPlayer is already null from stop, so
            // isPlaying stays false.
            player.release();
            return false;
        }
        player.setOnCompletionListener(mp -> {
            // Releases and clears state before the event goes out, so receivers already see
            // isPlaying as false.
            stop();
            // A clip that played to its end tells the screens, which step on from it.
            EventManager.GetInstance().post(new Events.LessonStopEvent());
        });
        player.start();
        mediaPlayer = player;
        playingPath = path;
        return true;
    }

    public boolean isPlaying(String path) {
        // True from a successful play until stop or completion, and only for that exact path.
        return path != null && path.equals(playingPath) && mediaPlayer != null;
    }

    public void stop() {
        if (mediaPlayer != null) {
            try {
                // stop throws IllegalStateException in some player states; it is caught so that
                // release still runs.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // Not started yet: nothing to stop.
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playingPath = null;
        // Runs even when no player existed, so stop always ends whatever animation is showing.
        AnimationManager.getInstance().stopAnimation();
    }

    public void stopPlaying() {
        stop();
    }

    /**
     * Length of a media file in milliseconds; 0 when it cannot be read.
     */
    public static int getDuration(String path) {
        if (path == null) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The key gives milliseconds as text, for example "53250" becomes 53250; text that is
            // not a number throws and ends in the catch, giving 0.
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (Exception e) {
            Log.w(TAG, "getDuration " + path, e);
            return 0;
        } finally {
            try {
                // Released in finally so the retriever is freed on every path; an error from
                // release is ignored.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Width and height of a video as its frames are shown (the rotation applied); 0 and 0 when
     * unknown.
     */
    public static Pair<Float, Float> getAspectRatio(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            float width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            float height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            float rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            // Example: a 1920 x 1080 clip stored with rotation 90 comes back as (1080, 1920).
            if (rotation == 90f || rotation == 270f) {
                return new Pair<>(height, width);
            }
            return new Pair<>(width, height);
        } catch (Exception e) {
            Log.w(TAG, "getAspectRatio " + path, e);
            // Any failure, a null path included, gives (0, 0).
            return new Pair<>(0f, 0f);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static float parse(String value) {
        try {
            // Missing or non-numeric metadata counts as 0, so width and height can be 0 without an
            // exception.
            return value == null ? 0f : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * The stream description of the media file as the probe prints it (codecs, sizes, the display
     * aspect ratio "DAR w:h").
     */
    public StringBuilder readMediaInfo(String path) {
        StringBuilder sb = new StringBuilder();
        // Runs synchronously on the calling thread; -hide_banner leaves out the version banner, so
        // the text starts with the input and stream lines.
        FFprobeSession session = FFprobeKit.executeWithArguments(new String[]{"-hide_banner", "-i", path});
        // With no output the builder comes back empty.
        if (session.getOutput() != null) {
            sb.append(session.getOutput());
        }
        return sb;
    }
}
