// Stand-in for Tencent LiteAV UGC (com.tencent.ugc.TXVideoInfoReader): reads a video file's facts
// and sample frames, here with Android's MediaMetadataRetriever.
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;

public class TXVideoInfoReader {
    private static TXVideoInfoReader sInstance;
    private volatile boolean mCancelled;

    public interface OnSampleProgrocess {
        void sampleProcess(int number, Bitmap bitmap);
    }

    public static synchronized TXVideoInfoReader getInstance() {
        if (sInstance == null) {
            sInstance = new TXVideoInfoReader();
        }
        return sInstance;
    }

    public static TXVideoInfoReader getInstance(Context context) {
        return getInstance();
    }

    /** The file's facts, or null when it can't be read as a video. */
    public TXVideoEditConstants.TXVideoInfo getVideoFileInfo(String videoPath) {
        if (videoPath == null || !new File(videoPath).isFile()) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // fps and audioSampleRate are never set here and stay 0, unlike the SDK, which reports
            // them.
            TXVideoEditConstants.TXVideoInfo info = new TXVideoEditConstants.TXVideoInfo();
            info.duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            info.width = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.bitrate = (int) (parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)) / 1000);
            info.fileSize = new File(videoPath).length();
            info.coverImage = retriever.getFrameAtTime();
            return info;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
    }

    /** Hands count frames, evenly spread over the video, to the listener, until cancelled. */
    public void getSampleImages(int count, String videoPath, OnSampleProgrocess listener) {
        mCancelled = false;
        TXVideoEditConstants.TXVideoInfo info = getVideoFileInfo(videoPath);
        if (info == null || count <= 0) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            for (int i = 0; i < count && !mCancelled; i++) {
                long timeUs = info.duration * 1000 * i / count;
                Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame != null) {
                    listener.sampleProcess(i, frame);
                }
            }
        } catch (RuntimeException e) {
            // not a readable video
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
    }

    public void cancel() {
        mCancelled = true;
    }

    private static long parse(String value) {
        try {
            return value != null ? Long.parseLong(value) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
