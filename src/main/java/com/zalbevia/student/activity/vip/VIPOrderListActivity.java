/*
 * Shows a paged list of orders fetched from the network, where pull-to-refresh reloads page one
 * and pull-to-load-more appends the next page. onCreate builds the views and starts the first
 * fetch. initData replaces the adapter rows and loadMoreData appends to them, and each one tells
 * the PullListView when its refresh or load-more has ended. The latest page-one response is kept
 * in orderFinishListResponse: its totalCount decides whether more pages exist, and whether it is
 * null after a failure decides if the full-screen retry view appears.
 */
package com.zalbevia.student.activity.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.adapter.VIPOrderListAdapter;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.OrderFinishListResponse;
import com.zalbevia.student.view.pulllistview.PullListView;
import com.zalbevia.student.view.pulllistview.PullListViewUtils;

import java.util.ArrayList;

public class VIPOrderListActivity extends BaseActivity {
    VIPOrderListAdapter listAdapter;
    PullListView pullListView;
    /**
     * Latest page-one response, null until a first success; read by the load-more check and by the
     * refresh failure handler.
     */
    OrderFinishListResponse orderFinishListResponse;
    private TextView noneTextView;
    /**
     * Rows per request; also used to work out the next page number from the number of rows already
     * loaded.
     */
    public static final int PAGE_SIZE = 15;

    public static void Start(Context context) {
        Intent intent = new Intent(context, VIPOrderListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_orderlist);
        initView();
        // The loader is hidden in both initData callbacks, so each launch shows it until the first
        // request finishes either way.
        showLoading(null);
        initData();
    }

    private void initView() {
        setTitle(Utils.getApp().getString(R.string.st_string_id607));
        addBackBtn();
        noneTextView = (TextView) findViewById(R.id.vip_orderlist_none);
        pullListView = (PullListView) findViewById(R.id.vip_orderlist);
        PullListViewUtils.InitPullListViewDefault(this,pullListView);
        pullListView.setRefreshListener(new PullListView.RefreshListener() {
            @Override
            public void requestRefresh() {
                initData();
            }
        });
        // Fetches another page only while the adapter holds fewer rows than the server's
        // totalCount, e.g. 15 of 40 leads to a request, 40 of 40 marks the list as finished, shows
        // a notice and ends the load-more state so the footer stops waiting.
        pullListView.setMoreListener(new PullListView.MoreListener() {
            @Override
            public void requestMore() {
                //请求更多，显示或加载下一页数据
                if (listAdapter.getCount()<orderFinishListResponse.totalCount) {
                    loadMoreData();
                } else {
                    pullListView.setNoMore(true);
                    showText( Utils.getApp().getString(R.string.st_string_id105));
                    pullListView.successMore();
                }
            }
        });
        // Starts empty and is filled only through the network callbacks.
        listAdapter = new VIPOrderListAdapter(this, R.layout.item_vip_orderlist, new ArrayList<>());
        pullListView.setAdapter(listAdapter);
    }

    /**
     * Always asks for page 1; serves the first load, pull-to-refresh and the retry view alike.
     */
    private void initData() {
        networkManager.getOrderFinishList(1, PAGE_SIZE, new RequestListener<OrderFinishListResponse>() {
            @Override
            public void onSuccess(OrderFinishListResponse response) {
                hideLoading();
                // Saved before the emptiness test, so its totalCount reflects the newest first
                // page even when that page is empty.
                orderFinishListResponse = response;
                if (response == null || response.studentOrderList.size() == 0) {
                    showEmptyView();
                } else {
                    hideEmptyView();
                    // Clearing first makes a refresh replace the rows instead of appending a
                    // second copy of page one.
                    listAdapter.clear();
                    listAdapter.addAll(response.studentOrderList);
                    listAdapter.notifyDataSetChanged();
                }
                // Reached in both branches so the refresh indicator ends even when the list is
                // empty.
                pullListView.successRefresh();   // 设置刷新 surcess
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(e, throwable);
                //处理加载失败的情况
                if (orderFinishListResponse == null) {
                    // Full-screen fail view appears only if no response has been stored yet; a
                    // failed refresh over existing rows leaves them in place.
                    showFailView();
                }
                pullListView.failRefresh();  // 设置刷新 fail
            }

        });
    }

    /**
     * Next page is derived from rows held, e.g. 15 rows gives 15 / 15 + 1 = 2 and 30 rows gives 3.
     */
    private void loadMoreData() {
        //加载更多
        int currentPage = listAdapter.getCount() / PAGE_SIZE + 1;
        networkManager.getOrderFinishList(currentPage, PAGE_SIZE, new RequestListener<OrderFinishListResponse>() {
            @Override
            public void onSuccess(OrderFinishListResponse response) {
                // Appends to the rows already shown; nothing is cleared here.
                listAdapter.addAll(response.studentOrderList);
                listAdapter.notifyDataSetChanged();
                pullListView.successMore();
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                networkManager.handleNetworkFailure(e, throwable);
                // Ends the load-more state without touching loaded rows, so the user can pull
                // again to retry.
                pullListView.failMore();
            }
        });
    }

    private void showFailView() {
        // Retry hides the hint, shows the loader again and restarts from page one.
        this.showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideHintView();
                showLoading(null);
                initData();
            }
        });
    }

    /**
     * The empty text and the list swap visibility, so only one of them is shown at a time.
     */
    private void showEmptyView() {
        noneTextView.setVisibility(View.VISIBLE);
        pullListView.setVisibility(View.GONE);
    }

    private void hideEmptyView(){
        noneTextView.setVisibility(View.GONE);
        pullListView.setVisibility(View.VISIBLE);
    }
}
