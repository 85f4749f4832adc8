/*
 * Shows the teacher's events as a paged, pull-to-refresh list and sends taps to the matching
 * detail screen. initView builds the views and ends with autoRefresh, which fires onRefresh and so
 * getEventList(1); load-more works out the next page from how many events are already held. Each
 * response is merged into eventList, the same list the adapter was built on, so the adapter only
 * needs notifyDataSetChanged. pageNumber is shared between a request and its callbacks to tell a
 * refresh from a load-more. A title-bar action, added only when the user has organizations, leads
 * to publishing a new event.
 */
package com.zalbevia.teacher.activity.event;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.SelectOrgActivity;
import com.zalbevia.teacher.compose.ui.event.EventActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.manager.TeacherOrganizationManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.EventListResponse;
import com.zalbevia.teacher.response.vo.Event;
import com.zalbevia.teacher.response.vo.Organization;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class EventListActivity extends BaseActivity {
 private SmartRefreshLayout eventListSrl;
 private RecyclerView eventListRv;
 private RelativeLayout emptyRl;

 private BaseQuickAdapter<Event, BaseViewHolder> mAdapter;
 private List<Event> eventList;
 /**
  * Page size sent with every request; a reply with fewer events than this ends paging.
  */
 private final int pageSize = 15;
 private int pageNumber = 1;

 public static void Start(Context mAct) {
  Intent intent = new Intent(mAct, EventListActivity.class);
  mAct.startActivity(intent);
 }

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.te_activity_event_list);

  // Stores the moment this screen was opened in a persistent preference; nothing in this class
  // reads it back.
  DataUtils.SetPreference(mActivity, "com_tiantian_student_perpetual", "EVENT_LIST_ENTER_TIME", System.currentTimeMillis());
  initData();
  initView();
 }

 @Override
 protected void onNewIntent(Intent intent) {
  super.onNewIntent(intent);
  // When an existing instance is brought forward again, the list reloads from page 1 instead of
  // showing stale data.
  if (eventListSrl != null) eventListSrl.autoRefresh();
 }


 private void initData() {
  eventList = new ArrayList<>();
 }

 private void initView() {
  // `title` is inherited; when it is null or empty the screen falls back to a string resource.
  setTitle(StringUtils.isEmpty(title)? Utils.getApp().getString(R.string.te_string_id349):title);
  addBackBtn();
  // The publish action exists only if the user belongs to at least one organization.
  if(TeacherOrganizationManager.getInstance().getOrganizationList().size()>0){
   getRightTextView().setText(Utils.getApp().getString(R.string.te_publish_activity));
   getRightTextView().setOnClickListener(v -> {
    List<Organization> organizationList = TeacherOrganizationManager.getInstance().getOrganizationList();
    // With several organizations the user first picks one on the selection screen; with exactly
    // one, the event editor opens directly.
    if(organizationList.size()>1) SelectOrgActivity.start(mActivity,2,organizationList);
    else EventActivity.Companion.start(mActivity,false);
   });
  }
  eventListSrl = (SmartRefreshLayout) findViewById(R.id.event_list_srl);
  eventListRv = (RecyclerView) findViewById(R.id.event_list_rv);
  emptyRl = (RelativeLayout) findViewById(R.id.empty_rl);

  SmartRefreshLayoutUtils.initSRLDefaultHeader(eventListSrl, mActivity);

  eventListRv.setLayoutManager(new LinearLayoutManager(mActivity));

  // Binds the adapter to eventList itself, so adding to or clearing that list changes what is
  // shown.
  mAdapter = new BaseQuickAdapter<Event, BaseViewHolder>(R.layout.te_item_event, eventList) {
   @Override
   protected void convert(final BaseViewHolder helper, final Event item) {
    String startTime = CommonUtils.GetDateDotString(item.startTime);
    // The end date goes through getEndTimeStr so an event ending exactly at midnight shows the
    // last day it ran; the start date is formatted as is.
    String endTime = getEndTimeStr(item.endTime);
    // BaseViewHolder.setGone(id, true) makes the view visible and false hides it, so this branch
    // shows the common layout and hides the competition layout.
    if(item.ruleType==Event.TYPE_FINISH_HW){
     helper.setGone(R.id.event_commen_ll,true);
     helper.setGone(R.id.event_competition_ll,false);
     helper.setText(R.id.event_title_tv,item.title);
     helper.setText(R.id.event_day_tv,String.format(Utils.getApp().getString(R.string.te_string_id350), item.currentStepIndex));
     helper.setText(R.id.event_time_tv,Utils.getApp().getString(R.string.te_string_id352)+startTime+"—"+endTime);
   }else {
     helper.setGone(R.id.event_commen_ll,false);
     helper.setGone(R.id.event_competition_ll,true);
     helper.setText(R.id.event_competition_title_tv,item.title);
     helper.setText(R.id.event_day_tv,startTime+"—"+endTime);
     RoundedImageView imageView=helper.getView(R.id.event_cover_image_riv);
     ImageManager.GetInstance().displayBookCoverLandscapeImage(item.coverUrl, imageView);
    }

    // Each handled status sets the label, colour and icon, and decides whether the day line stays
    // visible.
    switch (item.status){
     case 4:
      helper.setText(R.id.event_status_tv,Utils.getApp().getString(R.string.te_string_id353));
      helper.setTextColor(R.id.event_status_tv, ContextCompat.getColor(mActivity, R.color.te_green_c));
      helper.setImageResource(R.id.event_status_iv,R.drawable.ic_activestate_1);
      helper.setGone(R.id.event_day_tv,true);
      helper.setTextColor(R.id.event_title_tv, ContextCompat.getColor(mActivity, R.color.te_black_d));
      helper.setTextColor(R.id.event_time_tv, ContextCompat.getColor(mActivity, R.color.te_black_b));
      break;
     case 5:
      helper.setText(R.id.event_status_tv,Utils.getApp().getString(R.string.te_string_id354));
      helper.setTextColor(R.id.event_status_tv,ContextCompat.getColor(mActivity, R.color.te_blue_c));
      helper.setImageResource(R.id.event_status_iv,R.drawable.ic_activestate_2);
      // Here the day line stays visible only for events that are not of the finish-homework type.
      helper.setGone(R.id.event_day_tv,item.ruleType !=Event.TYPE_FINISH_HW);
      helper.setTextColor(R.id.event_title_tv, ContextCompat.getColor(mActivity, R.color.te_black_d));
      helper.setTextColor(R.id.event_time_tv, ContextCompat.getColor(mActivity, R.color.te_black_b));
      break;
     case 6:
      helper.setText(R.id.event_status_tv,Utils.getApp().getString(R.string.te_string_id355));
      helper.setTextColor(R.id.event_status_tv, ContextCompat.getColor(mActivity, R.color.te_black_a));
      helper.setImageResource(R.id.event_status_iv,R.drawable.ic_activestate_3);
      helper.setGone(R.id.event_day_tv,false);
      helper.setTextColor(R.id.event_title_tv, ContextCompat.getColor(mActivity, R.color.te_black_a));
      helper.setTextColor(R.id.event_time_tv, ContextCompat.getColor(mActivity, R.color.te_black_a));
      break;
    }



    helper.itemView.setOnClickListener(new View.OnClickListener() {
     @Override
     public void onClick(View v) {
      // Only events in the running or finished state open a detail screen, chosen by rule type;
      // any other state shows the same text used as the status-6 label.
      if (item.status == Event.STATUS_RUNNING||item.status == Event.STATUS_FINISHED) {
       if(item.ruleType == Event.TYPE_FINISH_HW) {
        EventDetailActivity.Start(mActivity, item.id);
       }else if(item.ruleType == Event.TYPE_COMPETITION){
        EventCompetitionDetailActivity.Start(mActivity, item.id);
       }else {
        showText(Utils.getApp().getString(R.string.te_string_id95));
       }
      } else {
       showText(Utils.getApp().getString(R.string.te_string_id355));
      }
     }
    });
   }
  };
  eventListRv.setAdapter(mAdapter);
  eventListRv.addItemDecoration(new RecyclerView.ItemDecoration() {
   @Override
   public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int position = parent.getChildAdapterPosition(view);

    int itemCount = parent.getAdapter().getItemCount();

    // Adds a 16dp gap above the first row only.
    if (position == 0) {
     outRect.top = ConvertUtils.dp2px(16f);
    }
    // Every row except the last gets a 12dp gap below it; with 3 rows, positions 0 and 1 get the
    // gap and position 2 does not.
    if (position != itemCount - 1) {
     outRect.bottom = ConvertUtils.dp2px(12f);
    }
    outRect.left = ConvertUtils.dp2px(14f);
    outRect.right = ConvertUtils.dp2px(14f);
   }
  });

  eventListSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
   @Override
   public void onLoadMore(RefreshLayout refreshlayout) {
    // Next page from the count already loaded: 30 events / 15 + 1 asks for page 3.
    getEventList(eventList.size() / pageSize + 1);
   }

   @Override
   public void onRefresh(RefreshLayout refreshlayout) {
    getEventList(1);
   }
  });
  emptyRl.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    // autoRefresh returns false when no refresh starts, and in that case the empty view stays
    // visible.
    if (eventListSrl.autoRefresh()) {
     emptyRl.setVisibility(View.GONE);
    }
   }
  });
  // While a refresh or load-more is running, the layout blocks touches on the list, so rows cannot
  // be tapped as the data changes under them.
  eventListSrl.setDisableContentWhenRefresh(true);
  eventListSrl.setDisableContentWhenLoading(true);
  eventListSrl.autoRefresh();
 }

 /**
  * Turns an end timestamp into a dotted date string in the device's time zone.
  */
 private String getEndTimeStr(long endTime){
  Calendar calendar = Calendar.getInstance();
  calendar.setTimeInMillis(endTime);
  int hour = calendar.get(Calendar.HOUR_OF_DAY);
  int minute = calendar.get(Calendar.MINUTE);
  int second = calendar.get(Calendar.SECOND);
  int millisecond = calendar.get(Calendar.MILLISECOND);
  // Only a value exactly at 00:00:00.000 is moved back one day; one millisecond later keeps its
  // own date.
  if(hour ==0 && minute==0 && second ==0 && millisecond==0){
   // 恰好0点结束时 显示前一天的日期
   calendar.add(Calendar.DAY_OF_YEAR,-1);
  }
  return CommonUtils.GetDateDotString(calendar.getTimeInMillis());
 }

 /**
  * Stores the requested page in the field before the call, because the callbacks read pageNumber
  * rather than pn to decide between refresh and load-more handling.
  */
 private void getEventList(final int pn) {
  pageNumber = pn;
  networkManager.getEventList(pageNumber, pageSize, new RequestListener<EventListResponse>() {
   @Override
   public void onSuccess(EventListResponse response) {
    // A page-1 reply replaces the list and ends the refresh; the empty view is shown when that
    // page has no events.
    if (pageNumber == 1) {
     eventList.clear();
     eventListSrl.finishRefresh(true);
     if(response.events == null || response.events.size() == 0){
      emptyRl.setVisibility(View.VISIBLE);
     }
    } else {
     eventListSrl.finishLoadMore(true);
    }
    // Load-more stays on only after a full page: 15 events keep it on, 7 or none turn it off.
    eventListSrl.setEnableLoadMore(response.events != null && response.events.size() >= pageSize);
    if (response.events != null) {
     eventList.addAll(response.events);
    }
    mAdapter.notifyDataSetChanged();
   }

   @Override
   public void onFailure(BaseException e, Throwable throwable) {
    if (pageNumber == 1) {
     eventListSrl.finishRefresh(false);
     // Only when nothing is shown does a failed refresh replace the list with the network hint;
     // events already loaded stay visible.
     if (eventList.size() == 0) {
      showHintView(R.drawable.bg_nonenet, (View v) -> {
       // Tapping the hint retries, and the hint is hidden only if a refresh actually started.
       if (eventListSrl.autoRefresh()) {
        hideHintView();
       }
      });
     }
    } else {
     eventListSrl.finishLoadMore(false);
    }
    // Error reporting is delegated to the network manager after the refresh or load-more indicator
    // has been stopped.
    networkManager.handleNetworkFailure(e, throwable);
   }
  });
 }

}
