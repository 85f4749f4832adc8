/*
 * Shows the tasks of one event as a refreshable list, with each row tied to the step that holds
 * it, and a full-screen rules dialog. The event id comes in through the launch intent. The first
 * auto-refresh calls getEventDetail, which stores the response and flattens every step's task list
 * into taskList. It then redraws the rows and later scrolls to the first task that starts today.
 * The stored response is shared state: row binding reads it to find each task's step, and the
 * rules dialog reads it for event details, so both depend on a successful load.
 */
package com.zalbevia.teacher.activity.event;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.EventDetailResponse;
import com.zalbevia.teacher.response.vo.Event;
import com.zalbevia.teacher.response.vo.FormDailyStepConfig;
import com.zalbevia.teacher.response.vo.Step;
import com.zalbevia.teacher.response.vo.Task;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.teacher.view.TERoundTextView;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Screen that loads one event by id and lists its tasks in step order, with pull-to-refresh and no
 * paging.
 */
public class EventDetailActivity extends BaseActivity {

    private static final String TAG = "EventDetailActivity";

    /**
     * Extra key under which Start puts the event id and initData reads it back.
     */
    public static final String INTENT_EVENT_ID = "INTENT_EVENT_ID";

    private SmartRefreshLayout stepListSrl;
    private RecyclerView stepListRv;
    private RelativeLayout emptyRl;

    /**
     * Event id read from the intent; it is 0 when the extra is absent.
     */
    private long eventId;
    /**
     * Flattened tasks of all steps, in step order and then list order within each step; the
     * adapter is built on this object and getEventDetail refills it in place.
     */
    private List<Task> taskList;
    private BaseQuickAdapter<Task, BaseViewHolder> mAdapter;
    /**
     * Last successful response, null until the first load finishes; both getStepById and the rules
     * dialog read it.
     */
    private EventDetailResponse eventDetailResponse;

    /**
     * Launches this screen with the given event id in the intent extras.
     */
    public static void Start(Context context, long eventId) {
        Intent intent = new Intent(context, EventDetailActivity.class);
        intent.putExtra(INTENT_EVENT_ID, eventId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_event_detail);
        // initData must run first, because initView hands taskList to the adapter and its final
        // autoRefresh leads to getEventDetail, which needs eventId.
        initData();
        initView();
    }

    private void initData() {
        eventId = getIntent().getLongExtra(INTENT_EVENT_ID, 0);
        taskList = new ArrayList<>();
    }

    private void initView() {
        setTitle(Utils.getApp().getString(R.string.te_string_id340));
        addBackBtn();
        setRightTextView();
        stepListSrl = findViewById(R.id.step_list_srl);
        stepListRv = findViewById(R.id.step_list_rv);
        emptyRl = findViewById(R.id.empty_rl);

        // The layout manager must be a LinearLayoutManager, because the delayed scroll in
        // getEventDetail casts to that type.
        stepListRv.setLayoutManager(new LinearLayoutManager(mActivity));
        SmartRefreshLayoutUtils.initSRLDefaultHeader(stepListSrl, mActivity);

        mAdapter = new BaseQuickAdapter<Task, BaseViewHolder>(R.layout.te_item_event_step, taskList) {

            @Override
            protected void convert(BaseViewHolder helper, final Task item) {
                // Rows exist only after onSuccess has filled taskList from a response with a
                // non-null event and steps, so the lookup has a step list to search.
                final Step step = getStepById(item.stepId);
                helper.setText(R.id.step_day_tv, "Day " + step.idx);
                helper.setText(R.id.step_release_time_tv, Utils.getApp().getString(R.string.te_string_id341) + CommonUtils.GetChineseDateString(item.startTime));
                helper.setText(R.id.step_end_time_tv, Utils.getApp().getString(R.string.te_string_id342) + CommonUtils.GetChineseDateString(item.endTime));
                helper.setText(R.id.step_title_tv, item.title + "");
                TERoundTextView statusTv = helper.getView(R.id.step_status_tv);
                // Only status values 3, 4 and 5 restyle the status label, its marker image and the
                // text colors; any other value leaves these views as they were.
                switch (item.status) {
                    case 3:
                        statusTv.setText(Utils.getApp().getString(R.string.te_string_id343));
                        statusTv.setSolidColor(ContextCompat.getColor(mActivity, R.color.te_gray_b));
                        helper.setImageResource(R.id.step_status_riv, R.color.te_gray_b);
                        helper.setTextColor(R.id.step_day_tv, ContextCompat.getColor(mActivity, R.color.te_black_a));
                        helper.setTextColor(R.id.step_title_tv, ContextCompat.getColor(mActivity, R.color.te_black_a));
                        helper.setTextColor(R.id.step_release_time_tv, ContextCompat.getColor(mActivity, R.color.te_black_a));
                        helper.setTextColor(R.id.step_end_time_tv, ContextCompat.getColor(mActivity, R.color.te_black_a));
                        break;
                    case 4:
                        statusTv.setText(Utils.getApp().getString(R.string.te_string_id344));
                        statusTv.setSolidColor(ContextCompat.getColor(mActivity, R.color.te_green_d));
                        helper.setImageResource(R.id.step_status_riv, R.color.te_green_d);
                        helper.setTextColor(R.id.step_day_tv, ContextCompat.getColor(mActivity, R.color.te_black_d));
                        helper.setTextColor(R.id.step_title_tv, ContextCompat.getColor(mActivity, R.color.te_black_d));
                        helper.setTextColor(R.id.step_release_time_tv, ContextCompat.getColor(mActivity, R.color.te_black_b));
                        helper.setTextColor(R.id.step_end_time_tv, ContextCompat.getColor(mActivity, R.color.te_black_b));
                        break;
                    case 5:
                        statusTv.setText(Utils.getApp().getString(R.string.te_string_id345));
                        statusTv.setSolidColor(ContextCompat.getColor(mActivity, R.color.te_blue_c));
                        helper.setImageResource(R.id.step_status_riv, R.color.te_blue_c);
                        helper.setTextColor(R.id.step_day_tv, ContextCompat.getColor(mActivity, R.color.te_black_d));
                        helper.setTextColor(R.id.step_title_tv, ContextCompat.getColor(mActivity, R.color.te_black_d));
                        helper.setTextColor(R.id.step_release_time_tv, ContextCompat.getColor(mActivity, R.color.te_black_b));
                        helper.setTextColor(R.id.step_end_time_tv, ContextCompat.getColor(mActivity, R.color.te_black_b));
                        break;
                }
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tasks with status 3 only show a message; every other task opens
                        // TaskDetailActivity with a title formatted from the step's index and the
                        // task id.
                        if (item.status == 3) {
                            showText(Utils.getApp().getString(R.string.te_string_id346));
                            return;
                        }
                        TaskDetailActivity.Start(mActivity, String.format(Utils.getApp().getString(R.string.te_string_id347), step.idx), item.id);
                    }
                });
            }
        };
        stepListRv.setAdapter(mAdapter);
        stepListRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // Adds a 10 dp gap under every row except the last, so no space trails the list.
                if (position != parent.getAdapter().getItemCount() - 1) {
                    outRect.bottom = ConvertUtils.dp2px(10);
                }
            }
        });
        // Loading more is turned off, so only onRefresh does any work.
        stepListSrl.setEnableLoadMore(false);
        stepListSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getEventDetail();
            }
        });
        emptyRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the empty view only when autoRefresh returns true, so the empty view stays
                // on screen if no refresh starts.
                if (stepListSrl.autoRefresh()) {
                    emptyRl.setVisibility(View.GONE);
                }
            }
        });
        // Starts the first load; the refresh listener then calls getEventDetail.
        stepListSrl.autoRefresh();
    }


    /**
     * Puts a text button in the title bar that opens the rules dialog.
     */
    private void setRightTextView() {
        TextView rightTextView = getRightTextView();
        rightTextView.setText(Utils.getApp().getString(R.string.te_string_id348));
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEventRuleDialog();
            }
        });
    }

    /**
     * Does nothing until a response with an event has been loaded. Otherwise it shows a
     * full-screen dialog with the event's title, date range, daily task release and end times,
     * rule text and introduction. Tapping outside does not close it; only the button at the bottom
     * does.
     */
    private void showEventRuleDialog() {
        if (eventDetailResponse != null && eventDetailResponse.event != null) {
            final Event event = eventDetailResponse.event;
            View dialogView = getLayoutInflater().inflate(R.layout.te_dialog_event_rule, null);
            final Dialog alertDialog = new Dialog(this, R.style.dialog);
            Window dialogWindow = alertDialog.getWindow();
            dialogWindow.setWindowAnimations(R.style.dialog);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
            alertDialog.setContentView(dialogView);
            alertDialog.show();
            alertDialog.setCanceledOnTouchOutside(false);
            TextView eventTitleTv = dialogView.findViewById(R.id.event_title_tv);
            TextView eventTimeTv = dialogView.findViewById(R.id.event_time_tv);
            TextView taskReleaseTimeTv = dialogView.findViewById(R.id.task_release_time_tv);
            TextView taskEndTimeTv = dialogView.findViewById(R.id.task_end_time_tv);
            TextView ruleTv = dialogView.findViewById(R.id.event_rule_tv);
            TextView eventDescriptionTv = dialogView.findViewById(R.id.event_description_tv);
            TextView iKnowTv = dialogView.findViewById(R.id.i_know_tv);
            eventTitleTv.setText(event.title);
            // The end date goes through getEndTimeStr, so an end exactly at midnight is shown as
            // the previous day's date.
            eventTimeTv.setText(CommonUtils.GetDateDotString(event.startTime) + "--" + getEndTimeStr(event.endTime));
            FormDailyStepConfig formDailyStepConfig = event.formConfig.formDailyStepConfig;
            taskReleaseTimeTv.setText(getOffsetTimeStr(formDailyStepConfig.stepStartTimeOffsetMillis));
            taskEndTimeTv.setText(getOffsetTimeStr(formDailyStepConfig.stepEndTimeOffsetMillis));
            ruleTv.setText(event.ruleTypeStr);
            eventDescriptionTv.setText(event.introduction);
            iKnowTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }
    }

    /**
     * Formats a millisecond offset as zero-padded hours and minutes and drops the seconds. For
     * example, 30600000 ms is 30600 s, so hour is 8 and minute is (30600 - 28800) / 60 = 30, which
     * gives "08:30:" and then "08:30". Hours do not wrap at 24: 90000000 ms gives "25:00".
     */
    private String getOffsetTimeStr(long times) {
        long time=times/1000;
        String timeStr = "";
        int hour=(int) (time / 60 / 60);
        int minute=(int) ((time - hour * 60 * 60) / 60);
        timeStr = ((hour >= 10) ? (hour + ":") : ("0" + hour + ":")) + ((minute >= 10) ? minute + ":" : ("0" + minute + ":"));
        // Removes the trailing colon that the concatenation above always leaves.
        return timeStr.substring(0,timeStr.length()-1);

    }

    /**
     * Linear search of the loaded steps by id. When no step matches, it returns a new Step so that
     * row binding still gets a non-null object.
     */
    private Step getStepById(long id) {
        List<Step> steps = eventDetailResponse.event.steps;
        for (int i = 0; i < steps.size(); i++) {
            Step item = steps.get(i);
            if (item.id == id) return item;
        }
        return new Step();
    }

    /**
     * Fetches the event and rebuilds the list, and it is the only place where eventDetailResponse
     * and taskList are set. The old tasks are cleared before the response is checked, so a success
     * without steps leaves an empty list and shows the empty view.
     */
    public void getEventDetail() {
        networkManager.getEventDetail(eventId, new RequestListener<EventDetailResponse>() {
            @Override
            public void onSuccess(EventDetailResponse response) {
                taskList.clear();
                // Ends the refresh header after a 1000 ms delay and marks it as successful.
                stepListSrl.finishRefresh(1000, true);
                eventDetailResponse = response;
                if (eventDetailResponse != null && eventDetailResponse.event != null && eventDetailResponse.event.steps != null && eventDetailResponse.event.steps.size() > 0) {
                    List<Step> steps = eventDetailResponse.event.steps;
                    for (int i = 0; i < steps.size(); i++) {
                        Step item = steps.get(i);
                        // Steps with a null task list are skipped, so they add no rows.
                        if (item.taskList != null)
                            taskList.addAll(item.taskList);
                    }
                }

                mAdapter.notifyDataSetChanged();
                // Runs 1550 ms later, after the delayed finish of the refresh header. It scrolls
                // the first task whose start time falls on today to the top with no offset. If no
                // task starts today, the position stays where it was.
                stepListRv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < taskList.size(); i++) {
                            Task item = taskList.get(i);
                            if (TimeUtils.isToday(item.startTime)) {
                                LinearLayoutManager layout = (LinearLayoutManager) stepListRv.getLayoutManager();
                                layout.scrollToPositionWithOffset(i, 0);
                                break;
                            }
                        }
                    }
                }, 1550);
                if (taskList.isEmpty()) {
                    emptyRl.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable tr) {
                Log.e(TAG, "onFailure exception: " + e, tr);
                networkManager.handleNetworkFailure(e, tr);
                // A failure with code 102525 closes the screen right away and skips the refresh
                // and hint handling below.
                if(e.code==102525){
                    finish();
                    return;
                }
                stepListSrl.finishRefresh(false);
                // The network hint is shown only when nothing is loaded, so a failed refresh keeps
                // the earlier list on screen. Tapping the hint hides it only if a new refresh
                // actually starts.
                if (taskList.isEmpty()) {
                    showHintView(R.drawable.bg_nonenet, v -> {
                        if (stepListSrl.autoRefresh())
                            hideHintView();
                    });
                }
            }
        });
    }

    /**
     * @return 结束日期；若时间戳恰为0点，则显示前一天的日期
     */
    private String getEndTimeStr(long time) {
        // Uses the device's default time zone, so "midnight" is judged by local time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);
        int s = calendar.get(Calendar.SECOND);
        int ms = calendar.get(Calendar.MILLISECOND);
        // The sum of these non-negative fields is zero only when all four are zero, which means
        // the time is exactly 00:00:00.000. For example, an end stamp at local midnight that
        // begins March 5 is shown as March 4.
        if (h + m + s + ms == 0) {
            calendar.add(Calendar.DAY_OF_YEAR, -1);
        }
        return CommonUtils.GetDateDotString(calendar.getTimeInMillis());
    }
}
