/*
 * Extends BaseActivity so that each stored push shown on screen is first passed to onPushResponse,
 * then to the base handler. onPushResponse does nothing unless a subclass overrides it, and the
 * base handler's dialog is returned unchanged.
 */
package com.zalbevia.student.activity;

import android.app.Dialog;

import com.zalbevia.student.receiver.vo.BasePushResponse;

/**
 * Base of the older screens: a BaseActivity that also tells the screen of each stored push it
 * shows, through onPushResponse.
 */
public abstract class BaseActivity2 extends BaseActivity {

    /**
     * The push is handed to the screen first; the push dialog then shows as on every screen.
     */
    @Override
    protected Dialog handlePushNotification(BasePushResponse response) {
        onPushResponse(response);
        return super.handlePushNotification(response);
    }

    /**
     * Called with each stored push shown while this screen is in front.
     */
    protected void onPushResponse(BasePushResponse response) {
    }
}
