/*
 * Shows search results in a two-column grid and loads further pages on demand. SearchResultEvent
 * delivers the first page together with the keyword, section and scope, which loadMore reuses for
 * each further request. Pulling up appends the next page, and load-more is switched off once the
 * list reaches the response's totalCount. Pull-to-refresh is disabled.
 */
package com.zalbevia.student.activity.book.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.student.adapter.book.BookItemAdapter;
import com.zalbevia.student.fragment.BaseFragment;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.BookSearchResponse;
import com.zalbevia.student.response.vo.Book;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.view.recyclerview.GridDecoration;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class SearchResultFragment extends BaseFragment {

    SmartRefreshLayout smartRefreshLayout;
    RecyclerView recyclerView;
    BookItemAdapter bookItemAdapter;

    List<Book> bookList = new ArrayList<>();

    /**
     * These four fields hold the latest search's parameters; loadMore reads them to build its
     * request.
     */
    BookSearchResponse bookSearchResponse;
    long bookSectionId ;
    String tag;
    boolean classSearch;

    BookSearchActivity bookSearchActivity;

    /**
     * Matches the 50-item first page requested by BookSearchActivity, which the page calculation
     * in loadMore relies on.
     */
    public static final int PAGE_SIZE = 50;

    @Subscribe
    public void onEvent(BookSearchActivity.SearchResultEvent event) {
        // A new search replaces the whole list instead of appending to it.
        bookSearchResponse = event.bookSearchResponse;
        bookSectionId = event.bookSectionId;
        classSearch = event.classSearch;
        tag = event.tag;
        bookList.clear();
        bookList.addAll(bookSearchResponse.books);
        bookItemAdapter.notifyDataSetChanged();

        // With 50 items loaded and a totalCount of 120, load-more is enabled; once 120 or more are
        // loaded, it is turned off.
        if (bookList.size() < bookSearchResponse.totalCount) {
            smartRefreshLayout.setEnableLoadMore(true);
        } else {
            smartRefreshLayout.setEnableLoadMore(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        bookSearchActivity = ((BookSearchActivity) context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_booksearch_result, container, false);
        smartRefreshLayout = (SmartRefreshLayout) v.findViewById(R.id.fbr_smartRefreshLayout);
        recyclerView = (RecyclerView) v.findViewById(R.id.fbr_recyclerview);
        bookItemAdapter = new BookItemAdapter(bookSearchActivity, R.layout.item_common_book, bookList);
        SmartRefreshLayoutUtils.initSRLDefaultHeader(smartRefreshLayout, bookSearchActivity);
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore(refreshLayout);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
            }
        });
        // Only load-more is used; onRefresh is empty because refresh is disabled here.
        smartRefreshLayout.setEnableRefresh(false);
        recyclerView.setLayoutManager(new GridLayoutManager(bookSearchActivity, 2));
        recyclerView.addItemDecoration(new GridDecoration(2, 10, 0, 1, 0));

        // A 20-unit white divider sits above the grid as the adapter's header.
        bookItemAdapter.addHeaderView(CommonUtils.GetListViewDivider(bookSearchActivity, 20, R.color.white));
        recyclerView.setAdapter(bookItemAdapter);

        return v;
    }

    /**
     * The next page number is derived from the items already loaded, which assumes every earlier
     * page was full: 50 items gives page 2 and 100 items gives page 3.
     */
    private void loadMore(final RefreshLayout refreshLayout) {
        //虚拟分页
        int page = (bookList.size() / PAGE_SIZE) + 1;
        getNetworkManager().searchBooksByKeyWord(tag, bookSectionId,classSearch, page, PAGE_SIZE, new RequestListener<BookSearchResponse>() {
            @Override
            public void onSuccess(BookSearchResponse response) {
                bookList.addAll(response.books);
                bookItemAdapter.notifyDataSetChanged();

                // Both branches end loading as a success; only the else branch stops further
                // load-more.
                if (bookList.size() < response.totalCount) {
                    refreshLayout.finishLoadMore(true);
                } else {
                    refreshLayout.finishLoadMore(true);
                    refreshLayout.setEnableLoadMore(false);
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable e1) {
                // Loading ends as failed but load-more stays enabled, so pulling up again retries
                // the same page.
                refreshLayout.finishLoadMore(false);
                getNetworkManager().handleNetworkFailure(e, e1);
            }
        });
    }

}
