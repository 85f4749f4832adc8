/*
 * Shows one competition event to a teacher: its title, countdown, rules and introduction media,
 * and a paged list of student works. onCreate reads the event id and builds the views, then loads
 * the event detail. Any introduction images or videos are downloaded next, and only after that is
 * the header filled and page 1 of works requested. While the event is running, a tab pair switches
 * the list between a one-column ranking and a two-column newest-works grid, and only that state
 * lets more pages load. Each work item downloads its media and opens the video player, with share
 * callbacks posted as a sticky event.
 */
package com.zalbevia.teacher.activity.event;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.VerticalVideoActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.listener.VideoShareListener;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BatchDownloadRequestListener;
import com.zalbevia.teacher.network.DownloadListener;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.EventDetailResponse;
import com.zalbevia.teacher.response.EventStudentTaskListResponse;
import com.zalbevia.teacher.response.ShareInfoResponse;
import com.zalbevia.teacher.response.vo.Event;
import com.zalbevia.teacher.response.vo.StudentTask;
import com.zalbevia.teacher.response.vo.qb_question.structures.MediaItem;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.view.MediaItemsView;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

/*
* 比赛详情页
*/
public class EventCompetitionDetailActivity extends BaseActivity {

    /**
     * Intent extra key for the event id. initData reads it with a default of 0 when the extra is
     * absent.
     */
    public static final String INTENT_EVENT_ID = "INTENT_EVENT_ID";

    /**
     * Tab indexes for the running-event list. RANKING sends filterType 1 to the server and NEWEST
     * sends filterType 2.
     */
    private static final byte INDICATOR_ITEM_INDEX_RANKING = 0;
    private static final byte INDICATOR_ITEM_INDEX_NEWEST = 1;

    /**
     * Selected tab. It decides the request filter, the span count and decoration, and the
     * adapter's item type in both response handlers.
     */
    private byte currentIndicatorIndex = INDICATOR_ITEM_INDEX_RANKING;

    private long eventId;
    /**
     * Set by the detail request before any update* or list method runs. Each of those reads
     * event.status from it, so none may be called earlier.
     */
    private EventDetailResponse eventDetailResponse;

    /**
     * Page being requested. getEventRankStudentTaskList sets it before each call, and the response
     * handlers read it to tell a first load (clear the list) from a load-more (finish the footer).
     */
    private int pageNumber;
    private int pageSize;

    private View headerView;
    private TextView eventTitleTv;
    private TextView remainingDayTv;
    private TextView remainingHourTv;
    private TextView remainingMinuteTv;
    private LinearLayout eventRunningLl;
    private LinearLayout eventEndLl;
    private RelativeLayout eventStatusRl;
    private TextView eventTimeTv;
    private LinearLayout eventRuleLl;
    private TextView eventRuleTv;
    private TextView studentWorksCountTv;
    private LinearLayout viewAllLl;
    private LinearLayout viewAllContailerLl;
    private LinearLayout competitionResultLl;
    private LinearLayout competitionRunningLl;
    private LinearLayout rankingLl;
    private TextView rankingTv;
    private View rankingUnderlineView;
    private LinearLayout newestWroksLl;
    private TextView newestWorksTv;
    private View newestWorksUnderlineView;
    private MediaItemsView eventIntroduceMiv;
    private RecyclerView worklistRv;
    private TextView bottomBtn;
    private LinearLayout bottomLl;
    private SmartRefreshLayout worklistSrl;

    /**
     * Shares the studentTaskList instance, so adding to or clearing that list changes what the
     * adapter shows on its next notify.
     */
    private EventWorkListAdapter eventWorkListAdalpter;

    private List<StudentTask> studentTaskList;

    /**
     * Countdown machinery: timer ticks on its own thread, and handler posts countdownRunnable back
     * to the looper it was created on. stopTimerTask cancels both.
     */
    private Timer timer;
    private Handler handler;
    private Runnable countdownRunnable;


    /**
     * Launches this screen with the event id packed under INTENT_EVENT_ID.
     */
    public static void Start(Context context, long eventId) {
        Intent intent = new Intent(context, EventCompetitionDetailActivity.class);
        intent.putExtra(INTENT_EVENT_ID, eventId);
        context.startActivity(intent);
    }


    /**
     * The order matters: initData creates the list and adapter that initView binds, and
     * getEventDetail needs eventId from initData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_event_competition_detail);
        initData();
        initView();
        getEventDetail();
    }

    /**
     * Stops the countdown when leaving by back. onDestroy stops it again, which is harmless
     * because both calls are null-guarded.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        stopTimerTask();
    }

    @Override
    protected void onDestroy() {
        stopTimerTask();
        super.onDestroy();
    }

    /**
     * Cancels the timer and drops any countdown update already posted but not yet run, so nothing
     * writes to the text views after teardown or after a restart of the countdown.
     */
    private void stopTimerTask() {
        if (timer != null)
            timer.cancel();
        if (handler != null)
            handler.removeCallbacks(countdownRunnable);
    }

    /**
     * pageSize 15 also drives the load-more page math and the full-page test in
     * processSuccessResponse.
     */
    private void initData() {
        eventId = getIntent().getLongExtra(INTENT_EVENT_ID, 0);
        studentTaskList = new ArrayList<>();
        eventWorkListAdalpter = new EventWorkListAdapter(mActivity,R.layout.te_item_event_work, studentTaskList);

        pageNumber = 1;
        pageSize = 15;
    }

    /**
     * The share button offers two targets. The first dialog listener fetches share info with true
     * (friends) and the second with false (timeline).
     */
    private void initView() {
        setTitle(Utils.getApp().getString(R.string.te_string_id334));
        addBackBtn();

        ImageButton addbtn = getRightBtn();
        addbtn.setImageResource(R.drawable.btn_share_black);
        addbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getEventShareInfo(true);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getEventShareInfo(false);
                    }
                });
            }
        });

        // The header is inflated without a parent and later added as the adapter's header view, so
        // it scrolls with the works list. It has adapter position 0, ahead of every work item.
        headerView = LayoutInflater.from(mActivity).inflate(R.layout.te_header_event_competition_detail, null);
        eventTitleTv = (TextView) headerView.findViewById(R.id.event_title_tv);
        remainingDayTv = (TextView) headerView.findViewById(R.id.remaining_day_tv);
        remainingHourTv = (TextView) headerView.findViewById(R.id.remaining_hour_tv);
        remainingMinuteTv = (TextView) headerView.findViewById(R.id.remaining_minute_tv);
        eventRunningLl = (LinearLayout) headerView.findViewById(R.id.event_running_ll);
        eventEndLl = (LinearLayout) headerView.findViewById(R.id.event_end_ll);
        eventStatusRl = (RelativeLayout) headerView.findViewById(R.id.event_status_rl);
        eventTimeTv = (TextView) headerView.findViewById(R.id.event_time_tv);
        eventRuleLl = (LinearLayout) headerView.findViewById(R.id.event_rule_ll);
        eventRuleTv = (TextView) headerView.findViewById(R.id.event_rule_tv);
        studentWorksCountTv = (TextView) headerView.findViewById(R.id.student_works_count_tv);
        viewAllLl = (LinearLayout) headerView.findViewById(R.id.view_all_ll);
        viewAllContailerLl = (LinearLayout) headerView.findViewById(R.id.view_all_container_ll);
        competitionResultLl = (LinearLayout) headerView.findViewById(R.id.competition_result_ll);
        rankingLl = (LinearLayout) headerView.findViewById(R.id.ranking_ll);
        rankingTv = (TextView) headerView.findViewById(R.id.ranking_tv);
        rankingUnderlineView = (View) headerView.findViewById(R.id.ranking_underline_view);
        newestWroksLl = (LinearLayout) headerView.findViewById(R.id.newest_wroks_ll);
        newestWorksTv = (TextView) headerView.findViewById(R.id.newest_works_tv);
        newestWorksUnderlineView = (View) headerView.findViewById(R.id.newest_works_underline_view);
        competitionRunningLl = (LinearLayout) headerView.findViewById(R.id.competition_running_ll);
        eventIntroduceMiv = (MediaItemsView) headerView.findViewById(R.id.event_introduce_miv);
        worklistRv = (RecyclerView) findViewById(R.id.worklist_rv);
        worklistSrl = (SmartRefreshLayout) findViewById(R.id.worklist_srl);
        bottomBtn = (TextView) findViewById(R.id.bottom_btn);
        bottomLl = (LinearLayout)findViewById(R.id.bottom_ll);

        SmartRefreshLayoutUtils.initSRLDefaultHeader(worklistSrl, mActivity);

        // Expands an introduction that updateEventRuleView collapsed because works exist: the
        // "view all" container hides and the media view shows.
        viewAllLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewAllContailerLl.setVisibility(View.GONE);
                eventIntroduceMiv.setVisibility(View.VISIBLE);
            }
        });
        // Pull-to-refresh stays off. Load-more starts off and is turned on only by
        // processSuccessResponse after a full page of a running event.
        worklistSrl.setEnableRefresh(false);
        worklistSrl.setEnableLoadMore(false);
        worklistSrl.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Next page is derived from how many works are loaded. For example, 30 works at
                // pageSize 15 gives 30/15+1 = 3. A short last page never reaches here, because
                // load-more is then disabled.
                getEventRankStudentTaskList((studentTaskList.size() / pageSize) + 1);
            }
        });

        // Starts with 2 columns, but the response handlers reset the span count on every response
        // (1 for ranking, 2 for newest).
        worklistRv.setLayoutManager(new GridLayoutManager(mActivity, 2));
        eventWorkListAdalpter.bindToRecyclerView(worklistRv);
        eventWorkListAdalpter.addHeaderView(headerView);

    }

    /**
     * Fills the header from eventDetailResponse. It is called once the introduction media are
     * ready, so the media view can use the files just downloaded.
     */
    private void updateView() {
        updateEventInfoView();
        updateEventRuleView();
        updateEventCountDownView();
        updateBottomView();
        updateEventWorkListView();
    }

    /**
     * Tabs appear only for a running event. Any other status shows the result section instead, and
     * the tab listeners are never attached.
     */
    private void updateEventWorkListView() {
        if (eventDetailResponse.event.status == Event.STATUS_RUNNING) {
            competitionResultLl.setVisibility(View.GONE);
            competitionRunningLl.setVisibility(View.VISIBLE);
            updateIndicatorView();
            rankingLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the active tab does nothing. Switching tabs restyles the indicator,
                    // shows a transparent loader and reloads from page 1, which clears the old
                    // list when the response arrives.
                    if (currentIndicatorIndex == INDICATOR_ITEM_INDEX_RANKING) {
                        return;
                    }
                    currentIndicatorIndex = INDICATOR_ITEM_INDEX_RANKING;
                    updateIndicatorView();
                    showLoading("", STYLE_TRANSPARENT);
                    getEventRankStudentTaskList(1);
                }
            });
            newestWroksLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentIndicatorIndex == INDICATOR_ITEM_INDEX_NEWEST) {
                        return;
                    }
                    currentIndicatorIndex = INDICATOR_ITEM_INDEX_NEWEST;
                    updateIndicatorView();
                    showLoading("", STYLE_TRANSPARENT);
                    getEventRankStudentTaskList(1);
                }
            });
        } else {
            competitionResultLl.setVisibility(View.VISIBLE);
            competitionRunningLl.setVisibility(View.GONE);
        }
    }

    /**
     * The active tab gets its underline and the te_blue_c text colour; the other tab is greyed
     * with te_black_d.
     */
    private void updateIndicatorView() {
        if (currentIndicatorIndex == INDICATOR_ITEM_INDEX_RANKING) {
            rankingUnderlineView.setVisibility(View.VISIBLE);
            newestWorksUnderlineView.setVisibility(View.GONE);
            rankingTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_blue_c));
            newestWorksTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_black_d));
        } else {
            rankingUnderlineView.setVisibility(View.GONE);
            newestWorksUnderlineView.setVisibility(View.VISIBLE);
            rankingTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_black_d));
            newestWorksTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_blue_c));
        }
    }

    /**
     * The bottom bar is visible only for a finished event, and its button opens the full ranking
     * screen for this eventId.
     */
    private void updateBottomView() {
        if(eventDetailResponse.event.status == Event.STATUS_FINISHED){
            bottomLl.setVisibility(View.VISIBLE);
        }else{
            bottomLl.setVisibility(View.GONE);
        }
        bottomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventRankingActivity.start(mActivity, eventId);
            }
        });
    }

    private void updateEventInfoView() {
        Event event = eventDetailResponse.event;
        eventTitleTv.setText(event.title);
    }

    /**
     * Any earlier timer is stopped first, so calling updateView again cannot leave two countdowns
     * running.
     */
    private void updateEventCountDownView() {
        stopTimerTask();
        if (eventDetailResponse.event.status == Event.STATUS_RUNNING) {
            eventRunningLl.setVisibility(View.VISIBLE);
            eventEndLl.setVisibility(View.GONE);
            countdownRunnable = new Runnable() {
                public void run() {
                    // Splits the remaining milliseconds into days, hours and minutes. For example,
                    // 90,061,000 ms gives day 1, hour 1, minute 1, shown as "01", "01", "01".
                    // Values of 10 or more get no leading zero, and seconds are dropped.
                    long restTimeMs = eventDetailResponse.event.endTime - System.currentTimeMillis();
                    int day = (int) (restTimeMs / (1000 * 24 * 60 * 60));
                    int hour = (int) (restTimeMs % (1000 * 24 * 60 * 60) / (1000 * 60 * 60));
                    int minute = (int) (restTimeMs % (1000 * 60 * 60) / (1000 * 60));

                    remainingDayTv.setText((day >= 10 ? new StringBuilder("") : new StringBuilder("0")).append(day).toString());
                    remainingHourTv.setText((hour >= 10 ? new StringBuilder("") : new StringBuilder("0")).append(hour).toString());
                    remainingMinuteTv.setText((minute >= 10 ? new StringBuilder("") : new StringBuilder("0")).append(minute).toString());
                }
            };
            // Handler() binds to the looper of the calling thread. The TimerTask runs on the
            // Timer's own thread, so it only posts the runnable and never touches views itself.
            handler = new Handler();
            timer = new Timer();
            // Fires at once and then every 60,000 ms, which is fine enough because only minutes
            // are displayed.
            timer.schedule(new TimerTask() {
                public void run() {
                    handler.post(countdownRunnable);
                }
            }, 0, 1000 * 60);
        } else {
            eventRunningLl.setVisibility(View.GONE);
            eventEndLl.setVisibility(View.VISIBLE);
        }
    }

    private void updateEventRuleView() {
        // Builds the "start-end" date range. The end date goes through getEndTimeStr, so an end
        // exactly at midnight shows the previous day.
        String publishDate = CommonUtils.GetDateDotString(eventDetailResponse.event.startTime);
        String endDate = getEndTimeStr(eventDetailResponse.event.endTime);
        eventTimeTv.setText(publishDate + "-" + endDate);
        eventRuleTv.setText(eventDetailResponse.event.ruleTypeStr);
        // taskFinishCount is formatted into te_string_id335. This reads
        // formConfig.formCompetitionConfig without null checks.
        int taskFinishCount = eventDetailResponse.event.formConfig.formCompetitionConfig.taskFinishCount;
        studentWorksCountTv.setText(String.format(Utils.getApp().getString(R.string.te_string_id335), taskFinishCount));
        if (eventDetailResponse.event.introductionV2 != null) {
            eventIntroduceMiv.init(eventDetailResponse.event.introductionV2.mediaItemList, eventDetailResponse.event.title);
        }
        // When students have finished works, the introduction is collapsed behind the "view all"
        // container. Otherwise it is shown at once.
        if (eventDetailResponse.event.studentTaskFinishedCount > 0) {
            viewAllContailerLl.setVisibility(View.VISIBLE);
            eventIntroduceMiv.setVisibility(View.GONE);
        }else{
            viewAllContailerLl.setVisibility(View.GONE);
            eventIntroduceMiv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The loader shown here stays up until downloadMediaFiles hides it, or until the page-1
     * response handler does when there is nothing to download. A failure shows a no-network hint
     * whose tap retries this whole request.
     */
    public void getEventDetail() {
        showLoading(null);
        networkManager.getEventDetail(eventId, new RequestListener<EventDetailResponse>() {
            @Override
            public void onSuccess(EventDetailResponse eventDetailResponse) {
                // Stores the response before the downloads start, because downloadMediaFiles and
                // every later update read this field.
                EventCompetitionDetailActivity.this.eventDetailResponse = eventDetailResponse;
                downloadMediaFiles();
            }

            @Override
            public void onFailure(BaseException exception, Throwable error) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, error);
                showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideHintView();
                        getEventDetail();
                    }
                });
            }
        });
    }

    /**
     * Collects one URL per introduction item that has a non-empty URL of its type: images give
     * imgUrl and videos give videoUrl. Other types are skipped.
     */
    private void downloadMediaFiles(){
        ArrayList<String> mediaList = new ArrayList<>();
        if (eventDetailResponse.event.introductionV2 != null && !DataUtils
                .isListEmpty(eventDetailResponse.event.introductionV2.mediaItemList)) {
            List<MediaItem> mediaItemList = eventDetailResponse.event.introductionV2.mediaItemList;
            for (int i = 0; i < mediaItemList.size(); i++) {
                MediaItem mediaItem = mediaItemList.get(i);
                byte mediaType = mediaItem.getType();
                // 3: 图片, 5: 视频
                if (mediaType == 3 && StringUtils.isNotEmpty(mediaItem.getImgUrl())) {
                    mediaList.add(mediaItem.getImgUrl());
                } else if (mediaType == 5 && StringUtils.isNotEmpty(mediaItem.getVideoUrl())) {
                    mediaList.add(mediaItem.getVideoUrl());
                }
            }
        }
        // With files to fetch, the spinner is swapped for a progress view that starts at 0 and is
        // updated from onProgress.
        if(mediaList.size() > 0){
            hideLoading();
            showProgressView(Utils.getApp().getString(R.string.te_string_id337));
            updateProgressView(0.0f);
            networkManager.downloadFilesAsync(mediaList,false,new BatchDownloadRequestListener() {
                @Override
                public void onFinish(boolean isAllSuccess,List<BaseException> exceptions) {
                    hideProgressView();
                    // The header is filled and the list requested only if every file downloaded.
                    // Any failure shows a hint that retries just the downloads, since the detail
                    // is already stored.
                    if(isAllSuccess){
                        updateView();
                        showLoading(null);
                        getEventRankStudentTaskList(1);
                    }else{
                        showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideHintView();
                                downloadMediaFiles();
                            }
                        });
                    }
                }

                @Override
                public void onProgress(float progress) {
                    updateProgressView(progress);
                }
            });
        }else{
            // Nothing to download, so the page-1 request reuses the loader still shown by
            // getEventDetail, and processSuccessResponse or processFailureResponse hides it.
            updateView();
            getEventRankStudentTaskList(1);
        }
    }

    /**
     * Handles a works page. Page 1 replaces the list and hides the loader; later pages append and
     * close the load-more footer.
     */
    private void processSuccessResponse(EventStudentTaskListResponse eventStudentTaskListResponse) {
        if (pageNumber == 1) {
            studentTaskList.clear();
            hideLoading();
        }else{
            worklistSrl.finishLoadMore(true);
        }
        if (!DataUtils.isListEmpty(eventStudentTaskListResponse.studentTaskList)) {
            studentTaskList.addAll(eventStudentTaskListResponse.studentTaskList);
        }
        // More pages are offered only when this page came back full and the event is running. For
        // example, 15 works at pageSize 15 enables load-more, and 9 disables it.
        if (eventStudentTaskListResponse.studentTaskList != null &&
                eventStudentTaskListResponse.studentTaskList.size() == pageSize &&
                eventDetailResponse.event.status == Event.STATUS_RUNNING) {
            worklistSrl.setEnableLoadMore(true);
        }else{
            worklistSrl.setEnableLoadMore(false);
        }
        // The grid decoration is removed before it may be added again, so repeated responses never
        // stack spacing. Ranking mode ends with no decoration.
        if(worklistRv.getItemDecorationCount() > 0){
            worklistRv.removeItemDecorationAt(0);
        }
        if (eventDetailResponse.event.status == Event.STATUS_RUNNING &&
                currentIndicatorIndex == INDICATOR_ITEM_INDEX_NEWEST) {
            ((GridLayoutManager) worklistRv.getLayoutManager()).setSpanCount(2);
            // Arguments: 2 columns, a 10dp inner gap split between neighbours, 14dp outer margins,
            // and 1 header (the headerView) excluded from spacing.
            worklistRv.addItemDecoration(new GridDecoration(2,10,14,1,0));
            // updateType calls notifyDataSetChanged, which also shows the tasks just added to the
            // shared list.
            eventWorkListAdalpter.updateType(EventWorkListAdapter.TYPE_NEWEST);
        }else{
            ((GridLayoutManager) worklistRv.getLayoutManager()).setSpanCount(1);
            eventWorkListAdalpter.updateType(EventWorkListAdapter.TYPE_RANK);
        }
        // The empty view lives in the header and is shown only when no works are loaded. Tapping
        // it reloads page 1 behind a transparent loader.
        final View emptyView = headerView.findViewById(R.id.empty_view);
        if(studentTaskList.size() == 0){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyView.setVisibility(View.GONE);
                showLoading("", STYLE_TRANSPARENT);
                getEventRankStudentTaskList(1);
            }
        });
    }

    /**
     * Mirrors processSuccessResponse for a failed request. Page 1 clears the list, while a failed
     * load-more closes the footer as failed and keeps the works already loaded.
     */
    private void processFailureResponse() {
        if (pageNumber == 1) {
            studentTaskList.clear();
            hideLoading();
        }else{
            worklistSrl.finishLoadMore(false);
        }
        if(worklistRv.getItemDecorationCount() > 0){
            worklistRv.removeItemDecorationAt(0);
        }
        if (eventDetailResponse.event.status == Event.STATUS_RUNNING &&
                currentIndicatorIndex == INDICATOR_ITEM_INDEX_NEWEST) {
            ((GridLayoutManager) worklistRv.getLayoutManager()).setSpanCount(2);
            worklistRv.addItemDecoration(new GridDecoration(2,10,14,1,0));
            eventWorkListAdalpter.updateType(EventWorkListAdapter.TYPE_NEWEST);
        }else{
            ((GridLayoutManager) worklistRv.getLayoutManager()).setSpanCount(1);
            eventWorkListAdalpter.updateType(EventWorkListAdapter.TYPE_RANK);
        }
        // The no-network view in the header is shown only when the list is empty. Tapping it
        // retries page 1.
        final View noNetView = headerView.findViewById(R.id.nonet_view);
        noNetView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.te_white));
        if(studentTaskList.size() == 0){
            noNetView.setVisibility(View.VISIBLE);
        }else{
            noNetView.setVisibility(View.GONE);
        }
        noNetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noNetView.setVisibility(View.GONE);
                showLoading("", STYLE_TRANSPARENT);
                getEventRankStudentTaskList(1);
            }
        });
    }

    /**
     * Stores pageNo first, because the response handlers branch on pageNumber. A finished event is
     * flagged to the server through isEnded.
     */
    private void getEventRankStudentTaskList(final int pageNo) {
        this.pageNumber = pageNo;
        boolean isEnded = eventDetailResponse.event.status == Event.STATUS_FINISHED;
        // 1: 按排名, 2: 最新作品
        byte filterType = 1;
        if (currentIndicatorIndex != INDICATOR_ITEM_INDEX_RANKING) {
            filterType = 2;
        }
        networkManager.getEventRankStudentTaskList(eventId, filterType, pageSize, pageNumber, isEnded, new RequestListener<EventStudentTaskListResponse>() {
            @Override
            public void onSuccess(EventStudentTaskListResponse eventStudentTaskListResponse) {
                processSuccessResponse(eventStudentTaskListResponse);
            }

            @Override
            public void onFailure(BaseException exception, Throwable error) {
                networkManager.handleNetworkFailure(exception, error);
                processFailureResponse();
            }
        });
    }

    /**
     * Fetches share data for this event, then routes it to the friends or timeline share depending
     * on which dialog button was tapped.
     */
    private void getEventShareInfo(final boolean isShareWxFriend) {
        showLoading("", STYLE_TRANSPARENT);
        networkManager.getEventShareInfo(eventId, new RequestListener<ShareInfoResponse>() {
            @Override
            public void onSuccess(ShareInfoResponse shareInfoResponse) {
                hideLoading();
                if (isShareWxFriend) {
                    shareToWxFriends(shareInfoResponse);
                } else {
                    shareToWxTimeline(shareInfoResponse);
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable error) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, error);
            }
        });
    }

    /**
     * An end time at exactly 00:00:00.000 marks the end of the previous day, so one day is
     * subtracted before formatting. An end at midnight starting day N shows day N-1, while an end
     * at 23:59 on day N shows day N.
     */
    private String getEndTimeStr(long endTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(endTime);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int millisecond = calendar.get(Calendar.MILLISECOND);
        if (hour == 0 && minute == 0 && second == 0 && millisecond == 0) {
            calendar.add(Calendar.DAY_OF_YEAR, -1);
        }
        return CommonUtils.GetDateDotString(calendar.getTimeInMillis());
    }

    // 网格列表的水平边距,跳过头部和脚部
    public class GridDecoration extends RecyclerView.ItemDecoration {
        /**
         * cols sets how items are split into columns. The two spacings are stored in pixels,
         * converted from dp in the constructor.
         */
        int cols;
        int horizintalInnerSp;
        int horizintalOuterSp;

        /**
         * Positions below headerCount, and the last footerCount positions, get no offsets at all.
         */
        int headerCount;
        int footerCount;

        /**
         * Shortcut for a grid with no header or footer positions.
         */
        public GridDecoration(int cols, int horizintalInnerSpCut, int horizintalOuterSp) {
            this(cols, horizintalInnerSpCut, horizintalOuterSp, 0, 0);
        }

        public GridDecoration(int cols, int horizintalInnerSpCut, int horizintalOuterSp, int headerCount, int footerCount) {
            this.cols = cols;
            this.horizintalInnerSp = ConvertUtils.dp2px(horizintalInnerSpCut);
            this.horizintalOuterSp = ConvertUtils.dp2px(horizintalOuterSp);
            this.headerCount = headerCount;
            this.footerCount = footerCount;
        }

        /**
         * Only horizontal offsets are set. For example, with 2 columns, inner 10dp, outer 14dp and
         * 1 header: position 1 becomes index 0 and gets left 14dp, right 5dp, and position 2
         * becomes index 1 and gets left 5dp, right 14dp. A single column gets no offsets.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int currentIndex = parent.getChildAdapterPosition(view);

            if (currentIndex >= parent.getAdapter().getItemCount() - footerCount) {
                // 脚部
                return;
            }

            if (currentIndex >= headerCount) {
                // 主体部分
                currentIndex = currentIndex - headerCount;

                if (cols > 1) {
                    if (currentIndex % cols == 0) {
                        // 竖向第一列
                        outRect.right = horizintalInnerSp / 2;
                        outRect.left = horizintalOuterSp;
                    } else if ((currentIndex + 1) % cols == 0) {
                        // 竖向最后一列
                        outRect.left = horizintalInnerSp / 2;
                        outRect.right = horizintalOuterSp;
                    } else {
                        outRect.right = horizintalInnerSp / 2;
                        outRect.left = horizintalInnerSp / 2;
                    }
                }
            }
        }
    }

    /**
     * Base adapter for work items. A tap reads the StudentTask stored as the item view's tag and
     * downloads its media. Only the three-argument constructor sets activity and the click
     * listener, which downloadMediaFile and click handling need.
     */
    public static abstract class EventWorksAdapter extends BaseQuickAdapter<StudentTask, BaseViewHolder> {
        protected View.OnClickListener onClickListener;
        protected  BaseActivity activity;

        public EventWorksAdapter(int layoutResId, @Nullable List<StudentTask> data) {
            super(layoutResId, data);
        }

        public EventWorksAdapter(BaseActivity activity,int layoutResId, @Nullable List<StudentTask> data) {
            this(layoutResId,data);
            this.activity = activity;
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final StudentTask studentTask = (StudentTask) v.getTag();
                    downloadMediaFile(studentTask);
                }
            };
        }

        /**
         * Downloads the work's mediaUrl to the save path HomeworkManager gives, showing progress
         * on the hosting activity. On success it hides the progress view, posts the share handler
         * and opens the vertical video player with the local file.
         */
        public void downloadMediaFile(final StudentTask studentTask) {
            final String localPath = HomeworkManager.GetInstance().getDownloadSavePath(studentTask.mediaUrl);

            activity.showProgressView(Utils.getApp().getString(R.string.te_string_id338));
            activity.updateProgressView(0);
            activity.getNetworkManager().downloadFile(studentTask.mediaUrl, localPath, false, new DownloadListener() {
                @Override
                public void onSuccess(File file) {
                    activity.hideProgressView();
                    // The share callback is posted as a sticky event before the player starts. Its
                    // boolean picks a friends or a timeline share of this studentHwId through the
                    // activity.
                    EventConsts.VideoNeedShare videoShare = new EventConsts.VideoNeedShare();
                    videoShare.Listener = new VideoShareListener() {
                        @Override
                        public void onClick(boolean share_to_wx_friend) {
                            if (share_to_wx_friend) {
                                activity.shareHwToWxFriends(studentTask.studentHwId);
                            } else {
                                activity.shareHwToWxTimeline(studentTask.studentHwId);
                            }
                        }
                    };
                    EventManager.GetInstance().postSticky(videoShare);

                    VerticalVideoActivity.Start(activity, localPath, studentTask.student.name + Utils.getApp().getString(R.string.te_string_id339), true);
                }

                @Override
                public void onFailure(BaseException exception, Throwable error) {
                    activity.hideProgressView();
                    activity.getNetworkManager().handleNetworkFailure(exception, error);
                }

                @Override
                public void onProgress(float progress) {
                    activity.updateProgressView(progress);
                }
            });
        }
    }

    /**
     * Renders one layout in two modes. Both the ranking row and the newest card are in each item
     * view, and type decides which one is visible.
     */
    public static class EventWorkListAdapter extends EventWorksAdapter {
        public static final byte TYPE_RANK = 0;
        public static final byte TYPE_NEWEST = 1;

        private byte type = TYPE_RANK;

        public EventWorkListAdapter(int layoutResId, @Nullable List<StudentTask> data) {
            super(layoutResId, data);
        }

        public EventWorkListAdapter(BaseActivity activity,int layoutResId, @Nullable List<StudentTask> data) {
            super(activity,layoutResId,data);
        }

        /**
         * The rank is the adapter position minus the header count, so the first work after the
         * header is rank index 0.
         */
        @Override
        protected void convert(BaseViewHolder helper, StudentTask item) {

            View rankingItemView = helper.getView(R.id.item_event_ranking);
            View newestItemView = helper.getView(R.id.item_event_newest);

            if (type == TYPE_RANK) {
                rankingItemView.setVisibility(View.VISIBLE);
                newestItemView.setVisibility(View.GONE);
                updateRankItem(rankingItemView, item, helper.getAdapterPosition() - getHeaderLayoutCount());
            } else {
                rankingItemView.setVisibility(View.GONE);
                newestItemView.setVisibility(View.VISIBLE);
                updateNewestItem(newestItemView, item);
            }
        }

        /**
         * Redraws every row so all rows switch mode together.
         */
        public void updateType(byte type) {
            this.type = type;
            notifyDataSetChanged();
        }

        /**
         * Ranks 0 to 2 show badge drawables with no text. Later ranks show a one-based number, so
         * index 3 shows "4". The divider is hidden on the index equal to item count minus header
         * count minus 1.
         */
        public void updateRankItem(View rankingItemView, StudentTask item, int position) {
            TextView rankingTv = (TextView) rankingItemView.findViewById(R.id.item_ranking_num_tv);
            if (position == 0) {
                rankingTv.setBackgroundResource(R.drawable.icon_shp);
                rankingTv.setText("");
            } else if (position == 1) {
                rankingTv.setBackgroundResource(R.drawable.icon_shp_1);
                rankingTv.setText("");
            } else if (position == 2) {
                rankingTv.setBackgroundResource(R.drawable.icon_shp_2);
                rankingTv.setText("");
            } else {
                rankingTv.setBackgroundResource(R.color.te_white);
                rankingTv.setText(position + 1 + "");
            }
            TextView nameTv = (TextView) rankingItemView.findViewById(R.id.item_student_name_tv);
            TextView voteTv = (TextView) rankingItemView.findViewById(R.id.item_praise_tv);
            nameTv.setText(item.student.name);
            voteTv.setText(item.likeCount + "");
            RoundedImageView portraitImg = (RoundedImageView) rankingItemView.findViewById(R.id.item_student_portrait_riv);
            ImageView videoImg = (ImageView) rankingItemView.findViewById(R.id.item_works_videoimg_iv);
            ImageManager.GetInstance().displayStudentPortrait(item.student.portraitUrl, portraitImg);
            ImageManager.GetInstance().displayBookCoverLandscapeImage(item.coverUrl, videoImg);
            View dividerV = rankingItemView.findViewById(R.id.item_divider_view);
            if (position == getItemCount() - getHeaderLayoutCount() - 1) {
                dividerV.setVisibility(View.GONE);
            } else {
                dividerV.setVisibility(View.VISIBLE);
            }
            rankingItemView.setTag(item);
            rankingItemView.setOnClickListener(onClickListener);
        }

        /**
         * Fills the newest-works card. It has no rank or divider, only name, like count, cover and
         * portrait.
         */
        public void updateNewestItem(View newestItemView, StudentTask item) {
            TextView nameTv = (TextView) newestItemView.findViewById(R.id.item_student_name_tv);
            TextView voteTv = (TextView) newestItemView.findViewById(R.id.item_praise_tv);
            nameTv.setText(item.student.name);
            voteTv.setText(item.likeCount + "");
            ImageView videoImg = (ImageView) newestItemView.findViewById(R.id.item_works_videoimg_iv);
            ImageManager.GetInstance().displayBookCoverLandscapeImage(item.coverUrl, videoImg);
            RoundedImageView portraitImg = (RoundedImageView) newestItemView.findViewById(R.id.item_student_portrait_riv);
            ImageManager.GetInstance().displayStudentPortrait(item.student.portraitUrl, portraitImg);
            newestItemView.setTag(item);
            newestItemView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Ranking list without a header. The raw adapter position is the rank, so position 0 gets the
     * first badge and position 3 shows "4".
     */
    public static class EventRankingAdapter extends EventWorksAdapter {
        public EventRankingAdapter(int layoutResId, @Nullable List<StudentTask> data) {
            super(layoutResId, data);
        }

        public EventRankingAdapter(BaseActivity activity,int layoutResId, @Nullable List<StudentTask> data) {
            super(activity,layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, StudentTask item) {
            if (helper.getAdapterPosition() == 0) {
                helper.setBackgroundRes(R.id.item_ranking_num_tv, R.drawable.icon_shp);
                helper.setText(R.id.item_ranking_num_tv, "");
            } else if (helper.getAdapterPosition() == 1) {
                helper.setBackgroundRes(R.id.item_ranking_num_tv, R.drawable.icon_shp_1);
                helper.setText(R.id.item_ranking_num_tv, "");
            } else if (helper.getAdapterPosition() == 2) {
                helper.setBackgroundRes(R.id.item_ranking_num_tv, R.drawable.icon_shp_2);
                helper.setText(R.id.item_ranking_num_tv, "");
            } else {
                helper.setBackgroundRes(R.id.item_ranking_num_tv, R.color.te_white);
                helper.setText(R.id.item_ranking_num_tv, helper.getAdapterPosition() + 1 + "");
            }
            helper.setText(R.id.item_student_name_tv, item.student.name);
            helper.setText(R.id.item_praise_tv, item.likeCount + "");
            RoundedImageView portraitImg = (RoundedImageView) helper.getView(R.id.item_student_portrait_riv);
            ImageView videoImg = (ImageView) helper.getView(R.id.item_works_videoimg_iv);
            ImageManager.GetInstance().displayStudentPortrait(item.student.portraitUrl, portraitImg);
            ImageManager.GetInstance().displayBookCoverLandscapeImage(item.coverUrl, videoImg);
            if (helper.getAdapterPosition() != getItemCount() - 1) {
                helper.setGone(R.id.item_divider_view, true);
            } else {
                helper.setGone(R.id.item_divider_view, false);
            }
            helper.itemView.setTag(item);
            helper.itemView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Newest-works card that loads the cover through displayLocalImage with activity. It therefore
     * needs the three-argument constructor.
     */
    public static class EventNewestWorksAdapter extends EventWorksAdapter {
        public EventNewestWorksAdapter(int layoutResId, @Nullable List<StudentTask> data) {
            super(layoutResId, data);
        }

        public EventNewestWorksAdapter(BaseActivity activity,int layoutResId, @Nullable List<StudentTask> data) {
            super(activity,layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, StudentTask item) {
            helper.setText(R.id.item_student_name_tv, item.student.name);
            helper.setText(R.id.item_praise_tv, item.likeCount + "");
            ImageView videoImg = (ImageView) helper.getView(R.id.item_works_videoimg_iv);
            ImageManager.GetInstance().displayLocalImage(activity,item.coverUrl, videoImg);
            helper.itemView.setTag(item);
            helper.itemView.setOnClickListener(onClickListener);
        }
    }
}
