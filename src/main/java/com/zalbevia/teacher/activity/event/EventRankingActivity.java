/*
 * Shows the ranked student tasks of one event as a paged, pull-to-refresh list. The event id comes
 * in through the intent, initView binds the adapter and triggers the first refresh, and
 * getEventRankStudentTaskList fills studentTaskList, which the adapter displays directly. Row
 * rendering reuses the adapter class nested in the competition detail screen.
 */
package com.zalbevia.teacher.activity.event;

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
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.EventStudentTaskListResponse;
import com.zalbevia.teacher.response.vo.StudentTask;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;

public class EventRankingActivity extends BaseActivity {
 public static final String INTENT_EVENT_ID = "INTENT_EVENT_ID";
 private RecyclerView worklistRv;
 private SmartRefreshLayout worklistSrl;

 private EventCompetitionDetailActivity.EventRankingAdapter eventRankingAdapter;
 private List<StudentTask> studentTaskList;
 private long eventId;
 private int pageSize;
 private int pageNumber;


 public static void start(Context mActivity, long eventId) {
  Intent intent = new Intent(mActivity, EventRankingActivity.class);
  intent.putExtra(INTENT_EVENT_ID, eventId);
  mActivity.startActivity(intent);
 }

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.te_activity_event_ranking);
  initData();
  initView();
 }

 private void initData() {
  // A missing extra leaves the event id at 0, which is then sent as is.
  eventId = getIntent().getLongExtra(INTENT_EVENT_ID, 0);
  studentTaskList = new ArrayList<>();
  pageSize = 15;
  pageNumber = 1;
 }

 private void initView() {
  setTitle(Utils.getApp().getString(R.string.te_string_id358));
  addBackBtn();

  worklistRv = (RecyclerView) findViewById(R.id.worklist_rv);
  worklistSrl = (SmartRefreshLayout) findViewById(R.id.worklist_srl);

  SmartRefreshLayoutUtils.initSRLDefaultHeader(worklistSrl, mActivity);

  worklistRv.setLayoutManager(new LinearLayoutManager(mActivity));
  eventRankingAdapter = new EventCompetitionDetailActivity.EventRankingAdapter(mActivity, R.layout.te_item_event_ranking, studentTaskList);
  // Binding the adapter to the list lets setEmptyView inflate its layout by resource id later.
  eventRankingAdapter.bindToRecyclerView(worklistRv);
  worklistSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
   @Override
   public void onLoadMore(final RefreshLayout refreshlayout) {
    // Next page from the count already loaded: 15 tasks / 15 + 1 asks for page 2.
    getEventRankStudentTaskList(studentTaskList.size() / pageSize + 1);
   }

   @Override
   public void onRefresh(final RefreshLayout refreshlayout) {
    getEventRankStudentTaskList(1);
   }
  });
  // Load-more stays off until a reply fills a whole page.
  worklistSrl.setEnableLoadMore(false);
  worklistSrl.autoRefresh();
 }

 private void getEventRankStudentTaskList(final int pn) {
  pageNumber = pn;
  // Unlike the event list request, this call takes pageSize before pageNumber.
  networkManager.getEventRankStudentTaskList(eventId, (byte) 1, pageSize, pageNumber, false, new RequestListener<EventStudentTaskListResponse>() {
   @Override
   public void onSuccess(EventStudentTaskListResponse response) {
    if (pageNumber == 1) {
     studentTaskList.clear();
     worklistSrl.finishRefresh(true);
    } else {
     worklistSrl.finishLoadMore(true);
    }
    if (!DataUtils.isListEmpty(response.studentTaskList)) {
     studentTaskList.addAll(response.studentTaskList);
    }
    // The empty layout is attached only after the first successful reply, so no "no data" view
    // appears while the first page is loading.
    eventRankingAdapter.setEmptyView(R.layout.te_hintview_nonedata_new);
    eventRankingAdapter.notifyDataSetChanged();
    // Load-more is enabled only when the reply has exactly pageSize tasks; 15 turns it on, 14 or
    // null turns it off.
    if(response.studentTaskList !=null &&  response.studentTaskList.size() == pageSize){
     worklistSrl.setEnableLoadMore(true);
    }else{
     worklistSrl.setEnableLoadMore(false);
    }
   }

   @Override
   public void onFailure(BaseException e, Throwable throwable) {
    // Here the failure is reported before the refresh or load-more indicator is stopped.
    networkManager.handleNetworkFailure(e, throwable);
    if (pageNumber == 1) {
     worklistSrl.finishRefresh(false);

     // The network hint replaces the list only when no tasks are shown; tapping it retries and
     // hides the hint if the refresh starts.
     if (studentTaskList.size() == 0) {
      showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
       @Override
       public void onClick(View v) {
        if (worklistSrl.autoRefresh()) {
         hideHintView();
        }
       }
      });
     }
    } else {
     worklistSrl.finishLoadMore(false);
    }
   }
  });
 }

}
