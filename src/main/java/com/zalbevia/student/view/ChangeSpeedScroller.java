/*
 * A Scroller whose five-argument startScroll swaps the duration it is given for a settable one,
 * 250 ms by default.
 */
package com.zalbevia.student.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ChangeSpeedScroller  extends Scroller {
    private int mDuration = 250;

    public ChangeSpeedScroller(Context context) {
        super(context);
    }

    public ChangeSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public ChangeSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
    }

    /**
     * Affects only scrolls started after this call.
     */
    public void setDuration(int duration) {
        mDuration= duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is discarded in favour of mDuration.
        super.startScroll(startX, startY, dx, dy, mDuration);

    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy);
    }

}
