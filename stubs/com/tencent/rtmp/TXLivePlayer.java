// Stand-in for Tencent LiteAV (com.tencent.rtmp.TXLivePlayer): a live/VOD stream player. There is
// no stream server or decoder here: a stream that is started reports that playback began
// (PLAY_EVT_PLAY_BEGIN), as a viewer sees it, and then shows nothing until it is stopped.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {
    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    public static final int PLAY_TYPE_LIVE_FLV = 1;
    public static final int PLAY_TYPE_VOD_FLV = 2;
    public static final int PLAY_TYPE_VOD_HLS = 3;
    public static final int PLAY_TYPE_VOD_MP4 = 4;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ITXLivePlayListener mListener;
    private TXCloudVideoView mPlayerView;
    private TXLivePlayConfig mConfig;
    private String mUrl;
    private boolean mPlaying;
    private boolean mPaused;
    private int mRenderMode;
    private int mRenderRotation;
    private int mSeekSeconds;

    public TXLivePlayer(Context context) {
    }

    public void setConfig(TXLivePlayConfig config) {
        mConfig = config;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        mListener = listener;
    }

    public void setPlayerView(TXCloudVideoView view) {
        mPlayerView = view;
    }

    public void setRenderMode(int mode) {
        mRenderMode = mode;
    }

    public void setRenderRotation(int rotation) {
        mRenderRotation = rotation;
    }

    /**
     * playType is never read here, while the SDK picks how to open the stream by it.
     */
    public int startPlay(String playUrl, int playType) {
        if (playUrl == null || playUrl.isEmpty()) {
            return -1;
        }
        mUrl = playUrl;
        mPlaying = true;
        mPaused = false;
        mSeekSeconds = 0;
        final String url = playUrl;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlaying && url.equals(mUrl) && mListener != null) {
                    Bundle param = new Bundle();
                    param.putString(TXLiveConstants.EVT_DESCRIPTION, "play begin");
                    mListener.onPlayEvent(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, param);
                }
            }
        });
        return 0;
    }

    public int stopPlay(boolean isNeedClearLastImg) {
        mPlaying = false;
        mPaused = false;
        mUrl = null;
        mHandler.removeCallbacksAndMessages(null);
        if (isNeedClearLastImg && mPlayerView != null) {
            mPlayerView.clearLastFrame(true);
        }
        return 0;
    }

    public boolean isPlaying() {
        return mPlaying && !mPaused;
    }

    /**
     * Only flags change here and no event is sent; the SDK pauses and resumes the stream itself.
     */
    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
    }

    /**
     * Only stored; the SDK moves VOD playback to the given second.
     */
    public void seek(int time) {
        mSeekSeconds = time;
    }
}
