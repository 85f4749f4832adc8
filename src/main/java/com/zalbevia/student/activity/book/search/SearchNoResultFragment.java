/*
 * Shows the no-result state: a fixed-height header above a two-column grid of books taken from
 * SearchNoneResultEvent. When GlobalSettingManager.isMeiYu() is true, a different header layout is
 * used and the book list stays empty, so only the header appears.
 */
package com.zalbevia.student.activity.book.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.zalbevia.student.R;
import com.zalbevia.student.adapter.book.BookItemAdapter;
import com.zalbevia.student.fragment.BaseFragment;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.response.vo.Book;
import com.zalbevia.student.view.recyclerview.GridDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class SearchNoResultFragment extends BaseFragment {

    RecyclerView recyclerView;

    /**
     * The adapter holds this same list, so the event handler refills it in place and only needs
     * notifyDataSetChanged.
     */
    List<Book> bookList = new ArrayList<>();

    BookItemAdapter bookItemAdapter;

    BookSearchActivity bookSearchActivity;

    /**
     * Events that arrive before onCreateView has built the adapter are ignored.
     */
    @Subscribe
    public void onEvent(BookSearchActivity.SearchNoneResultEvent event) {
        if (bookItemAdapter != null) {
            bookList.clear();
            if(!GlobalSettingManager.isMeiYu()){
                bookList.addAll(event.books);
            }
            bookItemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        bookSearchActivity = ((BookSearchActivity) activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_booksearch_noresult, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.fbn_recyclerview);
        bookItemAdapter = new BookItemAdapter(bookSearchActivity, R.layout.item_common_book, bookList);
        recyclerView.setLayoutManager(new GridLayoutManager(bookSearchActivity, 2));
        recyclerView.addItemDecoration(new GridDecoration(2, 10, 0, 1, 0));

        // The header layout depends on the same isMeiYu flag that suppresses the book list.
        int headerLayoutId = GlobalSettingManager.isMeiYu()?R.layout.header_booksearch_noresult_7279:R.layout.header_booksearch_noresult;

        View header = LayoutInflater.from(bookSearchActivity).inflate(headerLayoutId,null);
        // Header height is 272-60 = 212 dp, converted to pixels for the layout params.
        header.setLayoutParams(new AbsListView.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(272-60))));//head:按钮高度，margins
        bookItemAdapter.addHeaderView(header);
        recyclerView.setAdapter(bookItemAdapter);
        return v;
    }

}
