/*
 * Binds each Book to a list row, showing its title and its question count formatted into a string
 * resource. The resource is read through the application context from Utils, not the adapter's own
 * context.
 */
package com.zalbevia.teacher.adapter.qb;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalbevia.student.R;
import com.zalbevia.teacher.response.vo.Book;

import java.util.List;

public class QBSelectBookAdapter extends BaseQuickAdapter<Book, BaseViewHolder> {
    public QBSelectBookAdapter(int layoutResId, List<Book> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Book item) {
        helper.setText(R.id.item_book_title, item.info);
        helper.setText(R.id.item_book_total_count, String.format(Utils.getApp().getString(R.string.te_string_id388), item.qbQuestionCount));

    }
}
