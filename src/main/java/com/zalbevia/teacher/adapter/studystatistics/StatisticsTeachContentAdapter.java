/*
 * Binds untyped items to rows and only alternates row backgrounds; the item itself is never read.
 */
package com.zalbevia.teacher.adapter.studystatistics;

import android.graphics.Color;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class StatisticsTeachContentAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {

    public StatisticsTeachContentAdapter(int layoutResId, @Nullable List<Object> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {

        //奇数
        if (((helper.getAdapterPosition() - getHeaderLayoutCount()) % 2) == 1) {
            helper.itemView.setBackgroundColor(Color.parseColor("#F6F6F6"));
        } else {
            helper.itemView.setBackgroundColor(Color.WHITE);
        }
    }
}
