// Stand-in for Tencent LiteAV (com.tencent.rtmp.ui.TXCloudVideoView): the view the SDK renders
// video into. No video is decoded or captured here, so it stays as laid out.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    private String mUserId;

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void clearLastFrame(boolean clear) {
        if (clear) {
            invalidate();
        }
    }

    /**
     * These lifecycle calls do nothing here; the SDK's view manages its render surface in them.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
