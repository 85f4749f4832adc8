/*
 * Shows the teacher's books in a paged list and opens QBSelectLessonActivity for the tapped book.
 * refresh() reloads the first page at startup, after a retry and on two EventBus events;
 * loadMore() appends further books when the list is pulled up. Pull-down refresh is disabled, and
 * loading more stays enabled only while the last response held a full page of pageSize books.
 * bookList is the adapter's own backing list, so every change to it is followed by
 * notifyDataSetChanged.
 */
package com.zalbevia.teacher.activity.questionBank.hw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.questionBank.system.SystemQuestionBankActivity;
import com.zalbevia.teacher.adapter.qb.QBSelectBookAdapter;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.BookListResponse;
import com.zalbevia.teacher.response.vo.Book;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class QBSelectBookActivity extends BaseActivity {

    private SmartRefreshLayout bookListSrl;
    private RecyclerView bookListRv;
    private TextView gotoQuestionbankTv;

    /**
     * The same instance is handed to the adapter in initView, so it is only cleared or appended to
     * and never replaced.
     */
    private List<Book> bookList;
    private QBSelectBookAdapter qbSelectBookAdapter;

    /**
     * pageNumber is never changed, so refresh always asks for page 1; pageSize also sets the
     * threshold for enabling load-more.
     */
    private int pageNumber = 1;
    private int pageSize = 15;

    public static void Start(Context context) {
        Intent intent = new Intent(context, QBSelectBookActivity.class);
        context.startActivity(intent);
    }

    @Subscribe
    public void onEventMainThread(EventConsts.BookUpdateEvent event){
        // A new book goes right after the first non-editable book, or at the top when every book
        // is editable.
        if (bookList.size() != 0) {
            // Example: editable flags [true, false, false] give insertIndex 2; all true leaves
            // insertIndex at 0.
            int insertIndex = 0;
            for (int i = 0; i < bookList.size(); i++) {
                if (!bookList.get(i).editable) {
                    insertIndex = i + 1;
                    break;
                }
            }
            bookList.add(insertIndex, event.book);
            qbSelectBookAdapter.notifyDataSetChanged();
        } else {
            // With nothing listed yet, the whole list is reloaded instead of inserting, which also
            // clears the empty-state hint.
            hideHintView();
            showLoading("", STYLE_TRANSPARENT);
            refresh();
        }
    }

    @Subscribe
    public void onEventMainThread(EventConsts.LessonAddSuccessEvent event) {
        /***显示 LoadingView*/
        hideHintView();
        // Adding a lesson triggers a full reload of the first page instead of a local update.
        showLoading("", STYLE_TRANSPARENT);
        refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_qbselect_book);

        initData();

        initView();
    }

    private void initData() {
        bookList = new ArrayList<>();
    }

    private void initView() {
        setTitle(Utils.getApp().getString(R.string.te_string_id597));
        addBackBtn();

        gotoQuestionbankTv = (TextView) findViewById(R.id.goto_questionbank_tv);
        bookListRv = (RecyclerView) findViewById(R.id.book_list_rv);
        bookListSrl = (SmartRefreshLayout) findViewById(R.id.book_list_srl);

        gotoQuestionbankTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemQuestionBankActivity.Start(mActivity);
            }
        });

        SmartRefreshLayoutUtils.initSRLDefaultHeader(bookListSrl, mActivity);

        bookListSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {

            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }
        });

        bookListRv.setLayoutManager(new LinearLayoutManager(mActivity));

        qbSelectBookAdapter = new QBSelectBookAdapter(R.layout.te_item_qbselect_book, bookList);
        bookListRv.setAdapter(qbSelectBookAdapter);

        qbSelectBookAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position maps straight into bookList, which is the adapter's data.
                QBSelectLessonActivity.Start(mActivity, bookList.get(position));
            }
        });

        // Reloads come only from refresh() calls in code; the first load shows the normal loading
        // style and later reloads the transparent one.
        bookListSrl.setEnableRefresh(false);
        showLoading("", STYLE_NORMAL);
        refresh();
    }

    private void refresh() {
        networkManager.getQuestionBank("", pageSize, pageNumber, 0, new RequestListener<BookListResponse>() {
            @Override
            public void onSuccess(BookListResponse response) {
                // Clearing first makes a reload replace the list instead of adding to it.
                bookList.clear();
                hideLoading();

                // A null or empty result shows a hint whose action opens the system question bank.
                if (response.books == null || response.books.size() == 0) {
                    showHintView(R.drawable.bg_none, Utils.getApp().getString(R.string.te_string_id661), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SystemQuestionBankActivity.Start(mActivity);
                        }
                    });
                }

                // Example with pageSize 15: 15 books keep load-more enabled, while 14 or a null
                // list switch it off.
                if (response.books != null && response.books.size() >= pageSize) {
                    bookListSrl.setEnableLoadMore(true);
                } else {
                    bookListSrl.setEnableLoadMore(false);
                }

                if (response.books != null) {
                    bookList.addAll(response.books);
                }

                qbSelectBookAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                hideLoading();
                // The retry hint appears only when nothing is listed; otherwise the books already
                // shown stay in place after a failed reload.
                if (bookList.size() == 0) {
                    showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideHintView();
                            showLoading("", STYLE_TRANSPARENT);
                            refresh();
                        }
                    });
                }
                networkManager.handleNetworkFailure(e, t);
            }
        });
    }

    private void loadMore() {
        // Passes null where refresh passes a page number, and the count of books already loaded
        // where refresh passes 0. For example, 15 books loaded gives 15.
        networkManager.getQuestionBank("", pageSize, null, bookList.size(), new RequestListener<BookListResponse>() {
            @Override
            public void onSuccess(BookListResponse response) {
                // finishLoadMore ends the footer animation and reports success or failure.
                bookListSrl.finishLoadMore(true);
                if (response.books != null && response.books.size() >= pageSize) {
                    bookListSrl.setEnableLoadMore(true);
                } else {
                    bookListSrl.setEnableLoadMore(false);
                }

                if (response.books != null) {
                    bookList.addAll(response.books);
                }
                qbSelectBookAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                // A failed load keeps the current list; the footer closes in its failed state.
                bookListSrl.finishLoadMore(false);
                networkManager.handleNetworkFailure(e, t);
            }
        });
    }
}
