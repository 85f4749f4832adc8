/*
 * Extends SearchOrgBookActivity, reusing its search views and searchText, to list the
 * organisation's book series in a SmartRefreshLayout. refresh loads from offset 0 and replaces
 * serialList; loadMore appends from the current list size. Both use the returned totalCount to
 * switch load-more on or off. serialList is the same list object the adapter holds, so it is only
 * ever cleared and refilled, never reassigned. Tapping the search placeholder swaps in the
 * editable search field, and cancelling clears searchText and reloads.
 */
package com.zalbevia.teacher.activity.bookmanage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.CompanyBookSeriesSearchResponse;
import com.zalbevia.teacher.response.vo.BookSeries;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The organisation's textbooks (book management home, /book/manage/home): the book series added
 * to the organisation, searchable by name. A tap opens the series' books; the header button adds
 * series. The list reloads whenever books or series are added or removed.
 */
public class OrgBookActivity extends SearchOrgBookActivity {
    /**
     * Requests are offset-based rather than page-based: refresh asks from 0, and loadMore passes
     * serialList.size() as the start.
     */
    private static final int PAGE_SIZE = 15;
    // series of this organisation
    private static final byte SEARCH_SCOPE_ORG = 2;

    private View header;
    private LinearLayout searchContainerLl;

    private SmartRefreshLayout serialListSrl;
    private SerialAdapter adapter;
    /**
     * Created in initData and handed to SerialAdapter in initView; the adapter shows this same
     * list.
     */
    private List<BookSeries> serialList;

    public static void start(Context context) {
        Intent intent = new Intent(context, OrgBookActivity.class);
        context.startActivity(intent);
    }

    /**
     * Each event reloads from offset 0 with the loading overlay, which drops any extra pages that
     * were loaded.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.BookSeriesAddEvent event) {
        refresh(true);
    }

    @Subscribe
    public void onEventMainThread(EventConsts.BookAddEvent event) {
        refresh(true);
    }

    @Subscribe
    public void onEventMainThread(EventConsts.BookDeleteEvent event) {
        refresh(true);
    }

    @Override
    protected byte getHistoryScopeType() {
        return 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_org_book);
        // initData must run before initView, because the adapter is built around serialList.
        initData();
        initView();
        // The first load uses the loading overlay instead of the pull indicator.
        refresh(true);
    }

    @Override
    protected void initData() {
        super.initData();
        serialList = new ArrayList<>();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(Utils.getApp().getString(R.string.te_org_book));
        addBackBtn();
        getRightTextView().setVisibility(View.VISIBLE);
        getRightTextView().setText(Utils.getApp().getString(R.string.te_org_book_add));
        getRightTextView().setOnClickListener(v -> OrgBookAddActivity.start(mActivity));

        header = findViewById(R.id.header);
        searchContainerLl = findViewById(R.id.search_container_ll);
        serialListSrl = findViewById(R.id.serial_list_srl);
        RecyclerView serialListRv = findViewById(R.id.serial_list_rv);
        SmartRefreshLayoutUtils.initSRLDefaultHeader(serialListSrl, mActivity);

        serialListRv.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = new SerialAdapter(R.layout.te_item_book_serial, serialList);
        // No header is added to this adapter, so its position indexes serialList directly.
        adapter.setOnItemClickListener((a, view, position) -> SerialBookActivity.start(mActivity, serialList.get(position)));
        serialListRv.setAdapter(adapter);
        serialListSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh passes false so the callbacks stop the pull header rather than
                // the overlay.
                refresh(false);
            }
        });

        // Shows the editable field and hides the header, so the search bar takes the header's
        // place.
        searchContainerLl.setOnClickListener(v -> {
            editableSearchContainerLl.setVisibility(View.VISIBLE);
            searchContainerLl.setVisibility(View.GONE);
            header.setVisibility(View.GONE);
            searchEt.requestFocus();
        });
        cancelSearchTv.setOnClickListener(v -> {
            editableSearchContainerLl.setVisibility(View.GONE);
            searchContainerLl.setVisibility(View.VISIBLE);
            header.setVisibility(View.VISIBLE);
            searchEt.clearFocus();
            // searchText is cleared before the reload so the list shows all the organisation's
            // series again.
            searchText = null;
            refresh(true);
        });
    }

    @Override
    protected void refresh(boolean isShowLoading) {
        // The flag picks which indicator the callbacks close: the overlay when true, the pull
        // header when false.
        if (isShowLoading) showLoading("");
        networkManager.searchCompanyBookSeries(searchText, SEARCH_SCOPE_ORG, 0, PAGE_SIZE, new RequestListener<CompanyBookSeriesSearchResponse>() {
            @Override
            public void onSuccess(CompanyBookSeriesSearchResponse response) {
                if (isShowLoading) hideLoading();
                else serialListSrl.finishRefresh();
                serialList.clear();
                if (response.seriesList != null) serialList.addAll(response.seriesList);
                // Example: total 40 with 15 loaded enables load-more; once 40 are loaded it is
                // turned off.
                serialListSrl.setEnableLoadMore(serialList.size() < response.totalCount);
                adapter.notifyDataSetChanged();
                // An empty result shows a retry hint; a non-empty one removes any earlier hint.
                if (DataUtils.isListEmpty(serialList)) {
                    showHintView(R.drawable.img_kongkongruye, Utils.getApp().getString(R.string.te_list_empty), v -> {
                        hideHintView();
                        refresh(true);
                    });
                } else hideHintView();
            }

            @Override
            public void onFailure(BaseException exception, Throwable error) {
                if (isShowLoading) hideLoading();
                else serialListSrl.finishRefresh(false);
                networkManager.handleNetworkFailure(exception, error);
                // After a failed reload the old items stay; the no-network hint appears only for
                // an empty list.
                if (DataUtils.isListEmpty(serialList)) {
                    showHintView(R.drawable.bg_nonenet, v -> {
                        hideHintView();
                        refresh(true);
                    });
                }
            }
        });
    }

    private void loadMore() {
        // The offset is the current size: with 15 shown, the next request starts at 15.
        networkManager.searchCompanyBookSeries(searchText, SEARCH_SCOPE_ORG, serialList.size(), PAGE_SIZE, new RequestListener<CompanyBookSeriesSearchResponse>() {
            @Override
            public void onSuccess(CompanyBookSeriesSearchResponse response) {
                serialListSrl.finishLoadMore();
                if (response.seriesList != null) serialList.addAll(response.seriesList);
                serialListSrl.setEnableLoadMore(serialList.size() < response.totalCount);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseException exception, Throwable error) {
                // Marks the load as failed; serialList is unchanged, so pulling again retries the
                // same offset.
                serialListSrl.finishLoadMore(false);
                networkManager.handleNetworkFailure(exception, error);
            }
        });
    }

    /**
     * Reuses the shared series row layout with its swipe menu, select button and status icon
     * turned off, showing name, book count and an arrow.
     */
    class SerialAdapter extends BaseQuickAdapter<BookSeries, BaseViewHolder> {

        SerialAdapter(int layoutResId, List<BookSeries> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BookSeries item) {
            helper.setText(R.id.item_serial_name_tv, item.name);
            SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) helper.getView(R.id.item_swipe_layout);
            swipeMenuLayout.setSwipeEnable(false);
            // setGone's boolean is the visibility: false hides the view, and true shows it.
            helper.setGone(R.id.item_select_btn, false);
            helper.setGone(R.id.item_serial_status_iv, false);
            helper.setGone(R.id.item_serial_book_count_tv, true);
            helper.setText(R.id.item_serial_book_count_tv,
                    String.format(Utils.getApp().getString(R.string.te_book_count), item.bookCount));
            helper.setGone(R.id.item_right_arrow_iv, true);
            LinearLayout contentLl = helper.getView(R.id.item_content_ll);
            // Taps land on item_content_ll, so they are passed by hand to the item listener set in
            // initView.
            contentLl.setOnClickListener(v -> {
                final OnItemClickListener onItemClickListener = getOnItemClickListener();
                if (onItemClickListener != null) {
                    // The position is read at click time, not bind time, so it matches the row's
                    // current place in serialList.
                    onItemClickListener.onItemClick(this, helper.itemView, helper.getAdapterPosition());
                }
            });
        }
    }
}
