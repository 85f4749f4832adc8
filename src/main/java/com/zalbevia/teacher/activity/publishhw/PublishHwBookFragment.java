/*
 * Shows the teacher's book collection (category 15) as a three-column grid below a header, loading
 * 21 books per page through SmartRefreshLayout. getBooks replaces bookList on page 1 and appends
 * on later pages; the adapter reads that same list. Leaving the fragment through a deep link sets
 * needRefresh, and onResume then reloads page 1 once. Each response's bookShowType is compared
 * with a stored preference, so a change is noticed and causes at most one extra auto-refresh.
 */
package com.zalbevia.teacher.activity.publishhw;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.GlobalNavigationActivity;
import com.zalbevia.teacher.fragment.BaseFragment;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.BookCollectionResponse;
import com.zalbevia.teacher.response.VAppConfigResponse;
import com.zalbevia.teacher.response.vo.Book;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.recyclerview.GridDecoration;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PublishHwBookFragment extends BaseFragment {
    SmartRefreshLayout smartRefreshLayout;
    RecyclerView recyclerView;
    ViewGroup headerView;

    // if already navigated to other activities, should be true to refresh booklist
    boolean needRefresh;

    final int PAGE_SIZE = 21; // 3 columns, 7 lines

    List<Book> bookList = new ArrayList<>();
    /**
     * The adapter holds bookList itself; getBooks changes the list and then calls
     * notifyDataSetChanged.
     */
    BaseQuickAdapter<Book, BaseViewHolder> bookAdapter = new BaseQuickAdapter<Book, BaseViewHolder>(R.layout.te_item_book, bookList) {
        @Override
        protected void convert(BaseViewHolder holder, Book book) {
            ImageView coverView = holder.getView(R.id.ib_book_cover);
            ImageManager.GetInstance(Utils.getApp()).displayBookCoverPortraitImage(book.coverUrl, coverView);
            holder.setText(R.id.ib_book_name, book.info);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The header is inflated here without a parent so it exists before onViewCreated wires its
        // button and adds it to the adapter; hint views are also shown inside it.
        headerView = (ViewGroup) inflater.inflate(R.layout.te_header_publish_hw_book, null);
        return inflater.inflate(R.layout.te_frag_publish_hw_book, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        smartRefreshLayout = view.findViewById(R.id.fphb_smartrefresh_layout);
        recyclerView = view.findViewById(R.id.fphb_recyclerView);
        SmartRefreshLayoutUtils.initSRLDefaultHeader(smartRefreshLayout, recyclerView.getContext());
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The next page comes from the loaded count: 21 books ask for page 2 and 42 ask
                // for page 3.
                getBooks(bookList.size() / PAGE_SIZE + 1);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getBooks(1);
            }
        });

        recyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 3));
        recyclerView.addItemDecoration(new GridDecoration(3,
                16, //水平间隔
                1,
                0));

        headerView.findViewById(R.id.hphb_schoolbooks_btn).setOnClickListener(v -> {
            showLoading(null, STYLE_TRANSPARENT);
            // Asks for app config 23, then routes to its deep link; needRefresh makes the list
            // reload when the user comes back.
            networkManager.getVAppConfig(23, new RequestListener<VAppConfigResponse>() {
                @Override
                public void onSuccess(VAppConfigResponse vAppConfigResponse) {
                    hideLoading();
                    needRefresh = true;
                    GlobalNavigationActivity.routeByLinkUrl(recyclerView.getContext(), vAppConfigResponse.vAppConfig.deepLink);
                }

                @Override
                public void onFailure(BaseException e, Throwable tr) {
                    hideLoading();
                    networkManager.handleNetworkFailure(e, tr);
                }
            });
        });

        // The header is added before the adapter is bound to the RecyclerView.
        bookAdapter.addHeaderView(headerView);
        bookAdapter.bindToRecyclerView(recyclerView);
        bookAdapter.setOnItemClickListener((adapter, v, position) -> {
            GlobalNavigationActivity.routeByLinkUrl(recyclerView.getContext(), bookList.get(position).linkUrl);
            needRefresh = true;
        });

        // Starts the first load; the refresh listener turns it into getBooks(1).
        smartRefreshLayout.autoRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            // Cleared before reloading so each return triggers only one reload.
            needRefresh = false;
            getBooks(1);
        }
    }

    private void getBooks(int loadingPage) {
        List<Byte> ctgIds = Collections.singletonList((byte) 15);
        networkManager.getCollectionBooks(loadingPage, PAGE_SIZE, ctgIds, new RequestListener<BookCollectionResponse>() {
            @Override
            public void onSuccess(BookCollectionResponse bookCollectionResponse) {
                boolean needRefreshList = false;
                // bookShowType的比较：
                // 因为在列表首次展开或者回到“选择教材”页面后都会重新调列表接口，
                // 所以在这里需要自己存一份bookShowType,避免列表的无限refresh
                int bookShowType = (int) DataUtils.GetPreference(activity, "com_tiantian_student_perpetual", "PUBLISH_BOOK_SHOW_TYPE", -1L);
                if (bookShowType == -1) {
                    DataUtils.SetPreference(activity, "com_tiantian_student_perpetual", "PUBLISH_BOOK_SHOW_TYPE", bookCollectionResponse.bookShowType);
                } else if (bookCollectionResponse.bookShowType != bookShowType) {
                    if (bookCollectionResponse.bookShowType == 2) {
                        showText(Utils.getApp().getString(R.string.te_book_show_type_changed_tip));
                    }
                    needRefreshList = true;
                    DataUtils.SetPreference(activity, "com_tiantian_student_perpetual", "PUBLISH_BOOK_SHOW_TYPE", bookCollectionResponse.bookShowType);
                }

                // Page 1 replaces the list and ends the refresh with no delay; later pages append
                // and end the load-more.
                if (loadingPage == 1) {
                    smartRefreshLayout.finishRefresh(0, true);
                    bookList.clear();
                    bookList.addAll(bookCollectionResponse.books);
                } else {
                    smartRefreshLayout.finishLoadMore(true);
                    bookList.addAll(bookCollectionResponse.books);
                }

                // only refresh one time
                if (loadingPage == 1 || !needRefreshList) {
                    if (DataUtils.isListEmpty(bookList)) {
                        showHintView(R.drawable.bg_nonework_3, Utils.getApp().getString(R.string.te_nobook_goto_add));
                    } else {
                        hideHintView();
                    }
                    // More pages are allowed only while fewer books are held than totalCount.
                    smartRefreshLayout.setEnableLoadMore(bookList.size() < bookCollectionResponse.totalCount);
                    bookAdapter.notifyDataSetChanged();
                } else {
                    // Posted so the auto-refresh starts after this callback has finished.
                    smartRefreshLayout.post(() -> smartRefreshLayout.autoRefresh());
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable tr) {
                if (loadingPage == 1) {
                    smartRefreshLayout.finishRefresh(0, false);
                } else {
                    smartRefreshLayout.finishLoadMore(false);
                }

                // The no-network hint (no text) appears only when the grid is empty; otherwise the
                // books already loaded stay visible.
                if (DataUtils.isListEmpty(bookList)) {
                    showHintView(R.drawable.bg_nonenet, null);
                }
                networkManager.handleNetworkFailure(e, tr);
            }
        });
    }

    private void showHintView(int iconRes, String hintText) {
        // Hints are drawn inside the header, and tapping one retries through autoRefresh.
        ViewUtils.showHintView(headerView, iconRes, hintText, v -> smartRefreshLayout.autoRefresh());
    }

    private void hideHintView() {
        ViewUtils.hideHintView(headerView);
    }
}
