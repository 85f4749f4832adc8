// Stand-in for RatioLayout (net.soulwolf.widget.ratiolayout.widget.RatioRelativeLayout): a RelativeLayout
// whose height follows its width (or the other way round) by a set ratio.
package net.soulwolf.widget.ratiolayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import net.soulwolf.widget.ratiolayout.RatioDatumMode;
import net.soulwolf.widget.ratiolayout.RatioLayoutDelegate;

public class RatioRelativeLayout extends RelativeLayout {
    private final RatioLayoutDelegate mRatioLayoutDelegate = new RatioLayoutDelegate(this);

    public RatioRelativeLayout(Context context) {
        super(context);
    }

    /**
     * The attributes reach only RelativeLayout, so no ratio is read from them, unlike the library,
     * which takes the ratio from XML.
     */
    public RatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(RatioDatumMode mode, float datumWidth, float datumHeight) {
        mRatioLayoutDelegate.setRatio(mode, datumWidth, datumHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] specs = mRatioLayoutDelegate.onMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(specs[0], specs[1]);
    }
}
