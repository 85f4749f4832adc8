/*
 * Media recorder and metadata-reader shadows write and read real files, so a recording made in one
 * step can be played or inspected in a later one. The recorder writes the file at stop(), and
 * later readers recover duration, size and rotation by parsing the MP4 box tree with video(). A
 * file that does not parse as a video, such as a WAV, makes video() return null, and every caller
 * then falls back to Robolectric's default shadow behaviour. MediaPlayerShadow shares path() and
 * video() so the player reports the same picture size.
 */
package com.zalbevia.student;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The device's media parts as the app's runs see them (robolectric.properties names the shadows):
 * the recorder writes its file, a video as an MP4 (server.Mp4: its length, picture size and
 * rotation, and blank frames: the camera gives no picture) and a recording of sound as a silent
 * WAV, each as long as it recorded; the player (MediaPlayerShadow) and the metadata reader read
 * those facts from the file, and a video's frame is a plain grey picture of its size. A surface
 * view's surface is made when its window shows (AppDriver.open).
 */
public final class DeviceMedia {

    private DeviceMedia() {
    }

    /** The file a player or reader was given. */
    public static String path(DataSource source) {
        // The wrapped address sits in a private field with no getter, so it is read by reflection;
        // any reflection failure gives an empty result instead of an exception.
        try {
            java.lang.reflect.Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            return String.valueOf(f.get(source)).replaceFirst("^file://", "");
        } catch (ReflectiveOperationException | RuntimeException e) {
            return "";
        }
    }

    /** A video's facts (duration in ms, width, height, rotation in degrees), from a file or content address. */
    public static int[] video(String source) {
        // A "content:" address is opened through the application's content resolver, anything else
        // as a local file; the stream closes on every path.
        try (InputStream in = source.startsWith("content:")
                ? RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.parse(source))
                : new FileInputStream(source)) {
            // Only the first 4096 bytes are parsed, so the moov box must lie within them; a box
            // that runs past them ends the walk.
            byte[] head = new byte[4096];
            int n = in.readNBytes(head, 0, head.length);
            int[] facts = new int[4];
            // The facts are returned only when an mvhd box was found; otherwise null tells callers
            // to use their default behaviour.
            return box(ByteBuffer.wrap(head, 0, n), 0, n, facts) ? facts : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Walks the boxes between from and to, filling facts from mvhd and tkhd; true once mvhd is read. */
    private static boolean box(ByteBuffer b, int from, int to, int[] facts) {
        boolean found = false;
        // Each box starts with a 4-byte big-endian size, counting its own 8-byte header, followed
        // by a 4-byte type; `at` steps from one box to the next by that size.
        for (int at = from; at + 8 <= to; ) {
            int size = b.getInt(at);
            String type = new String(new byte[] {b.get(at + 4), b.get(at + 5), b.get(at + 6), b.get(at + 7)}, StandardCharsets.US_ASCII);
            // A size under 8, a box overrunning its parent, or a type that is not four lowercase
            // letters means the bytes are not a box list, so the walk stops and keeps whatever it
            // already found.
            if (size < 8 || at + size > to || !type.matches("[a-z]{4}")) {
                return found;
            }
            // moov and trak are containers, so their children are walked recursively within the
            // container's bounds; every other type is skipped whole.
            if (type.equals("moov") || type.equals("trak")) {
                found |= box(b, at + 8, at + size, facts);
            } else if (type.equals("mvhd")) {
                // Duration is scaled from the movie timescale to milliseconds; for example,
                // timescale 600 and duration 1800 give 1800 * 1000 / 600 = 3000 ms. Math.max keeps
                // a zero timescale from dividing by zero.
                facts[0] = (int) (b.getInt(at + 24) * 1000L / Math.max(1, b.getInt(at + 20)));
                found = true;
            } else if (type.equals("tkhd")) {
                // Rotation is the angle of the matrix's first column (a at +48, b at +52), shifted
                // into 0..359: a=0, b=0x10000 gives 90, and b=-0x10000 gives -90 + 360 = 270.
                facts[3] = (int) ((Math.toDegrees(Math.atan2(b.getInt(at + 52), b.getInt(at + 48))) + 360) % 360);
                // Width and height are 16.16 fixed-point numbers, so the shift keeps only the
                // whole pixels; 640 is stored as 640 << 16. With several tracks, the last tkhd
                // read wins.
                facts[1] = b.getInt(at + 84) >> 16;
                facts[2] = b.getInt(at + 88) >> 16;
            }
            at += size;
        }
        return found;
    }

    /** A silent 16 kHz mono WAV of this length. */
    public static byte[] wav(int durationMs) throws IOException {
        // 16-bit samples at 16000 per second make 32000 bytes per second, so 2000 ms gives 64000
        // bytes of zeros.
        int data = 16000 * 2 * durationMs / 1000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // Builds the 44-byte little-endian RIFF header: the RIFF size is the 36 remaining header
        // bytes plus the data, followed by PCM format 1, one channel, 16000 Hz, 32000 bytes per
        // second, block align 2 and 16 bits per sample.
        h.put("RIFF".getBytes("US-ASCII")).putInt(36 + data).put("WAVEfmt ".getBytes("US-ASCII")).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes("US-ASCII")).putInt(data);
        out.write(h.array());
        out.write(new byte[data]);
        return out.toByteArray();
    }

    /** The recorder: its file is there from the start and holds what was recorded once stopped. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        /**
         * startedAt is on the uptime clock so the recorded length follows the test's advancing
         * system clock; rotation keeps the orientation hint for the MP4's track matrix.
         */
        private long startedAt;
        private int rotation;

        @Implementation
        protected void setOrientationHint(int degrees) {
            rotation = degrees;
        }

        @Implementation
        @Override
        protected void start() {
            super.start();
            startedAt = SystemClock.uptimeMillis();
            // An empty file is written at start so the output path already exists while recording
            // is under way.
            write(new byte[0]);
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            // The length is the elapsed uptime, capped by a positive max duration: started at
            // 1000, stopped at 4500 with max 3000 gives 3000 ms.
            int ms = (int) Math.min(SystemClock.uptimeMillis() - startedAt,
                    getMaxDuration() > 0 ? getMaxDuration() : Integer.MAX_VALUE);
            try {
                // A camera source or an attached camera makes an MP4, with 960x540 when no size
                // was set; any other recording becomes a silent WAV of the same length.
                write(getVideoSource() == MediaRecorder.VideoSource.CAMERA || getCamera() != null
                        ? server.Mp4.video(ms, getVideoWidth() > 0 ? getVideoWidth() : 960, getVideoHeight() > 0 ? getVideoHeight() : 540, rotation)
                        : wav(ms));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        private void write(byte[] bytes) {
            // With no output path set, nothing is written and no error is raised.
            if (getOutputPath() == null) {
                return;
            }
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(bytes);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The metadata reader: a video's facts and frames from its file. */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        private int[] facts;

        @Implementation
        @Override
        protected void setDataSource(String path) {
            // Facts are parsed before the default shadow records the source; null facts route
            // every later query back to Robolectric.
            facts = video(path);
            super.setDataSource(path);
        }

        @Implementation
        @Override
        protected String extractMetadata(int key) {
            // For a source that is not a parseable video, all keys keep Robolectric's default
            // answers.
            if (facts == null) {
                return super.extractMetadata(key);
            }
            switch (key) {
                case MediaMetadataRetriever.METADATA_KEY_DURATION:
                    return String.valueOf(facts[0]);
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                    return String.valueOf(facts[1]);
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                    return String.valueOf(facts[2]);
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION:
                    return String.valueOf(facts[3]);
                case MediaMetadataRetriever.METADATA_KEY_BITRATE:
                    // Bitrate is not parsed from the file and is always reported as 2,000,000; any
                    // file whose facts parsed is reported as having video.
                    return String.valueOf(2_000_000);
                case MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO:
                    return "yes";
                default:
                    return super.extractMetadata(key);
            }
        }

        @Implementation
        @Override
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            return facts == null ? super.getFrameAtTime(timeUs, option) : frame();
        }

        @Implementation
        @Override
        protected Bitmap getFrameAtTime() {
            return facts == null ? super.getFrameAtTime() : frame();
        }

        private Bitmap frame() {
            // The frame is a quarter of the video's size (640x360 gives 160x90), and at least 1x1
            // so a zero size still makes a valid bitmap; its content is one flat colour whatever
            // the time asked for.
            Bitmap bmp = Bitmap.createBitmap(Math.max(1, facts[1] / 4), Math.max(1, facts[2] / 4), Bitmap.Config.ARGB_8888);
            bmp.eraseColor(0xFF808890);
            return bmp;
        }
    }

    /** The surfaces of a shown window's surface views are made, at the size each was laid out to. */
    public static void surfacesShown(View view) {
        // Walks the whole view tree depth-first, so surface views nested at any level are reached.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfacesShown(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof SurfaceView && !(view instanceof VideoView)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = Shadow.<ShadowSurfaceView>extract(view).getFakeSurfaceHolder();
            // The callbacks are copied first so a callback that adds or removes one while being
            // called cannot disturb the iteration; surfaceCreated reaches every callback before
            // the size change is emitted.
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
            // The surface size is the view's current laid-out size, so this must run after layout;
            // a view not yet laid out reports 0x0.
            holder.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        }
    }
}
