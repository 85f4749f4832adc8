/*
 * Adds horizontal offsets to the items of a multi-column grid, so neighbouring items are separated
 * by one inner gap and the outer edges get none. Header and footer items are excluded by adapter
 * position and get no offset, and items are counted from the first non-header item when choosing
 * their column. With one column or fewer, no offsets are set.
 */
package com.zalbevia.teacher.view.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;

/**
 * Spaces grid items horizontally with one inner gap between neighbours and none on the outer
 * edges; each item of a row gets the same share, so all columns keep the same width. The first
 * headerCount and the last footerCount adapter items get no offset.
 */
public class GridDecoration extends RecyclerView.ItemDecoration {

    /**
     * With cols 0 or 1 the offset branch is skipped, so the modulo and division below never run
     * with 0.
     */
    int cols;
    // gap between two items, px
    int horizintalInnerSp;
    int headerCount;
    int footerCount;

    /**
     * @param cols items per row
     * @param horizintalInnerSpDp gap between items, dp
     * @param headerCount items at the start that get no decoration
     * @param footerCount items at the end that get no decoration
     */
    public GridDecoration(int cols, int horizintalInnerSpDp, int headerCount, int footerCount) {
        this.cols = cols;
        this.horizintalInnerSp = ConvertUtils.dp2px(horizintalInnerSpDp);
        this.headerCount = headerCount;
        this.footerCount = footerCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Views without an adapter position, for example views being removed, return a negative
        // position and are skipped.
        int itemPosition = parent.getChildAdapterPosition(view);
        if (itemPosition < 0 || parent.getAdapter() == null) return;
        if (itemPosition >= parent.getAdapter().getItemCount() - this.footerCount) return;
        if (itemPosition < this.headerCount) return;
        // The shift makes the first item after the headers column 0, so headers don't change which
        // column an item falls in.
        itemPosition = itemPosition - this.headerCount;
        if (this.cols > 1) {
            // Example: sp 12 and cols 3 give column 0 left 0 and right 8, column 1 left 4 and
            // right 4, column 2 left 8 and right 0. Each item gives up 8 px, and each adjacent
            // pair adds up to 12 (8+4, then 4+8).
            int column = itemPosition % this.cols;
            // column c of n takes c*sp/n on its left and sp-(c+1)*sp/n on its right
            outRect.left = column * this.horizintalInnerSp / this.cols;
            outRect.right = this.horizintalInnerSp - (column + 1) * this.horizintalInnerSp / this.cols;
        }
    }
}
