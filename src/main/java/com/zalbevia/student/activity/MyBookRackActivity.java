/*
 * Shows the user's books in a two-column grid with pull-to-refresh and paged loading, sorted by a
 * toggle between ascending and descending order. Refresh, load-more, the sort toggle and the retry
 * taps on the empty view and the failure hint all go through getBookRack(). That method records
 * the requested page in the pageNumber field, and its callbacks read the field back to choose
 * refresh or load-more handling. Page 1 replaces the list, and later pages append to it. An
 * EnterPageEvent is posted when the screen is created.
 */
package com.zalbevia.student.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.student.adapter.book.BookItemAdapter;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.BookRackResponse;
import com.zalbevia.student.response.vo.Book;
import com.zalbevia.student.view.recyclerview.GridDecoration;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;

public class MyBookRackActivity extends BaseActivity {

    private LinearLayout bookActiveTimeLl;
    private LinearLayout bookActiveTimeChooseLl;
    private SmartRefreshLayout booklistSrl;
    /**
     * Despite the name, this is the arrow icon that shows the current sort direction.
     */
    private ImageView activeTimeTv;
    private RecyclerView bookListRv;
    private RelativeLayout emptyRl;
    private BookItemAdapter bookItemAdapter;
    private List<Book> bookList;
    private int pageSize = 16;
    /**
     * Page of the most recent request; callbacks use it to tell a refresh from a load-more.
     */
    private int pageNumber = 1;
    private static String ASC = "ASC";
    private static String DESC = "DESC";
    /**
     * Sent as the sort argument of every request; it starts as ASC and is flipped by the header
     * toggle.
     */
    private String sort = ASC;

    public static void start(Context context){
        Intent intent = new Intent(context,MyBookRackActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_book_rack);
        initData();
        initView();
        EventManager.GetInstance().post(new EventConsts.EnterPageEvent("MyBookRackActivity"));
    }

    private void initData() {
        bookList = new ArrayList<>();
    }

    private void initView() {
        setTitle(StringUtils.isEmpty(title) ? Utils.getApp().getString(R.string.st_string_id167) : title);
        addBackBtn();
        bookActiveTimeLl = findViewById(R.id.book_active_time_ll);
        bookActiveTimeChooseLl = findViewById(R.id.book_active_time_choose_ll);
        booklistSrl = findViewById(R.id.booklist_srl);
        activeTimeTv = findViewById(R.id.active_time_iv);
        bookListRv = findViewById(R.id.booklist_rv);
        emptyRl = findViewById(R.id.empty_rl);
        bookListRv.setLayoutManager(new GridLayoutManager(mActivity,2));
        bookItemAdapter = new BookItemAdapter(mActivity,R.layout.item_common_book,bookList);
        bookListRv.addItemDecoration(new GridDecoration(2, 10, 0, 0, 0));
        bookListRv.setAdapter(bookItemAdapter);
        SmartRefreshLayoutUtils.initSRLDefaultHeader(booklistSrl, mActivity);
        booklistSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // For example, 32 loaded books with a page size of 16 request page 3.
                getBookRack(bookList.size() / pageSize + 1);

            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getBookRack(1);
            }
        });

        bookActiveTimeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a request is running, so a response for the old order
                // cannot be merged into a list for the new one.
                if (booklistSrl.isRefreshing() || booklistSrl.isLoading()) {
                    return;
                }

                if(sort.equals(ASC)){
                    sort = DESC;
                    activeTimeTv.setImageResource(R.drawable.ic_down_1220);
                }else{
                    sort = ASC;
                    activeTimeTv.setImageResource(R.drawable.ic_up_1220);
                }
                // The old list is cleared before the refresh, so books in the previous order are
                // not shown while the new order loads.
                bookList.clear();
                bookItemAdapter.notifyDataSetChanged();
                hideHintView();
                booklistSrl.autoRefresh();
            }
        });

        emptyRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // autoRefresh() returns whether a refresh was actually started, and the empty view
                // is hidden only in that case.
                if(booklistSrl.autoRefresh()){
                    emptyRl.setVisibility(View.GONE);
                }
            }
        });

        booklistSrl.autoRefresh();
    }

    private void getBookRack(final int pageNumber){
        this.pageNumber = pageNumber;
        networkManager.getBookRack(sort,pageNumber,pageSize,new RequestListener<BookRackResponse>() {
            @Override
            public void onSuccess(BookRackResponse result) {
                // Page 1 clears the list before adding the new books, and a later page appends to
                // it. Each path ends its own animation.
                if (MyBookRackActivity.this.pageNumber == 1) {
                    bookList.clear();
                    booklistSrl.finishRefresh(true);
                }else{
                    booklistSrl.finishLoadMore(true);

                }
                // A null books field is treated as an empty page.
                if(result.books != null){
                    bookList.addAll(result.books);
                }
                // The empty view is only ever made visible here. It is hidden again by tapping it
                // or when books arrive.
                if(bookList.size() == 0){
                    emptyRl.setVisibility(View.VISIBLE);
                }else{
                    emptyRl.setVisibility(View.GONE);
                }
                bookItemAdapter.notifyDataSetChanged();


                // Load-more stays on only after a full page. For example, 16 books on a 16-item
                // page keep it on, and 10 turn it off.
                if (result.books != null && result.books.size() >= pageSize) {
                    booklistSrl.setEnableLoadMore(true);
                } else {
                    booklistSrl.setEnableLoadMore(false);
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                networkManager.handleNetworkFailure(exception,throwable);
                bookItemAdapter.notifyDataSetChanged();
                // A failed first page shows the no-network hint only when nothing is on screen. A
                // failed later page just ends the load-more animation and keeps the books already
                // shown.
                if (MyBookRackActivity.this.pageNumber == 1) {
                    booklistSrl.finishRefresh(false);
                    if (bookList.size() == 0) {
                        showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The hint is hidden only when the retry refresh actually starts.
                                if (booklistSrl.autoRefresh()) {
                                    hideHintView();
                                }
                            }
                        });
                    }
                } else {
                    booklistSrl.finishLoadMore(false);
                }
            }
        });
    }
}
