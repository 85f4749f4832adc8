/*
 * A GridLayout that measures its height with the same constraints as its width.
 */
package com.zalbevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;

public class SquareGridLayout extends GridLayout {
    public SquareGridLayout(Context context) {
        this(context, null);
    }

    public SquareGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact width spec of 300 px, the height is also measured as exactly 300 px, so
        // the grid comes out square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec); // 将原始的宽的SpecMode传递给高
    }
}
