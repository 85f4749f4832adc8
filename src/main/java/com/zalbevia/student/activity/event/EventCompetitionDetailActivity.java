/*
 * Shows the detail screen of one competition-style event for a student, then pre-downloads the
 * image and video items of its introduction. It fills a header (title, my-works count, countdown,
 * rules, introduction) and a paged list of submitted works below it. Control runs getEventDetail →
 * downloadMediaFiles → updateView plus getEventRankStudentTaskList. The list callbacks rebuild the
 * shared studentTaskList that the work list adapter shows. Event status drives most branches:
 * status 4 gets a live countdown and a ranking/newest tab switch, while status 5 sends the bottom
 * button to the ranking screen. Nested adapters render works as ranked rows or grid cards and open
 * a downloaded work video for playback and sharing.
 */
package com.zalbevia.student.activity.event;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.VerticalVideoActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.fragment.TabCourseFragment;
import com.zalbevia.student.listener.VideoShareListener;
import com.zalbevia.student.manager.EventHomeShowManager;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.manager.StudentManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.network.BatchDownloadRequestListener;
import com.zalbevia.student.network.DownloadListener;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.EventDetailResponse;
import com.zalbevia.student.response.EventStudentTaskListResponse;
import com.zalbevia.student.response.ShareInfoResponse;
import com.zalbevia.student.response.vo.Event;
import com.zalbevia.student.response.vo.EventTaskDetailResponse;
import com.zalbevia.student.response.vo.Introduction;
import com.zalbevia.student.response.vo.OrganizationStudent;
import com.zalbevia.student.response.vo.Step;
import com.zalbevia.student.response.vo.Student;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.response.vo.StudentTask;
import com.zalbevia.student.response.vo.Task;
import com.zalbevia.student.response.vo.qb_question.structures.MediaItem;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.student.utils.ShareUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.MediaItemsView;
import com.zalbevia.student.view.recyclerview.GridDecoration;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

/**
 * Keeps the whole screen's state in fields. eventDetailResponse is null until the first detail
 * request succeeds, and the update and click handlers read it without a null check, so they must
 * only run after that point.
 */
public class EventCompetitionDetailActivity extends BaseActivity {

    /**
     * Intent extra key holding the event id as a long; initData reads it once.
     */
    public final static String INTENT_EVENT_ID = "INTENT_EVENT_ID";

    private LinearLayout viewAllContailerLl;
    private TextView eventTitleTv, myWorksTv, remainingDayTv, remainingHourTv, remainingMinuteTv, eventTimeTv, eventRuleTv, studentWorksCountTv, rankingTv, newestWorksTv;
    private LinearLayout eventRunningLl, eventEndLl, eventRuleLl, viewAllLl, competitionResultLl, rankingLl, newestWroksLl, competitionRunningLl;
    private RelativeLayout eventStatusRl;
    private RecyclerView worklistRv;
    private SmartRefreshLayout worklistSrl;
    /**
     * Latest event detail. It is replaced on each successful fetch and patched locally by
     * joinEvent.
     */
    private EventDetailResponse eventDetailResponse;
    private long eventId;
    private TextView submitWorkCountTv, bottomBtn;
    private MediaItemsView eventIntroduceMiv;
    /**
     * The same list object handed to the work list adapter, so it is cleared and refilled in place
     * rather than reassigned.
     */
    private List<StudentTask> studentTaskList;
    private EventWorkListAdapter eventWorkListAdalpter;
    /**
     * Page last requested. It is set at the start of each list request and read in the response
     * handlers to tell a first page from a load-more.
     */
    private int pageNumber;
    private int pageSize;
    private View rankingUnderlineView, newestWorksUnderlineView, headerView;
    /**
     * 0 selects the ranking tab and 1 the newest works tab; these map to request type 1 or 2 when
     * the list is fetched.
     */
    private int currentIndicatorIndex = 0;
    /**
     * The handler, countdownRunnable and timer together drive the countdown; stopTimerTask tears
     * them down.
     */
    private Handler handler;
    private Runnable countdownRunnable;
    private Timer timer;
    /**
     * Set by the event bus subscriber and consumed in onResume, so a reload waits until the screen
     * is visible again.
     */
    private boolean isNeedRefresh;

    /**
     * Opens the screen for event id eid.
     */
    public static void Start(Context context, long eid) {
        Intent intent = new Intent(context, EventCompetitionDetailActivity.class);
        intent.putExtra(INTENT_EVENT_ID, eid);
        context.startActivity(intent);
    }

    /**
     * Carries no event id extra, unlike Start, so a newly created instance would read the default
     * 0 in initData. onNewIntent does not rerun initData and keeps the id already held.
     */
    public static void StartClearTop(Context context) {
        Intent intent = new Intent(context, EventCompetitionDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Only raises a flag instead of reloading at once; onResume does the reload.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.EventUpdateEvent event) {
        isNeedRefresh = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_competition_detail);
        // initData must run before initView, because initView binds the adapter that initData
        // creates; the detail fetch comes last, once every view exists.
        initData();
        initView();
        getEventDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the flag before fetching, so one update event causes one reload.
        if (isNeedRefresh) {
            isNeedRefresh = false;
            getEventDetail();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads the detail, then opens my works with whatever detail is already held.
        // startMyWorksDisplayActivity returns when none has loaded yet.
        getEventDetail();
        startMyWorksDisplayActivity();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops the countdown as the screen goes back; onDestroy does the same, and repeating the
        // stop is harmless.
        stopTimerTask();
    }

    @Override
    protected void onDestroy() {
        stopTimerTask();
        super.onDestroy();
    }

    /**
     * Cancels the periodic timer and drops any countdown run already posted to the handler. The
     * null checks cover the case where no countdown ever started, such as an event that was never
     * in status 4.
     */
    private void stopTimerTask() {
        if (timer != null) timer.cancel();
        if (handler != null) handler.removeCallbacks(countdownRunnable);
    }

    private void initData() {
        // Falls back to 0 when the extra is missing.
        eventId = getIntent().getLongExtra(INTENT_EVENT_ID, 0L);
        studentTaskList = new ArrayList<>();
        // The adapter starts in rank mode and shares studentTaskList.
        eventWorkListAdalpter = new EventWorkListAdapter(mActivity, R.layout.item_event_work, studentTaskList);
        pageNumber = 1;
        // The page size also decides whether more pages are assumed: only a page of exactly 15
        // rows enables load-more.
        pageSize = 15;
    }


    private void initView() {
        setTitle(Utils.getApp().getString(R.string.st_string_id349));
        addBackBtn();
        ImageButton rightBtn = getRightBtn();
        rightBtn.setImageResource(R.drawable.btn_more);
        // The title bar's right button opens the more-options popup.
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEventMorePopupWindow();
            }
        });

        // The header is inflated without a parent because the adapter attaches it as the list's
        // header row. Views inside it are found through headerView, while the list, refresh layout
        // and bottom bar live in the activity layout.
        headerView = LayoutInflater.from(mActivity).inflate(R.layout.header_event_competition_detail, null);
        eventTitleTv = headerView.findViewById(R.id.event_title_tv);
        myWorksTv = headerView.findViewById(R.id.my_works_tv);
        remainingDayTv = headerView.findViewById(R.id.remaining_day_tv);
        remainingHourTv = headerView.findViewById(R.id.remaining_hour_tv);
        remainingMinuteTv = headerView.findViewById(R.id.remaining_minute_tv);
        eventRunningLl = headerView.findViewById(R.id.event_running_ll);
        eventEndLl = headerView.findViewById(R.id.event_end_ll);
        eventStatusRl = headerView.findViewById(R.id.event_status_rl);
        eventTimeTv = headerView.findViewById(R.id.event_time_tv);
        eventRuleLl = headerView.findViewById(R.id.event_rule_ll);
        eventRuleTv = headerView.findViewById(R.id.event_rule_tv);
        studentWorksCountTv = headerView.findViewById(R.id.student_works_count_tv);
        viewAllLl = headerView.findViewById(R.id.view_all_ll);
        viewAllContailerLl = headerView.findViewById(R.id.view_all_container_ll);
        competitionResultLl = headerView.findViewById(R.id.competition_result_ll);
        rankingLl = headerView.findViewById(R.id.ranking_ll);
        rankingTv = headerView.findViewById(R.id.ranking_tv);
        rankingUnderlineView = headerView.findViewById(R.id.ranking_underline_view);
        newestWroksLl = headerView.findViewById(R.id.newest_wroks_ll);
        newestWorksTv = headerView.findViewById(R.id.newest_works_tv);
        newestWorksUnderlineView = headerView.findViewById(R.id.newest_works_underline_view);
        competitionRunningLl = headerView.findViewById(R.id.competition_running_ll);
        eventIntroduceMiv = headerView.findViewById(R.id.event_introduce_miv);
        worklistRv = findViewById(R.id.worklist_rv);
        worklistSrl = findViewById(R.id.worklist_srl);
        submitWorkCountTv = findViewById(R.id.submit_work_count_tv);
        bottomBtn = findViewById(R.id.bottom_btn);

        SmartRefreshLayoutUtils.initSRLDefaultHeader(worklistSrl, mActivity);

        viewAllLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands the introduction by hiding the collapsed "view all" container and
                // showing the media view.
                viewAllContailerLl.setVisibility(View.GONE);
                eventIntroduceMiv.setVisibility(View.VISIBLE);
            }
        });
        myWorksTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks my works unless the event is status 5, joining is forced, or the student
                // has joined. Because it reads eventDetailResponse directly, a tap is only valid
                // after the detail has loaded.
                if (eventDetailResponse.event.status != 5 && !eventDetailResponse.event.forceJoin && !eventDetailResponse.event.isStudentJoined) {
                    showText(Utils.getApp().getString(R.string.st_join_event_tip));
                } else {
                    startMyWorksDisplayActivity();
                }
            }
        });
        // Pull-to-refresh stays off. Load-more is switched on later by processSuccessResponse, and
        // only after a full page.
        worklistSrl.setEnableRefresh(false);
        worklistSrl.setEnableLoadMore(false);
        worklistSrl.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The next page is derived from the number of rows held. With 30 rows and a page
                // size of 15 it requests page 30 / 15 + 1 = 3.
                getEventRankStudentTaskList(studentTaskList.size() / pageSize + 1);
            }
        });
        // Starts with two columns; the response handlers reset the span count to 1 or 2 for the
        // current tab.
        worklistRv.setLayoutManager(new GridLayoutManager(mActivity, 2));
        eventWorkListAdalpter.bindToRecyclerView(worklistRv);
        // The header becomes the adapter's first row, ahead of every work item, which is why rank
        // positions later subtract getHeaderLayoutCount.
        eventWorkListAdalpter.addHeaderView(headerView);
    }


    /**
     * Redraws every header part from eventDetailResponse; the work list itself comes from a
     * separate request.
     */
    private void updateView() {
        updateEventInfoView();
        updateEventRuleView();
        updateEventCountDownView();
        updateBottomView();
        updateEventWorkListView();
    }

    private void updateEventWorkListView() {
        // Only status 4 shows the tab row. Other statuses show the result section and leave
        // currentIndicatorIndex unchanged.
        if (eventDetailResponse.event.status == 4) {
            competitionResultLl.setVisibility(View.GONE);
            competitionRunningLl.setVisibility(View.VISIBLE);

            updateIndicatorView();
            // The listeners are reattached on every update. A tap on the tab already selected does
            // nothing; otherwise the tap switches the index, restyles the tabs and reloads from
            // page 1 behind a transparent loading view.
            rankingLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentIndicatorIndex == 0) {
                        return;
                    }
                    currentIndicatorIndex = 0;
                    updateIndicatorView();
                    showLoading("", BaseActivity.STYLE_TRANSPARENT);
                    getEventRankStudentTaskList(1);
                }
            });
            newestWroksLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentIndicatorIndex == 1) {
                        return;
                    }
                    currentIndicatorIndex = 1;
                    updateIndicatorView();
                    showLoading("", BaseActivity.STYLE_TRANSPARENT);
                    getEventRankStudentTaskList(1);
                }
            });
        } else {
            competitionResultLl.setVisibility(View.VISIBLE);
            competitionRunningLl.setVisibility(View.GONE);
        }
    }

    /**
     * The selected tab gets the underline and red_d text, and the other tab gets black_d text.
     */
    private void updateIndicatorView() {
        if (currentIndicatorIndex == 0) {
            rankingUnderlineView.setVisibility(View.VISIBLE);
            newestWorksUnderlineView.setVisibility(View.GONE);
            rankingTv.setTextColor(ContextCompat.getColor(mActivity, R.color.red_d));
            newestWorksTv.setTextColor(ContextCompat.getColor(mActivity, R.color.black_d));
        } else {
            rankingUnderlineView.setVisibility(View.GONE);
            newestWorksUnderlineView.setVisibility(View.VISIBLE);
            rankingTv.setTextColor(ContextCompat.getColor(mActivity, R.color.black_d));
            newestWorksTv.setTextColor(ContextCompat.getColor(mActivity, R.color.red_d));
        }
    }

    private void updateBottomView() {
        Event event = eventDetailResponse.event;
        int studentTaskFinishedCount = event.studentTaskFinishedCount;
        // Number of works the event requires; it is compared with the student's finished count to
        // pick the button text.
        int taskFinishCount = event.formConfig.formCompetitionConfig.taskFinishCount;
        String submitWorkCountText = String.format(Utils.getApp().getString(R.string.st_string_id1686), studentTaskFinishedCount);
        // Colors only the count inside the formatted sentence by searching for its digits. For
        // example, a count of 3 colors the first "3" found in the text, one character wide.
        String keyS = studentTaskFinishedCount + "";
        int start = submitWorkCountText.indexOf(keyS);
        int end = start + keyS.length();
        SpannableString ss = new SpannableString(submitWorkCountText);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.red_g)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        submitWorkCountTv.setText(ss);

        // Label precedence is status 5 first, then whether the student takes part, then progress:
        // none finished, some but fewer than required, or all done. For example, with 3 required
        // and 1 finished the label is st_string_id352.
        if (eventDetailResponse.event.status == 5) {
            bottomBtn.setText(Utils.getApp().getString(R.string.st_string_id350));
        } else {
            if (eventDetailResponse.event.forceJoin || eventDetailResponse.event.isStudentJoined) {
                if (studentTaskFinishedCount == 0) {
                    bottomBtn.setText(Utils.getApp().getString(R.string.st_string_id351));
                } else if (studentTaskFinishedCount < taskFinishCount) {
                    bottomBtn.setText(Utils.getApp().getString(R.string.st_string_id352));
                } else {
                    bottomBtn.setText(Utils.getApp().getString(R.string.st_string_id353));
                }
            } else {
                bottomBtn.setText(Utils.getApp().getString(R.string.st_join_event));
            }
        }

        // The click handler reads the counts again from eventDetailResponse at tap time, so a
        // later reload or join is reflected without registering the listener again.
        bottomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Event event = eventDetailResponse.event;
                int studentTaskFinishedCount = event.studentTaskFinishedCount;
                int taskFinishCount = event.formConfig.formCompetitionConfig.taskFinishCount;
                if (eventDetailResponse.event.status == 5) {
                    EventRankingActivity.start(mActivity, eventId);
                } else if (!eventDetailResponse.event.forceJoin && !eventDetailResponse.event.isStudentJoined) {
                    joinEvent();
                } else {
                    if (studentTaskFinishedCount < taskFinishCount) {
                        // Opens the first task of the first step, which requires steps and that
                        // step's taskList to be non-empty.
                        getTaskDetail(event.steps.get(0).taskList.get(0));
                    } else {
                        startMyWorksDisplayActivity();
                    }
                }

            }
        });
    }

    private void startMyWorksDisplayActivity() {
        // onNewIntent can call this before any detail has loaded; without a detail there is
        // nothing to show.
        if (eventDetailResponse == null) {
            return;
        }
        Event event = eventDetailResponse.event;
        Event eventS = new Event();
        eventS.status = event.status;
        eventS.formConfig = event.formConfig;
        eventS.id = event.id;
        eventS.steps = new ArrayList<>();

        Step step = new Step();
        step.id = event.steps.get(0).id;
        eventS.steps.add(step);

        Task task = new Task();
        task.id = event.steps.get(0).taskList.get(0).id;
        step.taskList = new ArrayList<>();
        step.taskList.add(task);

        // Opens the my works screen for the loaded event.
        MyWorksDisplayActivity.Start(mActivity, event);
    }

    /**
     * Loads the task detail behind a transparent loading view. Only finishConfig type 1 goes on to
     * a confirm dialog; any other type just shows a message.
     */
    private void getTaskDetail(Task task) {
        showLoading("", BaseActivity.STYLE_TRANSPARENT);
        networkManager.getTaskDetail(task.id, new RequestListener<EventTaskDetailResponse>() {
            @Override
            public void onSuccess(EventTaskDetailResponse eventTaskDetailResponse) {
                hideLoading();
                if (1 != eventTaskDetailResponse.task.finishConfig.type) {
                    showText(Utils.getApp().getString(R.string.st_string_id354));
                } else {
                    DialogUtils.showConfirmCancelDialog(mActivity, Utils.getApp().getString(R.string.st_string_id355), null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // stepType 1 starts recording in place: the shared HomeworkManager
                            // singleton is primed with the task's homework and a new
                            // StudentHomework before the video dialog opens. Any other step type
                            // goes to task selection for the task's step.
                            if (eventDetailResponse.event.formConfig.formCompetitionConfig.stepType == (byte) 1) {
                                HomeworkManager homeworkManager = HomeworkManager.GetInstance();
                                // The homework must be set first, because the following lines read
                                // its type and mode back from the manager.
                                homeworkManager.setHomework(eventTaskDetailResponse.task.finishConfig.homework);
                                StudentHomework studentHomework = new StudentHomework();
                                studentHomework.id = StudentManager.GetInstance().getStudentInfoResponse().student.id;
                                studentHomework.status = 1;
                                studentHomework.type = homeworkManager.getHomework().type;
                                studentHomework.mode = homeworkManager.getHomework().mode;
                                studentHomework.eventTaskId = eventTaskDetailResponse.task.id;
                                studentHomework.eventStepId = eventTaskDetailResponse.task.stepId;
                                studentHomework.localFromType = (byte) 4;
                                // The student homework is stored and the index reset before
                                // getCurrentTopic and getCurrentQuestion are read for the
                                // recording path, so the path is computed from the reset position.
                                homeworkManager.setStudentHomework(studentHomework);
                                homeworkManager.resetHomeworkCurIndex();

                                DialogUtils.showVideoDialog(mActivity, homeworkManager.getStudentHomework(), homeworkManager.getHomework(),
                                        homeworkManager.getAnswerVideoRecordPath(homeworkManager.getCurrentTopic(), homeworkManager.getCurrentQuestion()),
                                        true);
                            } else {
                                TaskSelectActivity.Start(mActivity, task.stepId);
                            }
                        }
                    }, null, new String[0]);

                }
            }

            @Override
            public void onFailure(BaseException baseException, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(baseException, throwable);
            }
        });
    }

    /**
     * Shows the title and "label(finished/required)" with only the numbers colored.
     */
    private void updateEventInfoView() {
        Event event = eventDetailResponse.event;
        eventTitleTv.setText(event.title);
        int studentTaskFinishedCount = event.studentTaskFinishedCount;
        int taskFinishCount = event.formConfig.formCompetitionConfig.taskFinishCount;
        String keyS = Utils.getApp().getString(R.string.st_string_id140);
        SpannableString ss = new SpannableString(keyS + "(" + studentTaskFinishedCount + "/" + taskFinishCount + ")");
        // The span runs from just after "(" to just before ")". For example, a 4-character label
        // with 2 of 5 done gives "XXXX(2/5)", length 9, and the span 5 to 8 covers "2/5".
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.red_g)), keyS.length() + 1, ss.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        myWorksTv.setText(ss);
    }

    private void updateEventCountDownView() {
        // Stops any earlier countdown first, so repeated detail loads never leave two timers
        // running.
        stopTimerTask();
        if (eventDetailResponse.event.status == 4) {
            eventRunningLl.setVisibility(View.VISIBLE);
            eventEndLl.setVisibility(View.GONE);
            countdownRunnable = new Runnable() {
                @Override
                public void run() {
                    // Despite its name, the value is milliseconds left. For example, 90,061,000 ms
                    // gives day 1 (one 86,400,000 ms day), hour 1 (3,661,000 ms left over) and
                    // minute 1 (61,000 ms within that hour), shown as "01", "01", "01".
                    long second = eventDetailResponse.event.endTime - System.currentTimeMillis();
                    int day = (int) (second / (3600 * 24 * 1000));
                    int hour = (int) (second % (3600 * 24 * 1000) / (3600 * 1000));
                    int minut = (int) (second % (3600 * 1000) / (60 * 1000));
                    // Values under 10 get a leading "0"; values of 10 or more print as they are.
                    remainingDayTv.setText((day >= 10 ? new StringBuilder("") : new StringBuilder("0")).append(day).toString());
                    remainingHourTv.setText((hour >= 10 ? new StringBuilder("") : new StringBuilder("0")).append(hour).toString());
                    remainingMinuteTv.setText((minut >= 10 ? new StringBuilder("") : new StringBuilder("0")).append(minut).toString());
                }
            };
            // The Handler binds to the looper of the thread running this method. The timer's own
            // thread only posts the runnable to it, so the text views are updated on that looper's
            // thread.
            handler = new Handler();
            timer = new Timer();
            // The first tick runs immediately (delay 0), then every 60,000 ms, which matches the
            // minute resolution shown.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(countdownRunnable);
                }
            }, 0, 60 * 1000);
        } else {
            eventRunningLl.setVisibility(View.GONE);
            eventEndLl.setVisibility(View.VISIBLE);
        }
    }

    private void updateEventRuleView() {
        String start = CommonUtils.GetDateDotString(eventDetailResponse.event.startTime);
        // The end date goes through getEndTimeStr, so an end at exactly midnight shows the
        // previous day.
        String end = getEndTimeStr(eventDetailResponse.event.endTime);
        eventTimeTv.setText(start + "-" + end);
        eventRuleTv.setText(eventDetailResponse.event.ruleTypeStr);
        int taskFinishCount = eventDetailResponse.event.formConfig.formCompetitionConfig.taskFinishCount;
        // The rule text shows the required number of works.
        studentWorksCountTv.setText(String.format(Utils.getApp().getString(R.string.st_string_id356), taskFinishCount));
        Introduction introductionV2 = eventDetailResponse.event.introductionV2;
        // The introduction media view is filled only when introductionV2 exists; otherwise it
        // keeps its previous content.
        if (introductionV2 != null) {
            eventIntroduceMiv.init(introductionV2.mediaItemList, eventDetailResponse.event.title);
        }
        // Once the student has at least one finished work, the introduction starts collapsed
        // behind "view all"; otherwise it starts expanded.
        if (eventDetailResponse.event.studentTaskFinishedCount > 0) {
            viewAllContailerLl.setVisibility(View.VISIBLE);
            eventIntroduceMiv.setVisibility(View.GONE);
        } else {
            viewAllContailerLl.setVisibility(View.GONE);
            eventIntroduceMiv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a dropdown menu under the title bar's right button: 122 dp wide, focusable, closed by
     * an outside touch, and shifted 82 dp left of the button.
     */
    public void showEventMorePopupWindow() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.popupwindow_event, null);
        final PopupWindow mPopupWindow = new PopupWindow(view, ViewUtils.dp2px(getApplicationContext(), 122), LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // The background drawable wraps no bitmap, so the popup gets a background object that
        // draws nothing.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        TextView first_option = view.findViewById(R.id.event_more_option1_tv);
        TextView second_option = view.findViewById(R.id.event_more_option2_tv);
        View divider_view = view.findViewById(R.id.divider_view);

        second_option.setText(Utils.getApp().getString(R.string.st_string_id130));

        // The home page show toggle appears only when EventHomeShowManager has an entry for this
        // event. Its label follows the current state, and a tap re-reads that state before
        // flipping it.
        if (EventHomeShowManager.getInstance().hasHomePageShow(eventId)) {
            first_option.setVisibility(View.VISIBLE);
            divider_view.setVisibility(View.VISIBLE);
            if (EventHomeShowManager.getInstance().isEventHomePageShow(mActivity, eventId)) {
                first_option.setText(Utils.getApp().getString(R.string.st_event_cancel_show));
            } else {
                first_option.setText(Utils.getApp().getString(R.string.st_event_show));
            }
            first_option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                    if (EventHomeShowManager.getInstance().isEventHomePageShow(mActivity, eventId)) {
                        EventHomeShowManager.getInstance().setEventHomePageHidden(mActivity, eventId);
                    } else {
                        EventHomeShowManager.getInstance().setEventHomePageShow(mActivity, eventId);
                    }
                }
            });
        } else {
            first_option.setVisibility(View.GONE);
            divider_view.setVisibility(View.GONE);
        }

        second_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                // The first share listener shares to friends (true) and the second to the timeline
                // (false); each one fetches the share info first.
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

        mPopupWindow.showAsDropDown(getRightBtn(), ViewUtils.dp2px(getApplicationContext(), -82), 0);
    }

    /**
     * Joins on the server, then posts a refresh event for the home tab before giving feedback.
     */
    private void joinEvent() {
        showLoading(null);
        networkManager.joinEvent(eventId, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                // 刷新首页
                EventManager.GetInstance().post(new TabCourseFragment.RefreshEvent());
                hideLoading();
                showText(Utils.getApp().getString(R.string.st_join_event_success));
                // Marks the student as joined locally instead of reloading. The bottom button and
                // the my works check both read this flag, so they change at once.
                eventDetailResponse.event.isStudentJoined = true;
                updateBottomView();
            }

            @Override
            public void onFailure(BaseException baseException, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(baseException, throwable);
            }
        });
    }

    /**
     * Entry point of the load chain. The loading view shown here stays up until downloadMediaFiles
     * or the first list page hides it.
     */
    private void getEventDetail() {
        showLoading(null);
        networkManager.getEventDetail(eventId, new RequestListener<EventDetailResponse>() {
            @Override
            public void onSuccess(EventDetailResponse eventDetailResponse) {
                // Stores the detail before downloading, because the download and every update
                // method read it from the field.
                EventCompetitionDetailActivity.this.eventDetailResponse = eventDetailResponse;
                downloadMediaFiles();
            }

            @Override
            public void onFailure(BaseException baseException, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(baseException, throwable);
                // On failure, a no-network hint offers a retry that reruns the whole chain.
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
     * Collects the urls of introduction items: type 3 contributes imgUrl and type 5 contributes
     * videoUrl, and blank ones are skipped. With no urls the views update at once. Otherwise the
     * loading view is swapped for a progress view, and the views update only after every file has
     * downloaded.
     */
    private void downloadMediaFiles() {
        ArrayList<String> urlList = new ArrayList<>();
        Introduction introductionV2 = eventDetailResponse.event.introductionV2;
        if (introductionV2 != null && !DataUtils.isListEmpty(introductionV2.mediaItemList)) {
            List<MediaItem> mediaItemList = introductionV2.mediaItemList;
            for (int i = 0; i < mediaItemList.size(); i++) {
                MediaItem mediaItem = mediaItemList.get(i);
                byte type = mediaItem.getType();
                if (type == 3 && StringUtils.isNotEmpty(mediaItem.getImgUrl())) {
                    urlList.add(mediaItem.getImgUrl());
                } else if (type == 5 && StringUtils.isNotEmpty(mediaItem.getVideoUrl())) {
                    urlList.add(mediaItem.getVideoUrl());
                }
            }
        }
        if (urlList.size() > 0) {
            hideLoading();
            showProgressView(Utils.getApp().getString(R.string.st_string_id358));
            updateProgressView(0);
            networkManager.downloadFilesAsync(urlList, false, new BatchDownloadRequestListener() {
                @Override
                public void onFinish(boolean fullSuccess, List<BaseException> baseExceptionList) {
                    Log.e("tagggggg", "onFinish: " + fullSuccess);
                    hideProgressView();
                    // A partial failure counts as a failure: nothing is drawn, and the retry hint
                    // reruns only the download, reusing the stored detail.
                    if (fullSuccess) {
                        updateView();
                        // The loading view is shown again to cover the first list page; either
                        // response handler hides it because pageNumber is 1.
                        showLoading("");
                        getEventRankStudentTaskList(1);
                    } else {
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
        } else {
            // With no media, the loading view from getEventDetail is still showing, and the first
            // page response hides it.
            updateView();
            getEventRankStudentTaskList(1);
        }
    }

    /**
     * Applies one page to studentTaskList. The first page replaces everything and hides the
     * loading view; later pages end the load-more animation and append.
     */
    private void processSuccessResponse(EventStudentTaskListResponse response) {
        if (pageNumber == 1) {
            studentTaskList.clear();
            hideLoading();
        } else {
            worklistSrl.finishLoadMore(true);
        }
        // A null or empty page adds nothing, which leaves the list empty after a first-page
        // reload.
        if (!DataUtils.isListEmpty(response.studentTaskList)) studentTaskList.addAll(response.studentTaskList);
        // Load-more stays on only when the page came back full and the event is status 4. For
        // example, 15 of 15 rows enables it, while 9 of 15 ends paging.
        worklistSrl.setEnableLoadMore(response.studentTaskList != null && response.studentTaskList.size() == pageSize && eventDetailResponse.event.status == 4);

        // Removes the earlier grid decoration so reloads and tab switches do not stack spacing;
        // only the newest-tab grid adds one back.
        if (worklistRv.getItemDecorationCount() > 0) worklistRv.removeItemDecorationAt(0);

        // Status 4 with the newest tab uses a two-column grid, and every other case uses a single
        // column in rank style. updateType calls notifyDataSetChanged, which is also what redraws
        // the list after the in-place changes above.
        if (eventDetailResponse.event.status == 4 && currentIndicatorIndex == 1) {
            ((GridLayoutManager) worklistRv.getLayoutManager()).setSpanCount(2);
            worklistRv.addItemDecoration(new GridDecoration(2, 10, 14, 1, 0));
            eventWorkListAdalpter.updateType(EventWorkListAdapter.TYPE_NEWEST);
        } else {
            ((GridLayoutManager) worklistRv.getLayoutManager()).setSpanCount(1);
            eventWorkListAdalpter.updateType(EventWorkListAdapter.TYPE_RANK);
        }

        // The empty view lives in the header. It is shown when no rows remain, and a tap on it
        // reloads page 1.
        View emptyView = headerView.findViewById(R.id.empty_view);
        if (studentTaskList.size() == 0) emptyView.setVisibility(View.VISIBLE);
        else emptyView.setVisibility(View.GONE);

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyView.setVisibility(View.GONE);
                showLoading("", BaseActivity.STYLE_TRANSPARENT);
                getEventRankStudentTaskList(1);
            }
        });
    }

    /**
     * Handles the layout the same way as a success, but a failed first page empties the list, and
     * the header's no-network view is shown when nothing is left.
     */
    private void processFailureResponse() {
        if (pageNumber == 1) {
            studentTaskList.clear();
            hideLoading();
        } else {
            worklistSrl.finishLoadMore(false);
        }
        if (worklistRv.getItemDecorationCount() > 0) worklistRv.removeItemDecorationAt(0);
        if (eventDetailResponse.event.status == 4 && currentIndicatorIndex == 1) {
            ((GridLayoutManager) worklistRv.getLayoutManager()).setSpanCount(2);
            worklistRv.addItemDecoration(new GridDecoration(2, 10, 14, 1, 0));
            eventWorkListAdalpter.updateType(EventWorkListAdapter.TYPE_NEWEST);
        } else {
            ((GridLayoutManager) worklistRv.getLayoutManager()).setSpanCount(1);
            eventWorkListAdalpter.updateType(EventWorkListAdapter.TYPE_RANK);
        }
        View noNetView = headerView.findViewById(R.id.nonet_view);
        noNetView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
        if (studentTaskList.size() == 0) noNetView.setVisibility(View.VISIBLE);
        else noNetView.setVisibility(View.GONE);
        // Tapping the no-network view hides it and retries page 1 for the current tab.
        noNetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noNetView.setVisibility(View.GONE);
                showLoading("", BaseActivity.STYLE_TRANSPARENT);
                getEventRankStudentTaskList(1);
            }
        });
    }

    private void getEventRankStudentTaskList(int pn) {
        // pageNumber is set before the request so the handlers can tell a first page from a
        // load-more; finish is true only for status 5.
        pageNumber = pn;
        boolean finish = eventDetailResponse.event.status == 5;
        // 1: ranking, 2: newest works
        int indicatorType = currentIndicatorIndex == 0 ? 1 : 2;
        // The page size, page number and tab type sent here are the same values the success
        // handler compares against.
        networkManager.getEventRankStudentTaskList(eventId, (byte) indicatorType, pageSize, pageNumber, finish, new RequestListener<EventStudentTaskListResponse>() {
            @Override
            public void onSuccess(EventStudentTaskListResponse response) {
                processSuccessResponse(response);
            }

            @Override
            public void onFailure(BaseException baseException, Throwable throwable) {
                networkManager.handleNetworkFailure(baseException, throwable);
                processFailureResponse();
            }
        });
    }

    /**
     * Fetches the share info, then shares to friends when isShareWxFriend is true and to the
     * timeline otherwise.
     */
    private void getEventShareInfo(final boolean isShareWxFriend) {
        showLoading("", BaseActivity.STYLE_TRANSPARENT);
        networkManager.getEventShareInfo(eventId, new RequestListener<ShareInfoResponse>() {
            @Override
            public void onSuccess(ShareInfoResponse response) {
                hideLoading();
                if (isShareWxFriend) shareToWxFriends(response);
                else shareToWxTimeline(response);
            }

            @Override
            public void onFailure(BaseException baseException, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(baseException, throwable);

            }
        });
    }

    /**
     * Uses the default time zone through Calendar.getInstance. For example, an end at 00:00:00.000
     * on the 10th is formatted as the 9th, while any other time, even 00:00:00.001, keeps its own
     * date.
     */
    private String getEndTimeStr(long endTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(endTime);
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int m = cal.get(Calendar.MINUTE);
        int s = cal.get(Calendar.SECOND);
        int ms = cal.get(Calendar.MILLISECOND);
        // 0点0分 则归到前一天23:59:59
        if (h == 0 && m == 0 && s == 0 && ms == 0) {
            cal.add(Calendar.DAY_OF_YEAR, -1);  // 为减一天
        }
        return CommonUtils.GetDateDotString(cal.getTimeInMillis());
    }

    /**
     * Base for the work adapters. Its shared click listener reads the StudentTask from the tapped
     * view's tag and downloads that work's media for playback.
     */
    public static abstract class EventWorksAdapter extends BaseQuickAdapter<StudentTask, BaseViewHolder> {
        /**
         * Set only by the three-argument constructor; the two-argument one leaves this field and
         * onClickListener null.
         */
        protected BaseActivity activity;
        protected View.OnClickListener onClickListener;

        public EventWorksAdapter(int layoutResId, List<StudentTask> data) {
            super(layoutResId, data);
        }

        /**
         * Subclasses must tag each item view with its StudentTask and attach onClickListener, as
         * their convert and update methods do.
         */
        public EventWorksAdapter(BaseActivity activity, int layoutResId, List<StudentTask> data) {
            this(layoutResId, data);
            this.activity = activity;
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StudentTask studentTask = (StudentTask) v.getTag();
                    downloadMediaFile(studentTask);

                }
            };
        }

        public void downloadMediaFile(final StudentTask studentTask) {
            // Shows a toast and stops when the task or its media url is missing; the same happens
            // when no save path can be built.
            if (studentTask == null || studentTask.mediaUrl == null || studentTask.mediaUrl.isEmpty()) {
                Toast.makeText(activity, "音频文件为空", Toast.LENGTH_SHORT).show();
                return;
            }

            // The save path is computed once and reused both for the download target and for the
            // player afterwards.
            final String path = HomeworkManager.GetInstance().getDownloadSavePath(studentTask.mediaUrl);
            if (path == null || path.isEmpty()) {
                Toast.makeText(activity, "音频路径不存在", Toast.LENGTH_SHORT).show();
                return;
            }
            activity.showProgressView(Utils.getApp().getString(R.string.st_string_id359), STYLE_TRANSPARENT);
            activity.updateProgressView(0);

            // Downloads with progress shown on the activity; a failure hides the progress view and
            // goes to the shared network failure handling.
            activity.getNetworkManager().downloadFile(studentTask.mediaUrl, path, false, new DownloadListener() {
                @Override
                public void onSuccess(File file) {
                    activity.hideProgressView();
                    // The share callback is posted as a sticky event before the video screen
                    // starts, so that screen can still receive it after it subscribes. It shares
                    // the homework to friends or to the timeline according to the flag.
                    EventConsts.VideoNeedShare videoNeedShare = new EventConsts.VideoNeedShare();
                    videoNeedShare.Listener = new VideoShareListener() {
                        @Override
                        public void onClick(boolean isShareWxFriend) {
                            if (isShareWxFriend)
                                activity.shareHwTo(studentTask.studentHwId, ShareUtils.ShareType.WxFriends);
                            else
                                activity.shareHwTo(studentTask.studentHwId, ShareUtils.ShareType.WxTimeline);
                        }
                    };
                    EventManager.GetInstance().postSticky(videoNeedShare);
                    // Plays the downloaded file from the computed path, titled with the student's
                    // name plus a suffix string.
                    VerticalVideoActivity.Start(activity, path, studentTask.student.name + Utils.getApp().getString(R.string.st_string_id360), true);
                }

                @Override
                public void onFailure(BaseException baseException, Throwable throwable) {
                    activity.hideProgressView();
                    activity.getNetworkManager().handleNetworkFailure(baseException, throwable);

                }

                @Override
                public void onProgress(float progress) {
                    activity.updateProgressView(progress);
                }
            });

        }
    }

    /**
     * Grid card showing the name, like count and cover.
     */
    public static class EventNewestWorksAdapter extends EventWorksAdapter {
        public EventNewestWorksAdapter(int layoutResId, List<StudentTask> data) {
            super(layoutResId, data);
        }

        public EventNewestWorksAdapter(BaseActivity activity, int layoutResId, List<StudentTask> data) {
            super(activity, layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, StudentTask item) {
            // The name prefers the organization student name, then the student's own name, then
            // "". For example, a student without organization data shows student.name.
            helper.setText(R.id.item_student_name_tv, Optional.ofNullable(item)
                    .map(studentTask -> studentTask.student)
                    .map(Student::getOrganizationStudent)
                    .map(OrganizationStudent::getStudentName)
                    .orElseGet(() ->
                            Optional.ofNullable(item)
                                    .map(studentTask -> studentTask.student)
                                    .map(student -> student.name)
                                    .orElse("")
                    ));
            helper.setText(R.id.item_praise_tv, item.likeCount + "");
            ImageView video_cover_iv = helper.getView(R.id.item_works_videoimg_iv);
            ImageManager.GetInstance().displayGlideImage(activity, item.coverUrl, video_cover_iv);

            // The tag carries the item to the shared click listener.
            helper.itemView.setTag(item);
            helper.itemView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Ranked row that uses raw adapter positions for the rank.
     */
    public static class EventRankingAdapter extends EventWorksAdapter {
        public EventRankingAdapter(int layoutResId, List<StudentTask> data) {
            super(layoutResId, data);
        }

        public EventRankingAdapter(BaseActivity activity, int layoutResId, List<StudentTask> data) {
            super(activity, layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, StudentTask item) {
            // The top three positions get badge images and no text. From position 3 on, the rank
            // number is position + 1, so position 3 shows "4".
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
                helper.setBackgroundRes(R.id.item_ranking_num_tv, R.color.white);
                helper.setText(R.id.item_ranking_num_tv, "" + (helper.getAdapterPosition() + 1));
            }
            helper.setText(R.id.item_student_name_tv, Optional.ofNullable(item)
                    .map(studentTask -> studentTask.student)
                    .map(Student::getOrganizationStudent)
                    .map(OrganizationStudent::getStudentName)
                    .orElseGet(() ->
                            Optional.ofNullable(item)
                                    .map(studentTask -> studentTask.student)
                                    .map(student -> student.name)
                                    .orElse("")
                    ));
            helper.setText(R.id.item_praise_tv, item.likeCount + "");
            RoundedImageView student_portrait_riv = helper.getView(R.id.item_student_portrait_riv);
            ImageView video_cover_iv = helper.getView(R.id.item_works_videoimg_iv);


            // The portrait and cover fall back to default drawables.
            ImageManager.GetInstance().displayGlideImage(activity, item.student.portraitUrl, student_portrait_riv, R.drawable.img_boy);
            ImageManager.GetInstance().displayGlideImage(activity, item.coverUrl, video_cover_iv, R.drawable.default_land_20200215);
            // setGone with true shows the divider, so it is hidden only on the last item.
            helper.setGone(R.id.item_divider_view, helper.getAdapterPosition() != getItemCount() - 1);

            helper.itemView.setTag(item);
            helper.itemView.setOnClickListener(onClickListener);
        }
    }

    /**
     * The adapter this screen uses. One item layout holds both a ranking row and a newest card,
     * and type chooses which one is visible.
     */
    public static class EventWorkListAdapter extends EventWorksAdapter {
        public static final byte TYPE_RANK = 0;
        public static final byte TYPE_NEWEST = 1;
        /**
         * Starts in rank mode until a response handler calls updateType.
         */
        private byte type = TYPE_RANK;

        public EventWorkListAdapter(int layoutResId, List<StudentTask> data) {
            super(layoutResId, data);
        }

        public EventWorkListAdapter(BaseActivity activity, int layoutResId, List<StudentTask> data) {
            super(activity, layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, StudentTask item) {
            View rankingView = helper.getView(R.id.item_event_ranking);
            View newestView = helper.getView(R.id.item_event_newest);
            if (type == TYPE_RANK) {
                rankingView.setVisibility(View.VISIBLE);
                newestView.setVisibility(View.GONE);
                // The position is shifted by the header count so the first work is rank 0. With
                // one header, adapter position 1 becomes 0 and gets the first badge.
                updateRankItem(rankingView, item, helper.getAdapterPosition() - getHeaderLayoutCount());
            } else {
                rankingView.setVisibility(View.GONE);
                newestView.setVisibility(View.VISIBLE);
                updateNewestItem(newestView, item);
            }

        }

        /**
         * Switching mode rebinds every row; both response handlers rely on this call to refresh
         * the list.
         */
        public void updateType(byte type) {
            this.type = type;
            notifyDataSetChanged();
        }

        /**
         * position is the rank index within the data, not the adapter position.
         */
        public void updateRankItem(View view, StudentTask item, int position) {
            TextView item_ranking_num_tv = view.findViewById(R.id.item_ranking_num_tv);
            if (position == 0) {
                item_ranking_num_tv.setBackgroundResource(R.drawable.icon_shp);
                item_ranking_num_tv.setText("");
            } else if (position == 1) {
                item_ranking_num_tv.setBackgroundResource(R.drawable.icon_shp_1);
                item_ranking_num_tv.setText("");
            } else if (position == 2) {
                item_ranking_num_tv.setBackgroundResource(R.drawable.icon_shp_2);
                item_ranking_num_tv.setText("");
            } else {
                item_ranking_num_tv.setBackgroundResource(R.color.white);
                item_ranking_num_tv.setText("" + (position + 1));
            }

            TextView student_name_tv = view.findViewById(R.id.item_student_name_tv);
            TextView praise_tv = view.findViewById(R.id.item_praise_tv);
            student_name_tv.setText(Optional.ofNullable(item)
                    .map(studentTask -> studentTask.student)
                    .map(Student::getOrganizationStudent)
                    .map(OrganizationStudent::getStudentName)
                    .orElseGet(() ->
                            Optional.ofNullable(item)
                                    .map(studentTask -> studentTask.student)
                                    .map(student -> student.name)
                                    .orElse("")
                    ));
            praise_tv.setText("" + item.likeCount);
            RoundedImageView student_portrait_riv = view.findViewById(R.id.item_student_portrait_riv);
            ImageView video_cover_iv = view.findViewById(R.id.item_works_videoimg_iv);

            ImageManager.GetInstance().displayGlideImage(activity, item.student.portraitUrl, student_portrait_riv, R.drawable.img_boy);
            ImageManager.GetInstance().displayGlideImage(activity, item.coverUrl, video_cover_iv, R.drawable.default_land_20200215);
            View divider_view = view.findViewById(R.id.item_divider_view);

            // Hides the divider on the last work row. For example, one header and ten works, with
            // nothing else counted, give getItemCount 11, so position 9 has no divider.
            if (position == getItemCount() - getHeaderLayoutCount() - 1) {
                divider_view.setVisibility(View.GONE);
            } else {
                divider_view.setVisibility(View.VISIBLE);
            }

            view.setTag(item);
            view.setOnClickListener(onClickListener);
        }

        /**
         * Card form without a rank or divider; unlike EventNewestWorksAdapter, it also loads the
         * portrait.
         */
        public void updateNewestItem(View view, StudentTask item) {
            TextView student_name_tv = view.findViewById(R.id.item_student_name_tv);
            TextView praise_tv = view.findViewById(R.id.item_praise_tv);
            student_name_tv.setText(Optional.ofNullable(item)
                    .map(studentTask -> studentTask.student)
                    .map(Student::getOrganizationStudent)
                    .map(OrganizationStudent::getStudentName)
                    .orElseGet(() ->
                            Optional.ofNullable(item)
                                    .map(studentTask -> studentTask.student)
                                    .map(student -> student.name)
                                    .orElse("")
                    ));
            praise_tv.setText("" + item.likeCount);
            ImageView video_cover_iv = view.findViewById(R.id.item_works_videoimg_iv);
            ImageManager.GetInstance().displayGlideImage(activity, item.coverUrl, video_cover_iv, R.drawable.default_land_20200215);
            RoundedImageView student_portrait_riv = view.findViewById(R.id.item_student_portrait_riv);
            ImageManager.GetInstance().displayGlideImage(activity, item.student.portraitUrl, student_portrait_riv, R.drawable.img_boy);
            view.setTag(item);
            view.setOnClickListener(onClickListener);
        }
    }
}
