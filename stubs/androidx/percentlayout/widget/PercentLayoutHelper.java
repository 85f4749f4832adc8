// Stand-in for androidx.percentlayout (androidx.percentlayout.widget.PercentLayoutHelper): sizes and margins of
// a layout's children given as fractions of the layout's own size.
package androidx.percentlayout.widget;

import android.view.View;
import android.view.ViewGroup;

public class PercentLayoutHelper {
    private final ViewGroup mHost;

    public PercentLayoutHelper(ViewGroup host) {
        mHost = host;
    }

    public interface PercentLayoutParams {
        PercentLayoutInfo getPercentLayoutInfo();
    }

    /** Fractions (0..1) of the parent's size; a negative value leaves that size or margin alone. */
    public static class PercentLayoutInfo {
        /**
         * This stub keeps only width, height and left margin, whereas the library's
         * PercentLayoutInfo also has top, right, bottom, start and end margins and an aspect
         * ratio.
         */
        public float widthPercent = -1f;
        public float heightPercent = -1f;
        public float leftMarginPercent = -1f;

        private int mOriginalWidth;
        private int mOriginalHeight;
        private int mOriginalLeftMargin;

        void fillLayoutParams(ViewGroup.MarginLayoutParams params, int widthHint, int heightHint) {
            mOriginalWidth = params.width;
            mOriginalHeight = params.height;
            mOriginalLeftMargin = params.leftMargin;
            if (widthPercent >= 0) {
                params.width = Math.round(widthHint * widthPercent);
            }
            if (heightPercent >= 0) {
                params.height = Math.round(heightHint * heightPercent);
            }
            if (leftMarginPercent >= 0) {
                params.leftMargin = Math.round(widthHint * leftMarginPercent);
            }
        }

        void restoreLayoutParams(ViewGroup.MarginLayoutParams params) {
            params.width = mOriginalWidth;
            params.height = mOriginalHeight;
            params.leftMargin = mOriginalLeftMargin;
        }
    }

    /** Applies the fractions to the children's layout params before the host measures them. */
    public void adjustChildren(int widthMeasureSpec, int heightMeasureSpec) {
        int widthHint = View.MeasureSpec.getSize(widthMeasureSpec) - mHost.getPaddingLeft() - mHost.getPaddingRight();
        int heightHint = View.MeasureSpec.getSize(heightMeasureSpec) - mHost.getPaddingTop() - mHost.getPaddingBottom();
        for (int i = 0; i < mHost.getChildCount(); i++) {
            ViewGroup.LayoutParams params = mHost.getChildAt(i).getLayoutParams();
            if (params instanceof PercentLayoutParams && params instanceof ViewGroup.MarginLayoutParams) {
                PercentLayoutInfo info = ((PercentLayoutParams) params).getPercentLayoutInfo();
                if (info != null) {
                    info.fillLayoutParams((ViewGroup.MarginLayoutParams) params, widthHint, heightHint);
                }
            }
        }
    }

    /** Puts back the sizes the children had before adjustChildren. */
    public void restoreOriginalParams() {
        for (int i = 0; i < mHost.getChildCount(); i++) {
            ViewGroup.LayoutParams params = mHost.getChildAt(i).getLayoutParams();
            if (params instanceof PercentLayoutParams && params instanceof ViewGroup.MarginLayoutParams) {
                PercentLayoutInfo info = ((PercentLayoutParams) params).getPercentLayoutInfo();
                if (info != null) {
                    info.restoreLayoutParams((ViewGroup.MarginLayoutParams) params);
                }
            }
        }
    }
}
