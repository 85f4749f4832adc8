/*
 * A Scroller whose five-argument startScroll ignores the duration it is given and uses mDuration
 * instead. mDuration is 250 ms unless setDuration changes it, so every scroll started that way
 * lasts the same time.
 */
package com.zalbevia.teacher.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ChangeSpeedScroller extends Scroller {
    //改变看翻页速度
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

    public void setDuration(int time) {
        mDuration = time;
    }

    /**
     * The duration argument is thrown away. For example, after setDuration(600), a call that
     * passes 200 still scrolls for 600 ms.
     */
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    /**
     * setDuration has no effect on this overload; it uses Scroller's own default duration.
     */
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy);
    }
}
