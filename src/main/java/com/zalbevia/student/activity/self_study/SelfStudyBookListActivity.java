/*
 * Shows a two-column grid of self-study books, one for each book section, loaded page by page from
 * the course list request. The pull-to-refresh layout calls refresh() and loadMore(). Both add the
 * returned sections to bookSections and the first book of each to bookList, which is the list the
 * adapter renders, so the two lists stay the same length and order. Book update events patch a
 * shown book in place and redraw its row. Tapping a book opens its lesson list.
 */
package com.zalbevia.student.activity.self_study;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.BookSectionListResponse;
import com.zalbevia.student.response.vo.Book;
import com.zalbevia.student.response.vo.BookSection;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.recyclerview.GridDecoration;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class SelfStudyBookListActivity extends BaseActivity {

    /**
     * Launches this screen from any context with no extras; the list is fetched once the screen is
     * created.
     */
    public static void Start(Context context) {
        Intent intent = new Intent(context, SelfStudyBookListActivity.class);
        context.startActivity(intent);
    }


    SmartRefreshLayout smartRefreshLayout;
    RecyclerView recyclerView;

    /**
     * The adapter is built with this same reference, so the list is only cleared and refilled,
     * never reassigned; otherwise the adapter would stop seeing changes.
     */
    List<Book> bookList = new ArrayList<>();
    /**
     * Holds the raw sections from the server; its size, not that of bookList, drives paging.
     */
    List<BookSection> bookSections = new ArrayList<>();

    static final int PAGE_SIZE = 16;

    @Subscribe
    public void onEvent(EventConsts.BookInfoUpdateEvent event) {
        int updateIndex = updateSingleBook(event.book);
        if (updateIndex >= 0) {
            // Converts the list index to an adapter position by adding the header count; with the
            // one divider header added in onCreate, index 0 becomes position 1.
            adapter.notifyItemChanged(updateIndex + adapter.getHeaderLayoutCount());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_study_booklist);

        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.assb_smartRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.assb_recyclerView);

        addBackBtn();
        setTitle(Utils.getApp().getString(R.string.st_string_id591));

        getTitleTextView().setTypeface(Typeface.DEFAULT_BOLD);
        getTitleTextView().setTextColor(ContextCompat.getColor(mActivity, R.color.white));

        findViewById(R.id.header).setBackgroundResource(R.color.full_trans);
        findViewById(R.id.header_divide).setVisibility(View.GONE);
        ((ImageButton) findViewById(R.id.header_left_btn)).setImageResource(R.drawable.btn_back_lwhite);

        SmartRefreshLayoutUtils.initSRLDefaultHeader(smartRefreshLayout, mActivity);

        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });

        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
        recyclerView.addItemDecoration(new GridDecoration(2, 14, 16, 1, 0));
        adapter.bindToRecyclerView(recyclerView);

        // A transparent 30-unit divider is added as a header, which moves every book's adapter
        // position down by one.
        adapter.addHeaderView(CommonUtils.GetListViewDivider(mActivity, 30, R.color.full_trans));

        adapter.setOnItemClickListener((adapter, view, position) -> {
            // Reads the book id, course id and relation id from the tapped entry in bookList.
            CourseLessonListActivity.Start(mActivity, bookList.get(position).id, bookList.get(position).courseClassCourseId, bookList.get(position).bookSectionMenuBookRelId);
        });

        // Fires onRefresh through the listener above, so the first page loads with the refresh
        // animation showing.
        smartRefreshLayout.autoRefresh();

    }

    private void refresh() {
        networkManager.getCourseList(1, PAGE_SIZE, new RequestListener<BookSectionListResponse>() {
            @Override
            public void onSuccess(BookSectionListResponse response) {
                smartRefreshLayout.finishRefresh(0, true);
                // Both lists are cleared before refilling, so page 1 replaces what is shown
                // instead of adding to it.
                bookList.clear();
                bookSections.clear();
                bookSections.addAll(response.bookSections);
                addBooks(response.bookSections);

                adapter.notifyDataSetChanged();
                if (bookSections.isEmpty()) {
                    showHintView(R.drawable.img_nonedata, v -> {
                        // Tapping the hint retries; the hint is hidden only when autoRefresh
                        // actually started a refresh.
                        if (smartRefreshLayout.autoRefresh()) {
                            hideHintView();
                        }
                    });
                }
                // A full first page of 16 sections means more may exist; fewer means every section
                // is already loaded.
                smartRefreshLayout.setEnableLoadMore(bookSections.size() >= PAGE_SIZE);

            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                smartRefreshLayout.finishRefresh(0, false);
                networkManager.handleNetworkFailure(e, t);
                // On failure the list already shown is kept, and the no-network hint appears only
                // when nothing has loaded yet.
                if (bookSections.isEmpty()) {
                    showHintView(R.drawable.bg_nonenet, v -> {
                        if (smartRefreshLayout.autoRefresh()) {
                            hideHintView();
                        }
                    });
                }
            }
        });
    }

    private void loadMore() {
        // Works out the next page from the sections already held, so 16 sections gives page 2 and
        // 32 gives page 3.
        int pageToLoad = bookSections.size() / PAGE_SIZE + 1;
        networkManager.getCourseList(pageToLoad, PAGE_SIZE, new RequestListener<BookSectionListResponse>() {
            @Override
            public void onSuccess(BookSectionListResponse response) {
                smartRefreshLayout.finishLoadMore(0);
                bookSections.addAll(response.bookSections);
                addBooks(response.bookSections);
                adapter.notifyDataSetChanged();
                // Unlike refresh, this uses the server's totalCount to stop paging once every
                // section is held.
                smartRefreshLayout.setEnableLoadMore(bookSections.size() < response.totalCount);
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                smartRefreshLayout.finishLoadMore(false);
                networkManager.handleNetworkFailure(e, t);
            }
        });
    }

    // Each section is shown by its first book.
    private void addBooks(List<BookSection> bookSections) {
        // A null or empty result adds nothing, so bookList is left as it was.
        if (DataUtils.isListEmpty(bookSections)) {
            return;
        }
        for (BookSection bookSection : bookSections) {
            // Adds exactly one book per section, which keeps bookList indexes aligned with
            // bookSections.
            bookList.add(bookSection.books.get(0));
        }
    }

    /**
     * Returns the bookList index of the patched book, or -1 when the list is empty or no id
     * matches; the caller skips the redraw on -1.
     */
    private int updateSingleBook(Book book) {
        if (DataUtils.isListEmpty(bookList)) {
            return -1;
        }
        for (Book b : bookList) {
            // Matches by id and updates only the first match; lesson count, unlocked count and
            // star count are the only fields copied.
            if (b.id == book.id) {
                b.lessonCount = book.lessonCount;
                b.lessonUnlockCount = book.lessonUnlockCount;
                b.courseStar = book.courseStar;
                return bookList.indexOf(b);
            }
        }
        return -1;
    }

    /**
     * Declared after bookList, so this field initializer receives the list that was already
     * created.
     */
    BaseQuickAdapter<Book, BaseViewHolder> adapter = new BaseQuickAdapter<Book, BaseViewHolder>(R.layout.item_self_study_book, bookList) {
        @Override
        protected void convert(BaseViewHolder helper, Book item) {
            helper.setText(R.id.issb_starCount_tv, "" + item.courseStar);
            helper.setText(R.id.issb_title_tv, item.info);
            ImageView coVerImg = helper.getView(R.id.issb_bg_img);
            ImageManager.GetInstance().displayGlideImage(mActivity, item.resolveLandscapeCoverUrl(), coVerImg);
            // The progress line is shown only when at least one lesson is unlocked; otherwise it
            // is removed from the layout.
            if (item.lessonUnlockCount > 0) {
                helper.setGone(R.id.issb_progress_tv, true);
                String prefix_progress_str = String.valueOf(item.lessonUnlockCount);
                String prefix_str = Utils.getApp().getString(R.string.st_string_id590);
                // With 3 of 10 lessons unlocked, this builds the prefix followed by "3/10", and
                // the color range from the prefix length to the prefix length plus 1 tints only
                // the "3".
                String progress_str = prefix_str + prefix_progress_str + "/" + item.lessonCount;
                ((TextView) helper.getView(R.id.issb_progress_tv)).setText(ViewUtils.getColorStringWithIndex(progress_str, Color.parseColor("#98D736")
                        , prefix_str.length()
                        , prefix_str.length() + prefix_progress_str.length()));
            } else {
                helper.setGone(R.id.issb_progress_tv, false);
            }
        }
    };
}
