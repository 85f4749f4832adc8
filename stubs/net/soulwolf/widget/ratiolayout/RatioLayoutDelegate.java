// Stand-in for RatioLayout (net.soulwolf.widget.ratiolayout.RatioLayoutDelegate): turns a datum mode and a
// width:height ratio into the measure specs of a ratio layout.
package net.soulwolf.widget.ratiolayout;

import android.view.View;

public class RatioLayoutDelegate {
    private RatioDatumMode mRatioDatumMode = RatioDatumMode.DATUM_AUTO;
    private float mDatumWidth;
    private float mDatumHeight;
    private final View mView;

    public RatioLayoutDelegate(View view) {
        mView = view;
    }

    public void setRatio(RatioDatumMode mode, float datumWidth, float datumHeight) {
        mRatioDatumMode = mode == null ? RatioDatumMode.DATUM_AUTO : mode;
        mDatumWidth = datumWidth;
        mDatumHeight = datumHeight;
        mView.requestLayout();
    }

    /** Returns {widthMeasureSpec, heightMeasureSpec} with the follower side fixed by the ratio. */
    public int[] onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDatumWidth <= 0 || mDatumHeight <= 0 || mRatioDatumMode == RatioDatumMode.DATUM_AUTO) {
            return new int[]{widthMeasureSpec, heightMeasureSpec};
        }
        if (mRatioDatumMode == RatioDatumMode.DATUM_WIDTH) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = Math.round(width * mDatumHeight / mDatumWidth);
            return new int[]{View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)};
        }
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        int width = Math.round(height * mDatumWidth / mDatumHeight);
        return new int[]{View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)};
    }
}
