/*
 * Shows a paged list of books filtered by book types taken from the intent, and passes a chosen
 * book either back to the caller or on to BookDetailActivity. onCreate builds the type filter and
 * header label, wires pull-to-refresh to refreshClassListData and load-more to getMoreData, and
 * starts the first load only when the teacher's organization is known. Both loaders fill the
 * shared bookList that backs the adapter, and the next page number is worked out from its size.
 * Book selections arrive as EventBus events, from the search screen or as SelectBookEvent, and
 * both go through afterSelectBook.
 */
package com.zalbevia.teacher.activity.publishhw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.questionBank.search.BookSearchActivity;
import com.zalbevia.teacher.adapter.BookListAdapter;
import com.zalbevia.teacher.compose.ui.event.EventStore;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.BookListResponse;
import com.zalbevia.teacher.response.vo.Book;
import com.zalbevia.teacher.response.vo.GradeBook;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.view.pulllistview.PullListView;
import com.zalbevia.teacher.view.pulllistview.PullListViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookListActivity extends BaseActivity {

    /**
     * Same as the four-argument form with isEvent false, so a selected book opens
     * BookDetailActivity instead of returning to the caller.
     */
    public static void Start(Activity activity, Byte bookType, int publishType) {
        Start(activity, bookType, publishType, false);
    }

    public static void Start(Activity activity, Byte bookType, int publishType, boolean isEvent) {
        Intent intent = new Intent(activity, BookListActivity.class);
        intent.putExtra(INTENT_BOOKTYPE, bookType);
        intent.putExtra(INTENT_PUBLISHTYPE, publishType);
        // afterSelectBook reads this flag to choose between handing the book back through
        // EventStore and finishing, or opening the detail screen.
        intent.putExtra(INTENT_IS_EVENT, isEvent);// for check publish hw
        activity.startActivity(intent);
    }

    /**
     * 参数
     */
    public static final String INTENT_PUBLISHTYPE = "INTENT_PUBLISHTYPE";
    /**
     * The book-type and event keys are private, so only Start fills them; the publish-type key is
     * public.
     */
    private static final String INTENT_BOOKTYPE = "book_type";
    private static final String INTENT_IS_EVENT = "IS_EVENT";

    /**
     * The type filter sent with every list request and passed to the search screen; it is built
     * once in onCreate.
     */
    private List<Byte> bookTypeList;
    private byte bookType;
    private int publishType;
    private TextView typeTextView;


    private PullListView bookListView;
    private View noBookContainer;
    private BookListAdapter bookListAdapter;

    /**
     * Holds the last successful first-page response and stays null until one arrives; onFailure
     * uses the null to show the no-network view only when nothing has loaded yet.
     */
    private BookListResponse bookListResponse;
    /**
     * Used as the request size by both loaders and as the divisor when getMoreData works out the
     * next page.
     */
    final int PAGE_SIZE = 30;
    /**
     * The list the adapter is built on, so changes here show after notifyDataSetChanged;
     * getMoreData appends to it and its size sets the load-more state.
     */
    private final List<GradeBook> bookList = new ArrayList<>();

    /**
     * With no threadMode this runs on the posting thread, which is EventBus's default; it only
     * sets a flag and sends no request.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.HwUpdateEvent hwUpdateEvent) {
        shouldRefreshView = true;
    }

    @Subscribe
    public void onEventMainThread(EventConsts.BookSelectedEvent bookSelectedEvent) {
        // Closes the list once a book has been chosen elsewhere.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BookSearchActivity.PublishHwBookEvent publishHwBookEvent) {
        afterSelectBook(publishHwBookEvent.book);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventConsts.SelectBookEvent selectBookEvent) {
        afterSelectBook(selectBookEvent.getData());
    }

    /**
     * Wraps the Book the same way getGradeBookList does (gradeId 0). The book must be non-null
     * because its id is read directly.
     */
    private void afterSelectBook(Book book) {
        GradeBook gradeBook = new GradeBook();
        gradeBook.book = book;
        gradeBook.bookId = book.id;
        gradeBook.gradeId = 0;

        if (getIntent().getBooleanExtra(INTENT_IS_EVENT, false)) { // back to publish hw
            EventStore.INSTANCE.setSelectedBookInfo(gradeBook, bookType, publishType, true);
            finish();
        } else { // start publish hw
            BookDetailActivity.Start(mActivity, gradeBook, bookType, publishType);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_booklist);

        // Publish type defaults to 1 when the extra is missing.
        publishType = getIntent().getIntExtra(INTENT_PUBLISHTYPE, 1);

        /**
         * base setting
         */
        addBackBtn();
        setTitle(Utils.getApp().getString(R.string.te_string_id521));

        View view = LayoutInflater.from(this).inflate(R.layout.te_header_booklist, null);
        typeTextView = view.findViewById(R.id.header_booklist_type);
        bookTypeList = new ArrayList<>();
        // A missing book-type extra falls back to the camera-read type, so that branch below is
        // taken.
        bookType = getIntent().getByteExtra(INTENT_BOOKTYPE, Book.TYPE_HORIZONTAL_IMAGE_READ);
        // Camera read asks for three types, the read type plus 6 and 5, and leaves the header text
        // unset. With publishType 4 the filter becomes [read type, 6].
        if (bookType == Book.TYPE_HORIZONTAL_IMAGE_READ) {// camera read
            bookTypeList.add(Book.TYPE_HORIZONTAL_IMAGE_READ);
            bookTypeList.add(Byte.valueOf((byte) 6));
            // publish type 4 excludes type 5 books
            if (publishType != 4) {
                bookTypeList.add(Byte.valueOf((byte) 5));
            }
        } else if (bookType == Book.TYPE_DUB) {// dub
            bookTypeList.add(Book.TYPE_DUB);
            typeTextView.setText(Utils.getApp().getString(R.string.te_string_id2509));
        } else if (bookType == Book.TYPE_CLICK_READ) {//click read
            bookTypeList.add(Book.TYPE_CLICK_READ);
            typeTextView.setText(Utils.getApp().getString(R.string.te_string_id556));
        } else if (bookType == Book.TYPE_MIX) {// mix(dub click read)
            bookTypeList.add(Book.TYPE_MIX);
            typeTextView.setText(Utils.getApp().getString(R.string.te_string_id2510));
        } else if (bookType == 4) {//choosener答题
            bookTypeList.add(Byte.valueOf((byte) 4));
            typeTextView.setText(Utils.getApp().getString(R.string.te_string_id2508));
        }
        getRightBtn().setImageResource(R.drawable.ic_search_xl);
        // The search gets the same type filter and a key string made from the two values. For
        // example, bookType 3 and publishType 2 give "3_2_".
        getRightBtn().setOnClickListener(v -> BookSearchActivity.StartForPublishHw(mActivity, bookTypeList, bookType + "_" + publishType + "_"));

        /**
         * list view
         */
        bookListView = (PullListView) findViewById(R.id.pulllistview);
        PullListViewUtils.InitPullListViewDefault(this, bookListView);
        // The header is inflated without a parent and added as a list header, so the type label
        // scrolls with the rows.
        bookListView.addHeaderView(view);
        // Load-more stays off until a refresh finds that fewer books are loaded than totalCount.
        bookListView.setMoreEnable(false);
        bookListView.setRefreshListener(new PullListView.RefreshListener() {
            @Override
            public void requestRefresh() {
                refreshClassListData();
            }
        });
        bookListView.setMoreListener(() -> getMoreData());
        bookListAdapter = new BookListAdapter(this, bookList);
        bookListView.setAdapter(bookListAdapter);
        /**
         * no homework container
         */
        noBookContainer = findViewById(R.id.activity_booklist_nobook_container);
        // Tapping the empty placeholder hides it and starts the load again; this is also how
        // loading starts when the organization check below fails.
        noBookContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noBookContainer.setVisibility(View.GONE);
                bookListView.startRefresh();
            }
        });

        // start get data
        if (teacherManager != null && teacherManager.getTeacherInfoResponse() != null && teacherManager.getTeacherInfoResponse().organization != null) {
            bookListView.startRefresh();
        } else {
            noBookContainer.setVisibility(View.VISIBLE);
            noBookContainer.bringToFront();
        }

    }

    /**
     * Always requests page 1 with the same type filter; the retry listener built here is shown
     * only on a failed first load.
     */
    public void refreshClassListData() {
        hideHintView();
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideHintView();
                bookListView.startRefresh();
            }
        };

        networkManager.getBookListV3(null, bookTypeList, null, 1, PAGE_SIZE, new RequestListener<BookListResponse>() {
            @Override
            public void onSuccess(BookListResponse bookListResponse) {
                BookListActivity.this.bookListResponse = bookListResponse;
                bookListAdapter.clear();
                if (DataUtils.isListEmpty(bookListResponse.books)) {
                    noBookContainer.setVisibility(View.VISIBLE);
                    noBookContainer.bringToFront();
                } else {
                    noBookContainer.setVisibility(View.GONE);
                    bookList.addAll(getGradeBookList(bookListResponse.books));
                    bookListAdapter.notifyDataSetChanged();
                }
                bookListView.successRefresh();
                // For example, totalCount 45 after a first page of 30 enables load-more; once 45
                // are loaded it turns off.
                bookListView.setMoreEnable(bookList.size() < bookListResponse.totalCount);
            }

            @Override
            public void onFailure(BaseException e, Throwable tr) {
                networkManager.handleNetworkFailure(e, tr);
                bookListView.failRefresh();
                // show non net when first refresh failed
                if (bookListResponse == null) {
                    showHintView(R.drawable.bg_nonenet, clickListener);
                }
            }
        });
    }

    private void getMoreData() {
        // The page comes from the rows already held: 30 books give page 2 and 60 give page 3.
        int afterLoadPage = (bookList.size() / PAGE_SIZE) + 1;
        networkManager.getBookListV3(null, bookTypeList, null, afterLoadPage, PAGE_SIZE, new RequestListener<BookListResponse>() {
            @Override
            public void onSuccess(BookListResponse bookListResponse) {
                bookList.addAll(getGradeBookList(bookListResponse.books));
                bookListView.setMoreEnable(bookList.size() < bookListResponse.totalCount);
                bookListAdapter.notifyDataSetChanged();
                bookListView.successMore();
            }

            @Override
            public void onFailure(BaseException e, Throwable tr) {
                networkManager.handleNetworkFailure(e, tr);
                bookListView.failMore();
            }
        });
    }

    /**
     * Each Book becomes a GradeBook with gradeId 0, keeping the input order.
     */
    private List<GradeBook> getGradeBookList(List<Book> books) {
        List<GradeBook> gradeBooks = new ArrayList<>();
        for (Book b : books) {
            GradeBook gb = new GradeBook();
            gb.bookId = b.id;
            gb.gradeId = 0;
            gb.book = b;
            gradeBooks.add(gb);
        }
        return gradeBooks;
    }

    @Override
    public void refreshView() {
        super.refreshView();
        bookListView.startRefresh();
    }
}
