/*
 * Adds horizontal spacing to grid items in a RecyclerView. The first item of each row gets the
 * outer gap on its left, the last gets it on its right, and neighbours split the inner gap in
 * halves. Header and footer items at either end of the adapter get no offsets, and grids of one
 * column get none at all.
 */
package com.zalbevia.student.view.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;

public class GridDecoration extends RecyclerView.ItemDecoration {

    int cols;
    //两侧给的空隙，单位是px
    int horizintalOuterSp;
    int horizintalInnerSp;
    int headerCount;
    int footerCount;
    public GridDecoration(int maxItemPerRow, int horizintalInnerSpDp, int horizintalOuterSpDp) {
        this(maxItemPerRow,horizintalInnerSpDp,horizintalOuterSpDp,0,0);
    }

    /**
     * @param maxItemPerRow 每行的item个数
     * @param horizintalInnerSpDp item之间的空隙，单位是DP
     * @param horizintalOuterSpDp 两侧的空隙，单位是DP
     * @param headCount 开头不设置decoration的item个数
     * @param footerCount 结尾不设置decoration的item个数
     */
    public GridDecoration(int maxItemPerRow, int horizintalInnerSpDp, int horizintalOuterSpDp, int headCount, int footerCount) {
        // The gap sizes are converted from dp to pixels once, here.
        this.cols = maxItemPerRow;
        this.horizintalInnerSp = ConvertUtils.dp2px(horizintalInnerSpDp);
        this.horizintalOuterSp = ConvertUtils.dp2px(horizintalOuterSpDp);
        this.headerCount = headCount;
        this.footerCount = footerCount;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int itemPosition = parent.getChildAdapterPosition(view);
        // NO_POSITION (-1) also returns early, by the header check below, whenever headerCount is
        // zero or more.
        if(itemPosition>=parent.getAdapter().getItemCount()-this.footerCount) return;
        if(itemPosition<this.headerCount) return;
        // For example, with cols 3 and headerCount 1, adapter position 4 becomes index 3, which is
        // first in its row (left gets the outer gap, right half the inner gap). Position 3 becomes
        // index 2, which is last in its row. Top and bottom are never set.
        itemPosition=itemPosition-this.headerCount;//转到真实的index
        if(this.cols>1){
            //每行第一个
            if(itemPosition%this.cols==0){
                outRect.right = this.horizintalInnerSp/2;
                outRect.left = this.horizintalOuterSp;
            } else if((itemPosition+1)%this.cols==0){//每行最后一个
                outRect.left = this.horizintalInnerSp/2;
                outRect.right = this.horizintalOuterSp;
            }else{
                outRect.right = this.horizintalInnerSp/2;
                outRect.left = this.horizintalInnerSp/2;
            }
        }
    }
}
