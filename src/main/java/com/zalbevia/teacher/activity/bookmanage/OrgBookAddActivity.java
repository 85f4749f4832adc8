/*
 * Shows book series from the company search request in pages of fifteen. A tap on a series' status
 * icon adds that series, and a tap on the row opens the series' books. refresh replaces serialList
 * from offset 0, and loadMore appends from the current list size. The adapter renders serialList
 * directly, so both methods only edit that list and notify. Adding goes through selectedList: a
 * tap fills it with one id, addSerial sends it, marks the matching rows as added and then empties
 * it. SearchOrgBookActivity supplies the search bar and history, and its searchText feeds every
 * request made here.
 */
package com.zalbevia.teacher.activity.bookmanage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.CompanyBookSeriesSearchResponse;
import com.zalbevia.teacher.response.vo.BookSeries;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class OrgBookAddActivity extends SearchOrgBookActivity {

    private static final int PAGE_SIZE = 15;

    private View header;
    private LinearLayout searchContainerLl;
    private View dividerView;

    private SmartRefreshLayout serialListSrl;
    private RecyclerView serialListRv;
    private SerialAdapter adapter;
    private List<BookSeries> serialList;
    /**
     * Ids for the next add request. The status icon fills it with a single id, and addSerial
     * empties it after a successful add.
     */
    public List<Integer> selectedList;

    public static void start(Context context) {
        Intent intent = new Intent(context, OrgBookAddActivity.class);
        context.startActivity(intent);
    }

    //监听添加书籍成功的事件
    @Subscribe
    public void onEventMainThread(EventConsts.BookAddEvent event) {
        // Reloads from the first page, with the loading dialog, when a BookAddEvent is delivered.
        refresh(true);
    }


    @Override
    protected byte getHistoryScopeType() {
        // Scope 1 makes the base class keep this screen's history under a key ending in 1,
        // SCHOOL_BOOK_SERIES_SEARCH_HISTORY_1, apart from other scopes.
        return 1;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_org_book_add);
        // initData must run before initView. The adapter is built on serialList, and the base
        // initView gives historyList to the history chips, and both lists are created in initData.
        initData();
        initView();
        refresh(true);
    }


    @Override
    protected void initData() {
        super.initData();
        serialList = new ArrayList<>();
        selectedList = new ArrayList<>();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(Utils.getApp().getString(R.string.te_book_serial));
        addBackBtn();

        header = findViewById(R.id.header);
        searchContainerLl = findViewById(R.id.search_container_ll);
        dividerView = findViewById(R.id.divider_view);

        //刷新控件
        serialListSrl = findViewById(R.id.serial_list_srl);
        serialListRv = findViewById(R.id.serial_list_rv);
        SmartRefreshLayoutUtils.initSRLDefaultHeader(serialListSrl, mActivity);

        serialListRv.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = new SerialAdapter(R.layout.te_item_book_serial, serialList);
        // The position indexes serialList directly because this adapter adds no header views. Row
        // content forwards its clicks here (see convert).
        adapter.setOnItemClickListener((adapter, view, position) -> {
            BookSeries item = serialList.get(position);
            SerialBookAddActivity.start(mActivity, item);
        });
        serialListRv.setAdapter(adapter);
        serialListSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh(false);
            }
        });

        //点击搜索框开始搜索
        searchContainerLl.setOnClickListener(v -> {
            // Entering search mode swaps the tappable placeholder for the editable bar and hides
            // the header. Focusing the field then shows the history and keyboard through the base
            // focus listener.
            editableSearchContainerLl.setVisibility(View.VISIBLE);
            searchContainerLl.setVisibility(View.GONE);
            header.setVisibility(View.GONE);
            searchEt.requestFocus();
        });
        //点击取消退出搜索
        cancelSearchTv.setOnClickListener(v -> {
            editableSearchContainerLl.setVisibility(View.GONE);
            searchContainerLl.setVisibility(View.VISIBLE);
            header.setVisibility(View.VISIBLE);
            searchEt.clearFocus();
            // Clearing searchText before the reload makes it fetch the unfiltered list.
            searchText = null;
            refresh(true);
        });

    }

    @Override
    protected void refresh(boolean isShowLoading) {
        if (isShowLoading) showLoading("");
        networkManager.searchCompanyBookSeries(searchText, (byte) 1, 0, PAGE_SIZE, new RequestListener<CompanyBookSeriesSearchResponse>() {
            @Override
            public void onSuccess(CompanyBookSeriesSearchResponse response) {
                // Ends whichever indicator was started: the dialog for a loading refresh, or the
                // pull header for a swipe.
                if (isShowLoading) hideLoading();
                else serialListSrl.finishRefresh();

                serialList.clear();
                serialList.addAll(response.seriesList);
                // Load-more stays enabled while fewer rows than totalCount are held. With 40 in
                // total, the first 15 rows enable it, and it turns off once all 40 are loaded.
                if (serialList.size() < response.totalCount) serialListSrl.setEnableLoadMore(true);
                else serialListSrl.setEnableLoadMore(false);
                adapter.notifyDataSetChanged();

                // An empty result shows the empty-list hint, whose image retries with the loading
                // dialog. Otherwise any earlier hint is removed.
                if (DataUtils.isListEmpty(serialList)) {
                    showHintView(R.drawable.img_kongkongruye,
                            Utils.getApp().getString(R.string.te_list_empty),
                            v -> {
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
                // The no-network hint appears only when no rows are held. A failed refresh over
                // existing rows leaves them on screen.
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
        // The list size is the next page's offset: 15 after the first page, 30 after one
        // load-more.
        networkManager.searchCompanyBookSeries(searchText, (byte) 1, serialList.size(), PAGE_SIZE, new RequestListener<CompanyBookSeriesSearchResponse>() {
            @Override
            public void onSuccess(CompanyBookSeriesSearchResponse response) {
                serialListSrl.finishLoadMore();
                serialList.addAll(response.seriesList);
                if (serialList.size() < response.totalCount) serialListSrl.setEnableLoadMore(true);
                else serialListSrl.setEnableLoadMore(false);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseException exception, Throwable error) {
                // On failure the footer is ended as failed and the list is unchanged, so the next
                // pull asks for the same offset again.
                serialListSrl.finishLoadMore(false);
                networkManager.handleNetworkFailure(exception, error);
            }
        });
    }

    /**
     * 数据相关
     */
    //添加选中的某系列
    private void addSerial() {
        showLoading("", STYLE_TRANSPARENT);
        // On success, each held row whose id is in selectedList is flagged as added locally,
        // without reloading the list.
        networkManager.addCompanyBookOrSeriesBatch(null, selectedList, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                hideLoading();

                for (int i = 0; i < serialList.size(); i++) {//添加成功后将选中的系列标记为已添加
                    BookSeries item = serialList.get(i);
                    if (selectedList.contains(item.id)) {
                        item.addedToCompany = true;
                    }
                }
                adapter.notifyDataSetChanged();
                EventManager.GetInstance().post(new EventConsts.BookSeriesAddEvent());

                // Emptied only after the marking loop, which reads it. After a failure it is kept,
                // but the next icon tap clears it before adding its own id.
                selectedList.clear();
            }

            @Override
            public void onFailure(BaseException exception, Throwable error) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, error);
            }
        });
    }

    class SerialAdapter extends BaseQuickAdapter<BookSeries, BaseViewHolder> {

        public SerialAdapter(int layoutResId, List<BookSeries> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BookSeries item) {
            helper.setText(R.id.item_serial_name_tv, item.name);
            SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout)helper.getView(R.id.item_swipe_layout);
            helper.setGone(R.id.item_select_btn, false);
            helper.setGone(R.id.item_serial_status_iv, true);
            helper.setGone(R.id.item_serial_book_count_tv, true);
            helper.setText(R.id.item_serial_book_count_tv,
                    String.format(Utils.getApp().getString(R.string.te_book_count), item.bookCount));
            helper.setGone(R.id.item_right_arrow_iv, false);

            swipeMenuLayout.setSwipeEnable(false);
            ImageView statusIv = helper.getView(R.id.item_serial_status_iv);
            // The tag carries the bound series, so one shared listener serves every row. A
            // recycled row gets its tag overwritten on rebind.
            statusIv.setTag(item);
            statusIv.setOnClickListener(addOnClickListener);
            if (item.addedToCompany) helper.setImageResource(R.id.item_serial_status_iv, R.drawable.ic_yitianjia);
            else helper.setImageResource(R.id.item_serial_status_iv, R.drawable.btn_tianjia);

            // For a series with no books this hides the status icon, overriding the earlier
            // setGone, so such a series cannot be added here.
            if (item.bookCount == 0) helper.setVisible(R.id.item_serial_status_iv, false);
            else helper.setVisible(R.id.item_serial_status_iv, true);

            LinearLayout contentLl = helper.getView(R.id.item_content_ll);
            // The content view takes clicks that would otherwise reach itemView, so it forwards
            // them to the adapter's item listener with the holder's current position.
            contentLl.setOnClickListener(v -> {
                final OnItemClickListener onItemClickListener = getOnItemClickListener();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(this, helper.itemView, helper.getAdapterPosition());
                }
            });
        }

        /**
         * Shared by every row's status icon. An already-added series is ignored. Otherwise the
         * selection is reset to exactly this series' id before addSerial sends it.
         */
        private View.OnClickListener addOnClickListener = v -> {
            BookSeries series = (BookSeries) v.getTag();
            if (series.addedToCompany) return;
            selectedList.clear();
            selectedList.add(series.id);
            addSerial();
        };

    }
}
