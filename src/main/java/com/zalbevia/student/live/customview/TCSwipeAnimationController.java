/*
 * Follows one gesture at a time from the root view's touch stream. It remembers where the gesture
 * went down and decides on lift whether it was a swipe. A hidden flag makes each direction act
 * only from the opposite state.
 */
package com.zalbevia.student.live.customview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Clears the live player's control layer with a horizontal swipe: a swipe to the right slides the
 * layer out of the screen, a swipe to the left brings it back.
 */
public class TCSwipeAnimationController {

    private static final int ANIM_DURATION = 300;

    private final int mTouchSlop;
    private View mAnimationView;
    private float mDownX;
    private float mDownY;
    private boolean mIsHidden;
    private ObjectAnimator mAnimator;

    public TCSwipeAnimationController(Context context) {
        // Four times the system slop, so only a deliberate swipe counts. With a scaled slop of 8
        // px, the move must exceed 32 px.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public void setAnimationView(View view) {
        mAnimationView = view;
    }

    /**
     * Fed with the root view's touch events. A mostly horizontal move longer than the slop on
     * ACTION_UP toggles the layer; returns true so the root keeps getting the gesture.
     */
    public boolean processEvent(MotionEvent event) {
        if (mAnimationView == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates, so the measured distance does not change when the layer
                // moves under the finger.
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getRawX() - mDownX;
                float dy = event.getRawY() - mDownY;
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    // A right swipe while hidden, or a left swipe while shown, does nothing. The
                    // flag flips when the animation starts, not when it ends.
                    if (dx > 0 && !mIsHidden) {
                        animateTo(mAnimationView.getWidth());
                        mIsHidden = true;
                    } else if (dx < 0 && mIsHidden) {
                        animateTo(0);
                        mIsHidden = false;
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void animateTo(float translationX) {
        // Cancelling leaves the view where it stopped, and the new animation starts from that
        // current translation, so a quick reverse swipe does not jump.
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
        mAnimator = ObjectAnimator.ofFloat(mAnimationView, "translationX", mAnimationView.getTranslationX(), translationX);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.start();
    }
}
