/*
 * Shows the ranked student tasks of one event in a paged list with pull-to-refresh and load-more,
 * reusing EventCompetitionDetailActivity.EventRankingAdapter over the studentTaskList that this
 * screen owns. initData must run before initView, because the adapter is built around that list
 * and autoRefresh starts the first request for page 1. getEventRankStudentTaskList records the
 * requested page in pageNumber. Its callbacks read that field to decide whether to clear the list
 * and finish the refresh, or to append rows and finish the load-more. Load-more is enabled only
 * after a page comes back full.
 */
package com.zalbevia.student.activity.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.EventStudentTaskListResponse;
import com.zalbevia.student.response.vo.StudentTask;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;

public class EventRankingActivity extends BaseActivity {

    public static final String INTENT_EVENT_ID = "INTENT_EVENT_ID";

    /**
     * The same list object is handed to the adapter and is only changed in place, so the adapter
     * always sees the current rows.
     */
    private List<StudentTask> studentTaskList;

    private long eventId;

    private RecyclerView worklistRv;
    private SmartRefreshLayout worklistSrl;
    /**
     * pageSize is fixed at 15 in initData; pageNumber holds the page of the latest request.
     */
    private int pageSize, pageNumber;
    private EventCompetitionDetailActivity.EventRankingAdapter eventRankingAdapter;

    public static void start(Context context, long eventId) {
        Intent intent = new Intent(context, EventRankingActivity.class);
        intent.putExtra(INTENT_EVENT_ID, eventId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_ranking);
        initData();
        initView();
    }

    private void initData() {
        eventId = getIntent().getLongExtra(INTENT_EVENT_ID, 0);
        studentTaskList = new ArrayList<>();
        pageSize = 15;
        pageNumber = 1;
    }

    private void initView() {


        setTitle(Utils.getApp().getString(R.string.st_string_id391));
        addBackBtn();

        worklistRv = (RecyclerView) findViewById(R.id.worklist_rv);
        worklistSrl = (SmartRefreshLayout) findViewById(R.id.worklist_srl);
        SmartRefreshLayoutUtils.initSRLDefaultHeader(worklistSrl, mActivity);

        worklistRv.setLayoutManager(new LinearLayoutManager(mActivity));

        eventRankingAdapter = new EventCompetitionDetailActivity.EventRankingAdapter(mActivity, R.layout.item_event_ranking, studentTaskList);
        // Attaches the adapter to the list view; the adapter's empty view is set later, in the
        // success callback.
        eventRankingAdapter.bindToRecyclerView(worklistRv);



        worklistSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Works out the next page from the row count: 30 rows / 15 + 1 = page 3. Load-more
                // is only enabled after a full page, so the count is a multiple of 15 here.
                getEventRankStudentTaskList(studentTaskList.size() / pageSize + 1);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getEventRankStudentTaskList(1);
            }
        });

        // Load-more stays off until a response returns a full page.
        worklistSrl.setEnableLoadMore(false);
        // Triggers onRefresh, which fetches page 1 and shows the refresh header.
        worklistSrl.autoRefresh();
    }

    private void getEventRankStudentTaskList(int pageNumber) {
        this.pageNumber = pageNumber;
        networkManager.getEventRankStudentTaskList(eventId, (byte) 1, pageSize, this.pageNumber, false, new RequestListener<EventStudentTaskListResponse>() {
            @Override
            public void onSuccess(EventStudentTaskListResponse data) {
                // Page 1 replaces the list; any later page is appended after the rows already
                // shown.
                if(EventRankingActivity.this.pageNumber==1) {
                    studentTaskList.clear();
                    worklistSrl.finishRefresh(true);
                }else worklistSrl.finishLoadMore(true);

                if(!DataUtils.isListEmpty(data.studentTaskList)) {
                    studentTaskList.addAll(data.studentTaskList);
                }

                // The empty layout is set only once a response has arrived, so it cannot show
                // while the first load is still running.
                eventRankingAdapter.setEmptyView(R.layout.hintview_nonedata_new);
                eventRankingAdapter.notifyDataSetChanged();

                // For example, 15 rows returned means another page may exist and load-more is
                // enabled; 7 rows or a null list disables it.
                if(data.studentTaskList!=null && data.studentTaskList.size()==pageSize){
                    worklistSrl.setEnableLoadMore(true);
                }else {
                    worklistSrl.setEnableLoadMore(false);
                }
            }
            @Override
            public void onFailure(BaseException e, Throwable t) {
                networkManager.handleNetworkFailure(e, t);
                if(EventRankingActivity.this.pageNumber==1) {
                    worklistSrl.finishRefresh(false);

                    // The full-screen hint appears only when there is nothing to show; rows from
                    // an earlier load stay visible after a failed refresh.
                    if (studentTaskList.size() == 0) {
                        showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The hint is hidden only if autoRefresh reports that a refresh
                                // actually started.
                                if (worklistSrl.autoRefresh()) {
                                    hideHintView();
                                }
                            }
                        });
                    }
                }else worklistSrl.finishLoadMore(false);
            }
        });
    }
}
