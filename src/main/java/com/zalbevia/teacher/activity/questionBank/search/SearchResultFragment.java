/*
 * Shows the books found by the hosting BookSearchActivity and pages in more of them from the
 * server. onAttach copies the activity's mode, and that mode picks the adapter, the layout manager
 * and the click action in onCreateView, and the request sent by loadMore. Mode 3 shows a
 * three-column cover grid and every other mode shows a list. A SearchResultEvent replaces the list
 * and stores the tag that each later loadMore call sends. Both paths leave load-more on only while
 * fewer books are held than the server's reported total.
 */
package com.zalbevia.teacher.activity.questionBank.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.questionBank.dispaly.UnitQuestionListActivity;
import com.zalbevia.teacher.activity.questionBank.system.SystemBookActivity;
import com.zalbevia.teacher.fragment.BaseFragment;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.BookListResponse;
import com.zalbevia.teacher.response.vo.Book;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.teacher.view.recyclerview.GridDecoration;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class SearchResultFragment extends BaseFragment {
    RecyclerView recyclerView;
    BaseQuickAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged, never reassigned.
     */
    List<Book> bookList = new ArrayList<>();
    public static final int PAGE_SIZE = 20;

    SmartRefreshLayout smartRefreshLayout;
    BookSearchActivity bookSearchActivity;
    /**
     * Set in onAttach, before onCreateView reads it. Values 1 to 3 each have a click action and a
     * request; any other value gets the list adapter but no click action and no paging request.
     */
    byte mode;
    /**
     * Search key from the most recent SearchResultEvent, reused unchanged by every loadMore call.
     */
    String tag;

    @Subscribe
    public void onEvent(BookSearchActivity.SearchResultEvent event) {
        this.tag = event.tag;
        // Cleared and refilled rather than replaced, because the adapter holds this exact list.
        this.bookList.clear();
        this.bookList.addAll(event.books);
        this.adapter.notifyDataSetChanged();
        // For example, 20 books held of a total of 45 keeps load-more on, and 45 of 45 turns it
        // off.
        smartRefreshLayout.setEnableLoadMore(bookList.size() < event.totalCount);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a BookSearchActivity.
        this.bookSearchActivity = (BookSearchActivity) context;
        this.mode = bookSearchActivity.mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.te_fragment_questionbank_search_result, container, false);
        smartRefreshLayout = root.findViewById(R.id.fqsr_smartRefreshLayout);
        recyclerView = root.findViewById(R.id.fqsr_recyclerview);

        if (mode != 3) {
            adapter = new ItemAdapter(R.layout.te_item_questionbank_search, bookList);
        } else {
            adapter = new ItemCoverAdapter(R.layout.te_item_common_book, bookList);
        }
        SmartRefreshLayoutUtils.initSRLDefaultHeader(smartRefreshLayout, bookSearchActivity);
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                SearchResultFragment.this.loadMore(refreshLayout);
            }
        });
        // Pull-to-refresh is off, so the empty onRefresh above never does anything; only load-more
        // is used.
        smartRefreshLayout.setEnableRefresh(false);

        if (mode != 3) {
            recyclerView.setLayoutManager(new LinearLayoutManager(bookSearchActivity));
            adapter.addHeaderView(CommonUtils.GetListViewDivider(bookSearchActivity, 20, R.color.te_white));
            adapter.addFooterView(CommonUtils.GetListViewDivider(bookSearchActivity, 20, R.color.te_white));
        } else {
            // 布置宝书架，做一些特殊改造
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            lp.setMarginStart(ConvertUtils.dp2px(14));
            lp.setMarginEnd(ConvertUtils.dp2px(14));
            recyclerView.setLayoutParams(lp);
            recyclerView.setLayoutManager(new GridLayoutManager(bookSearchActivity, 3));
            recyclerView.addItemDecoration(new GridDecoration(3, 16, 1, 0));
            adapter.addHeaderView(CommonUtils.GetListViewDivider(bookSearchActivity, 20, R.color.te_white));
        }

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (mode == 1) {
                    SystemBookActivity.Start(activity, bookList.get(position));
                } else if (mode == 2) {
                    UnitQuestionListActivity.Start(activity, bookList.get(position));
                } else if (mode == 3) {
                    // Mode 3 hands the chosen book to subscribers of PublishHwBookEvent and closes
                    // the activity instead of opening another screen.
                    EventManager.GetInstance().post(new BookSearchActivity.PublishHwBookEvent(bookList.get(position)));
                    activity.finish();
                }
            }
        });

        adapter.bindToRecyclerView(recyclerView);
        return root;
    }

    private void loadMore(RefreshLayout refreshLayout) {
        // Pages are derived from the held count by integer division: 40 books gives 40 / 20 + 1 =
        // page 3.
        int nextPage = bookList.size() / PAGE_SIZE + 1;
        RequestListener listener = new RequestListener<BookListResponse>() {
            @Override
            public void onSuccess(BookListResponse response) {
                refreshLayout.finishLoadMore(true);
                bookList.addAll(response.books);
                adapter.notifyDataSetChanged();
                refreshLayout.setEnableLoadMore(bookList.size() < response.totalCount);
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                refreshLayout.finishLoadMore(false);
                networkManager.handleNetworkFailure(exception, throwable);
            }
        };
        // The three endpoints take their arguments in different orders; getBookListV3 takes the
        // page before the size.
        if (mode == 1) {
            networkManager.searchBook(tag, PAGE_SIZE, nextPage, listener);
        } else if (mode == 2) {
            networkManager.getQuestionBank(tag, PAGE_SIZE, nextPage, null, listener);
        } else if (mode == 3) {
            networkManager.getBookListV3(tag, bookSearchActivity.bookTypes, null, nextPage, PAGE_SIZE, listener);
        }
    }

    public static class ItemAdapter extends BaseQuickAdapter<Book, BaseViewHolder> {

        public ItemAdapter(int layoutResId, List<Book> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Book item) {
            helper.setText(R.id.iqs_title_tv, item.info);
            // Fills the count into a string resource used as a format pattern.
            helper.setText(R.id.iqs_conut_tv, String.format(Utils.getApp().getString(R.string.te_string_id388), item.qbQuestionCount));
        }
    }

    public static class ItemCoverAdapter extends BaseQuickAdapter<Book, BaseViewHolder> {
        public ItemCoverAdapter(int layoutResId, List<Book> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Book item) {
            ImageView bookCoverIv = helper.getView(R.id.icb_book_cover);
            // The cover URL comes from the Book itself and is loaded into the view by
            // ImageManager.
            ImageManager.GetInstance().displayBookCoverPortraitImage(item.resolvePortraitCoverUrl(), bookCoverIv);
            helper.setText(R.id.icb_book_name, item.info);
        }
    }
}
