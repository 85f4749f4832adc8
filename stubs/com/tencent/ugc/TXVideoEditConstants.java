// Stand-in for Tencent LiteAV UGC (com.tencent.ugc.TXVideoEditConstants): video editing results and
// media info.
package com.tencent.ugc;

import android.graphics.Bitmap;

public class TXVideoEditConstants {
    public static final int GENERATE_RESULT_OK = 0;
    public static final int GENERATE_RESULT_FAILED = -1;
    public static final int GENERATE_RESULT_LICENCE_VERIFICATION_FAILED = -5;

    public static final class TXGenerateResult {
        public int retCode;
        public String descMsg;
    }

    /** What a video file holds; duration in ms. */
    public static final class TXVideoInfo {
        public Bitmap coverImage;
        public long duration;
        public long fileSize;
        public float fps;
        public int bitrate;
        public int width;
        public int height;
        public int audioSampleRate;
    }
}
