// Stand-in for Tencent LiteAV (com.tencent.rtmp.TXLivePusher): camera push to a live stream. The
// camera preview is accepted (the view stays blank); pushing needs a LiteAV licence, which is never
// granted here, so startPusher refuses with -5 (licence verification failed), as the SDK does
// without one.
package com.tencent.rtmp;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePusher {
    private static final int ERR_LICENCE = -5;

    private ITXLivePushListener mListener;
    private TXLivePushConfig mConfig;
    private TXCloudVideoView mPreviewView;
    private boolean mFrontCamera = true;
    private boolean mPushing;
    private boolean mPaused;

    public TXLivePusher(Context context) {
    }

    public void setConfig(TXLivePushConfig config) {
        mConfig = config;
    }

    public void setPushListener(ITXLivePushListener listener) {
        mListener = listener;
    }

    /**
     * No camera opens here, so PUSH_EVT_OPEN_CAMERA_SUCC, which the SDK reports once it does, is
     * never sent.
     */
    public void startCameraPreview(TXCloudVideoView view) {
        mPreviewView = view;
    }

    public void stopCameraPreview(boolean isNeedClearLastImg) {
        if (isNeedClearLastImg && mPreviewView != null) {
            mPreviewView.clearLastFrame(true);
        }
        mPreviewView = null;
    }

    public int startPusher(String rtmpURL) {
        if (rtmpURL == null || rtmpURL.isEmpty()) {
            return -1;
        }
        if (!TXLiveBase.isLicenceValid()) {
            return ERR_LICENCE;
        }
        mPushing = true;
        return 0;
    }

    public void stopPusher() {
        mPushing = false;
        mPaused = false;
    }

    public void pausePusher() {
        mPaused = true;
    }

    public void resumePusher() {
        mPaused = false;
    }

    /**
     * Only flips a flag; the SDK swaps the cameras.
     */
    public void switchCamera() {
        mFrontCamera = !mFrontCamera;
    }
}
