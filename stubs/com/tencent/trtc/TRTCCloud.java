// Stand-in for Tencent TRTC (LiteAV) (com.tencent.trtc.TRTCCloud): real-time audio/video rooms in
// Tencent's cloud. There is no cloud here: a room holds the local user alone. Entering reports
// success (onEnterRoom with the time taken), no other user ever arrives, the camera gives no frames,
// the local audio, once started in a room, is what the device's microphone records (AudioRecord,
// 16 kHz mono, 20 ms frames handed to the audio frame listener on a capture thread), and a speed
// test measures the local loop (one result, no loss, no delay). Other callbacks arrive on the main
// thread, after the call returns, as the SDK delivers them.
package com.tencent.trtc;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

public class TRTCCloud {
    private static TRTCCloud sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TRTCCloudListener mListener;
    private TRTCCloudListener.TRTCAudioFrameListener mAudioFrameListener;
    private volatile TRTCCloudDef.TRTCParams mRoom;
    private TRTCCloudDef.TRTCVideoEncParam mVideoEncParam;
    private TRTCCloudDef.TRTCNetworkQosParam mNetworkQosParam;
    private TXCloudVideoView mLocalView;
    private final Map<String, TXCloudVideoView> mRemoteViews = new HashMap<>();
    private final Map<String, TXCloudVideoView> mRemoteSubStreamViews = new HashMap<>();
    private final Map<String, Boolean> mRemoteAudioMuted = new HashMap<>();
    private boolean mAllRemoteAudioMuted;
    private volatile boolean mLocalAudioStarted;
    private Thread mCaptureThread;
    private boolean mLocalAudioMuted;
    private boolean mFrontCamera;
    private boolean mSpeedTesting;
    private int mLocalViewFillMode;
    private int mLocalViewRotation;
    private int mLocalViewMirror;
    private int mVideoEncoderRotation;
    private int mGSensorMode;
    private int[] mBeautyStyle;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloud();
        }
        return sInstance;
    }

    public static synchronized void destroySharedInstance() {
        if (sInstance != null) {
            sInstance.mHandler.removeCallbacksAndMessages(null);
            sInstance = null;
        }
    }

    public void setListener(TRTCCloudListener listener) {
        mListener = listener;
    }

    public void setAudioFrameListener(TRTCCloudListener.TRTCAudioFrameListener listener) {
        mAudioFrameListener = listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        final long start = SystemClock.elapsedRealtime();
        mRoom = params;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onEnterRoom(Math.max(1, SystemClock.elapsedRealtime() - start));
                }
            }
        });
    }

    /**
     * No exit callback follows here, where TRTC reports onExitRoom; clearing mRoom also ends the
     * capture loop, which checks it before every frame.
     */
    public void exitRoom() {
        mRoom = null;
        mLocalAudioStarted = false;
        mRemoteViews.clear();
        mRemoteSubStreamViews.clear();
    }

    /**
     * Only the arguments are kept: no camera opens and nothing is drawn in view, unlike TRTC,
     * which starts capture and renders the preview there.
     */
    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        mFrontCamera = frontCamera;
        mLocalView = view;
    }

    public void stopLocalPreview() {
        mLocalView = null;
    }

    public void startLocalAudio() {
        mLocalAudioStarted = true;
        if (mCaptureThread == null || !mCaptureThread.isAlive()) {
            mCaptureThread = new Thread(this::capture, "TRTC-audio-capture");
            mCaptureThread.start();
        }
    }

    private void capture() {
        final int rate = 16000;
        byte[] frame = new byte[rate / 50 * 2];
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(frame.length * 4,
                        AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
        try {
            record.startRecording();
            while (mLocalAudioStarted && mRoom != null) {
                long start = System.nanoTime();
                int read = record.read(frame, 0, frame.length);
                TRTCCloudListener.TRTCAudioFrameListener listener = mAudioFrameListener;
                if (read > 0 && !mLocalAudioMuted && listener != null) {
                    TRTCCloudDef.TRTCAudioFrame audioFrame = new TRTCCloudDef.TRTCAudioFrame();
                    audioFrame.data = java.util.Arrays.copyOf(frame, read);
                    audioFrame.sampleRate = rate;
                    audioFrame.channel = 1;
                    audioFrame.timestamp = System.currentTimeMillis();
                    // Only this callback is ever fed; the processed, remote and mixed frame
                    // callbacks of the listener are never called here, though TRTC delivers them
                    // too.
                    listener.onCapturedRawAudioFrame(audioFrame);
                }
                // a frame lasts 20 ms
                Thread.sleep(Math.max(0, 20 - (System.nanoTime() - start) / 1000000));
            }
        } catch (RuntimeException | InterruptedException e) {
            // no microphone: no frames
        } finally {
            record.release();
        }
    }

    public void muteLocalAudio(boolean mute) {
        mLocalAudioMuted = mute;
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        mRemoteAudioMuted.put(userId, mute);
    }

    public void muteAllRemoteAudio(boolean mute) {
        mAllRemoteAudioMuted = mute;
    }

    /**
     * Only recorded: TRTC would render that user's video into view, but no remote user exists
     * here.
     */
    public void startRemoteView(String userId, TXCloudVideoView view) {
        mRemoteViews.put(userId, view);
    }

    public void stopRemoteView(String userId) {
        mRemoteViews.remove(userId);
    }

    public void startRemoteSubStreamView(String userId, TXCloudVideoView view) {
        mRemoteSubStreamViews.put(userId, view);
    }

    public void stopRemoteSubStreamView(String userId) {
        mRemoteSubStreamViews.remove(userId);
    }

    /**
     * Empty body, so the mode is ignored, where TRTC applies it to that user's remote view.
     */
    public void setRemoteViewFillMode(String userId, int mode) {
    }

    public void setRemoteSubStreamViewFillMode(String userId, int mode) {
    }

    /**
     * Stored and never applied, as nothing is drawn; TRTC applies this to the local preview.
     */
    public void setLocalViewFillMode(int mode) {
        mLocalViewFillMode = mode;
    }

    public void setLocalViewRotation(int rotation) {
        mLocalViewRotation = rotation;
    }

    public void setLocalViewMirror(int mirrorType) {
        mLocalViewMirror = mirrorType;
    }

    public void setVideoEncoderRotation(int rotation) {
        mVideoEncoderRotation = rotation;
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        mVideoEncParam = param;
    }

    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) {
        mNetworkQosParam = param;
    }

    public void setGSensorMode(int mode) {
        mGSensorMode = mode;
    }

    /**
     * Stored only; TRTC applies these levels to the camera image.
     */
    public void setBeautyStyle(int style, int beauty, int white, int ruddiness) {
        mBeautyStyle = new int[]{style, beauty, white, ruddiness};
    }

    public void startSpeedTest(int sdkAppId, String userId, String userSig) {
        mSpeedTesting = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mSpeedTesting || mListener == null) {
                    return;
                }
                TRTCCloudDef.TRTCSpeedTestResult result = new TRTCCloudDef.TRTCSpeedTestResult();
                result.ip = "127.0.0.1";
                result.quality = TRTCCloudDef.TRTC_QUALITY_Excellent;
                mSpeedTesting = false;
                mListener.onSpeedTest(result, 1, 1);
            }
        });
    }

    public void stopSpeedTest() {
        mSpeedTesting = false;
    }
}
