/*
 * Adds nothing of its own: each constructor passes its arguments straight to
 * TEShadowRelativeLayout, so changes to behaviour belong there.
 */
package com.zalbevia.student.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zalbevia.teacher.view.TEShadowRelativeLayout;

/**
 * The student-side name of the shadowed rounded RelativeLayout; the drawing and its attributes
 * are those of TEShadowRelativeLayout.
 */
public class ShadowRelativeLayout extends TEShadowRelativeLayout {

    public ShadowRelativeLayout(Context context) {
        super(context);
    }

    public ShadowRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * All three constructors are kept, so inflation with or without a default style attribute
     * reaches the parent unchanged.
     */
    public ShadowRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
