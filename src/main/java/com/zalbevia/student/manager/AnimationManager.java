/*
 * Keeps at most one image view running a frame animation, and remembers the idle resource to put
 * back on it when the next start or any stop comes. AudioManager.stop calls stopAnimation, so the
 * icon returns to idle when its clip ends or is stopped. The three-argument play is separate: it
 * slides one view onto another with translation animators and snaps it back at the end. All state
 * lives in the single instance returned by getInstance.
 */
package com.zalbevia.student.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Runs the one play animation of the question views (an AnimationDrawable on an icon while its
 * clip plays), and moves a view onto another one for the answer-filling screens.
 */
public class AnimationManager {

    /**
     * Hooks for the slide in play(View, View, AnimationCallback); onStop comes after the view's
     * translation is reset.
     */
    public interface AnimationCallback {
        void onStart();

        void onStop();
    }

    /**
     * Created on first use by getInstance and kept for the life of the process.
     */
    private static AnimationManager instance;

    /**
     * The view now showing an animation, or null when none runs; stopAnimation restores it and
     * then clears it.
     */
    private ImageView animImageView;
    /**
     * Idle resource for animImageView, valid only while animImageView is non-null.
     */
    private int animOriginRes;

    public static AnimationManager getInstance() {
        if (instance == null) {
            synchronized (AnimationManager.class) {
                if (instance == null) {
                    instance = new AnimationManager();
                }
            }
        }
        return instance;
    }

    /**
     * Shows animRes on imageView and starts it; the icon that ran the animation before gets its
     * idle image back.
     */
    public void startAnimation(ImageView imageView, int originRes, int animRes) {
        // Restores the previous icon before its fields are overwritten, otherwise it would keep
        // its animated frames. Passing the same view again first resets it to its old idle image.
        stopAnimation();
        animImageView = imageView;
        animOriginRes = originRes;
        imageView.setImageResource(animRes);
        // Only an AnimationDrawable is started; any other resource is shown still, and
        // stopAnimation still restores originRes later.
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    /**
     * Ends the running animation and gives its icon the idle image back.
     */
    public void stopAnimation() {
        if (animImageView != null) {
            Drawable drawable = animImageView.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
            // Must run before the field is cleared, since the view is only reachable through it.
            animImageView.setImageResource(animOriginRes);
            // Cleared so a second stop, or stop then release, does nothing.
            animImageView = null;
        }
    }

    /**
     * The older callers' name of startAnimation: animRes runs on imageView until stop.
     */
    public void play(ImageView imageView, int originRes, int animRes) {
        startAnimation(imageView, originRes, animRes);
    }

    public void stop() {
        stopAnimation();
    }

    /**
     * Ends the running animation when its screen goes; nothing is held after it.
     */
    public void release() {
        stopAnimation();
    }

    /**
     * Moves view from where it is onto target (300 ms), then puts it back; callback hears the start
     * and the end.
     */
    public void play(final View view, View target, final AnimationCallback callback) {
        // Window coordinates let the delta work even when the two views have different parents.
        // Example: from (100, 400) to (300, 150) gives translations of 200 and -250.
        int[] from = new int[2];
        int[] to = new int[2];
        view.getLocationInWindow(from);
        target.getLocationInWindow(to);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, to[0] - from[0]),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f, to[1] - from[1]));
        set.setDuration(300);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // A null callback is allowed; the slide still runs.
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Translation goes back to 0 so the view returns to its layout position instead of
                // staying over target.
                view.setTranslationX(0f);
                view.setTranslationY(0f);
                if (callback != null) {
                    callback.onStop();
                }
            }
        });
        set.start();
    }
}
