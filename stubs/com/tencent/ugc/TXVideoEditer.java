// Stand-in for Tencent LiteAV UGC (com.tencent.ugc.TXVideoEditer): cuts and re-encodes a video.
// Generating needs a LiteAV UGC licence, which is never granted here (no licence server), so each
// generation ends with GENERATE_RESULT_LICENCE_VERIFICATION_FAILED, as the SDK reports without one.
package com.tencent.ugc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class TXVideoEditer {

    public interface TXVideoGenerateListener {
        void onGenerateProgress(float progress);

        void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result);
    }

    public interface TXVideoPreviewListener {
        void onPreviewProgress(int time);

        void onPreviewFinished();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TXVideoGenerateListener mGenerateListener;
    private String mVideoPath;
    private long mCutStart;
    private long mCutEnd;

    public TXVideoEditer(Context context) {
    }

    public int setVideoPath(String videoPath) {
        mVideoPath = videoPath;
        return videoPath != null && new File(videoPath).isFile() ? 0 : -1;
    }

    public void setCutFromTime(long startTime, long endTime) {
        mCutStart = startTime;
        mCutEnd = endTime;
    }

    public void setVideoGenerateListener(TXVideoGenerateListener listener) {
        mGenerateListener = listener;
    }

    /**
     * videoCompressed, the output path and the cut range are all ignored here, and no file is ever
     * written.
     */
    public void generateVideo(int videoCompressed, String videoOutputPath) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mGenerateListener != null) {
                    TXVideoEditConstants.TXGenerateResult result = new TXVideoEditConstants.TXGenerateResult();
                    result.retCode = TXVideoEditConstants.GENERATE_RESULT_LICENCE_VERIFICATION_FAILED;
                    result.descMsg = "licence verification failed";
                    mGenerateListener.onGenerateComplete(result);
                }
            }
        });
    }

    public void cancel() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
