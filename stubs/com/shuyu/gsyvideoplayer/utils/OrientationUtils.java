// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.utils.OrientationUtils): turns the activity between
// portrait and landscape when asked (sensor-driven rotation is not followed here).
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class OrientationUtils {
    private final Activity mActivity;
    private int mScreenType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private boolean mEnable = true;

    /**
     * The player argument is ignored in this stub, unlike the library, which keeps it.
     */
    public OrientationUtils(Activity activity, StandardGSYVideoPlayer gsyVideoPlayer) {
        mActivity = activity;
    }

    /** Whether rotation follows the device sensor; rotation by resolveByClick works either way. */
    public void setEnable(boolean enable) {
        // Only stores the flag here; the library also turns its orientation listener on or off.
        mEnable = enable;
    }

    public void resolveByClick() {
        mScreenType = mScreenType == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        mActivity.setRequestedOrientation(mScreenType);
    }

    public int getScreenType() {
        return mScreenType;
    }
}
