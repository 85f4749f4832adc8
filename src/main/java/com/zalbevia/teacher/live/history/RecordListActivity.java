/*
 * Shows past live records page by page in a pull-to-refresh list. refreshData reloads page 0 and
 * replaces the adapter's contents; a pull for more calls getMoreData, which appends the next page,
 * only while the last refreshed response's totalCount exceeds the rows shown. The field
 * liveroomLogListResponse holds that last refreshed response and decides both whether more pages
 * exist and whether a failed refresh shows the no-network hint.
 */
package com.zalbevia.teacher.live.history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.LiveroomLogListResponse;
import com.zalbevia.teacher.response.vo.LiveroomLog;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.teacher.view.pulllistview.PullListView;
import com.zalbevia.teacher.view.pulllistview.PullListViewUtils;

import java.util.ArrayList;

public class RecordListActivity extends BaseActivity {

    /**
     * Set only by a successful non-empty refresh; load-more responses never replace it, so paging
     * always uses this totalCount.
     */
    private LiveroomLogListResponse liveroomLogListResponse;

    private PullListView recordListView;
    private RecordListAdapter recordListAdapter;

    /**
     * Rows requested per page.
     */
    private final int PAGE_SIZE = 15;
    /**
     * Page index of the last request: 0 on refresh, computed from the row count on load more.
     */
    int pageNumber = 0;

    public static void Start(Context context) {
        Intent i = new Intent(context, RecordListActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_recordlist);
        initView();
        // refreshData does not show the overlay itself, so a pull-to-refresh runs without it,
        // while the first load and retry clicks show it first.
        showLoading(null);
        refreshData();
    }

    private void initView() {
        addBackBtn();
        setTitle(Utils.getApp().getString(R.string.te_string_id1196));
        recordListView = (PullListView) findViewById(R.id.pulllistview);
        // The instance returned by the helper replaces the one found in the layout and is used
        // from here on.
        recordListView = PullListViewUtils.InitPullListViewDefault(this, recordListView);
        recordListView.setRefreshListener(new PullListView.RefreshListener() {
            @Override
            public void requestRefresh() {
                refreshData();
            }
        });
        recordListView.setMoreListener(new PullListView.MoreListener() {
            @Override
            public void requestMore() {
                // With totalCount 40 and 30 rows shown, more data is loaded; with 40 rows, the
                // list is marked as having no more and the load-more request is ended.
                if(liveroomLogListResponse != null && liveroomLogListResponse.totalCount > recordListAdapter.getCount()){
                    getMoreData();
                }else{
                    recordListView.setNoMore(true);
                    recordListView.successMore();
                }
            }
        });
        recordListView.addFooterView(CommonUtils.GetListViewDivider(this, 12, R.color.te_gray_a));

        //adapter
        recordListAdapter = new RecordListAdapter(this, R.layout.te_item_recordlist,new ArrayList<LiveroomLog>());
        recordListView.setAdapter(recordListAdapter);
    }

    private void refreshData(){
        pageNumber = 0;
        hideHintView();
        networkManager.getLiveroomLogList(pageNumber, PAGE_SIZE, new RequestListener<LiveroomLogListResponse>() {
            @Override
            public void onSuccess(LiveroomLogListResponse _liveroomLogListResponse) {
                hideLoading();
                // An empty first page shows the empty-data hint and leaves the adapter and the
                // stored response as they were.
                if(_liveroomLogListResponse.liveroomLogs.size() == 0){
                    showHintView(R.drawable.bg_noneanydata, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLoading(null);
                            refreshData();
                        }
                    });
                }else{
                    liveroomLogListResponse = _liveroomLogListResponse;
                    recordListAdapter.clear();
                    recordListAdapter.addAll(_liveroomLogListResponse.liveroomLogs);
                }
                recordListView.successRefresh();
            }

            @Override
            public void onFailure(BaseException exception, Throwable cause) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, cause);
                // The no-network hint appears only if no refresh has yet succeeded with data;
                // otherwise the old rows stay on screen.
                if(liveroomLogListResponse == null){
                    showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLoading(null);
                            refreshData();
                        }
                    });
                }
                recordListView.failRefresh();
            }
        });
    }


    private void getMoreData(){
        // Next page from the current row count using integer division: 30 rows give 30 / 15 + 1 =
        // 3.
        pageNumber = recordListAdapter.getCount()/PAGE_SIZE + 1;
        networkManager.getLiveroomLogList(pageNumber, PAGE_SIZE, new RequestListener<LiveroomLogListResponse>() {
            // The callback's parameter shadows the field, so the stored response and its
            // totalCount stay unchanged.
            @Override
            public void onSuccess(LiveroomLogListResponse liveroomLogListResponse) {
                recordListAdapter.addAll(liveroomLogListResponse.liveroomLogs);
                recordListView.successMore();
            }

            @Override
            public void onFailure(BaseException exception, Throwable cause) {
                networkManager.handleNetworkFailure(exception, cause);
                recordListView.failMore();
            }
        });
    }

}
