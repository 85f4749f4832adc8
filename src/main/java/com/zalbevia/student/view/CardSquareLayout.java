/*
 * A RelativeLayout that is measured as a square sized by its width.
 */
package com.zalbevia.student.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CardSquareLayout extends RelativeLayout {

    public  CardSquareLayout(Context context){
        this(context, null);
    }

    public  CardSquareLayout(Context context,AttributeSet attributeSet){
        this(context, attributeSet,0);
    }

    public CardSquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both dimensions; for example, a parent giving exactly 300
        // px of width yields a 300 by 300 layout.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
