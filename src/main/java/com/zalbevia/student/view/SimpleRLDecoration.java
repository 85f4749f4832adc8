/*
 * Converts the four dp offsets to px once, rounding to nearest, and returns them for every item.
 * The exception is adapter position 0, which gets zero offsets when includeFirst is false.
 */
package com.zalbevia.student.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Item decoration that gives every item the same left, top, right and bottom offsets (in dp).
 * With includeFirst false the first item gets none, so the offsets only separate items.
 */
public class SimpleRLDecoration extends RecyclerView.ItemDecoration {

    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
    private final boolean includeFirst;

    public SimpleRLDecoration(Context context, int leftDp, int topDp, int rightDp, int bottomDp, boolean includeFirst) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest; for example 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5 px.
        this.left = (int) (leftDp * density + 0.5f);
        this.top = (int) (topDp * density + 0.5f);
        this.right = (int) (rightDp * density + 0.5f);
        this.bottom = (int) (bottomDp * density + 0.5f);
        this.includeFirst = includeFirst;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Decided by adapter position, so the first item keeps zero offsets wherever it is
        // scrolled.
        if (!includeFirst && parent.getChildAdapterPosition(view) == 0) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        outRect.set(left, top, right, bottom);
    }
}
