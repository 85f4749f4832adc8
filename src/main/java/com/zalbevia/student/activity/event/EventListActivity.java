/*
 * Shows a paged, pull-to-refresh list of events: either all events or only the joined ones, chosen
 * by a boolean intent extra. onCreate builds the list, and its adapter binds each Event through
 * one of three binders chosen by ruleType and routes taps by status and link. The refresh layout's
 * callbacks call getEventList, which picks the endpoint and passes the result to processResponse
 * or processFail. Those two mutate eventList, the same list object the adapter displays, and then
 * notify the adapter. The first load starts from autoRefresh at the end of initView, after the
 * listener is registered.
 */
package com.zalbevia.student.activity.event;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.GlobalNavigationActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.EventListResponse;
import com.zalbevia.student.response.vo.Event;
import com.zalbevia.student.response.vo.Step;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.ProgressBar;
import com.zalbevia.student.view.RoundTextView;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;

/**
 * 活动列表页
 **/
public class EventListActivity extends BaseActivity {

    private static final String TAG = "EventListActivity";
    private BaseQuickAdapter<Event,BaseViewHolder> mAdapter;
    private RecyclerView eventListRv;
    private SmartRefreshLayout eventListSrl;
    private RelativeLayout emptyRl;
    /**
     * Backing list for the adapter. It is created once in initData and then only cleared and
     * appended to, so the adapter keeps seeing the same instance.
     */
    private List<Event> eventList;
    /**
     * Extra key shared by Start, which writes it, and initView, which reads it.
     */
    private static String INTENT_IS_JOINED = "intent_is_joined";
    /**
     * True selects getJoinedEventList, false selects getEventList, for every page request.
     */
    private boolean joined;
    /**
     * Page last requested. getEventList sets it, and the request callbacks read it when they run.
     */
    private int pageNumber = 1;
    /**
     * Used three ways: as the request size, as the threshold that enables load-more in
     * processResponse, and as the divisor in onLoadMore's page calculation.
     */
    private int pageSize = 15;


    /**
     * Opens the list with a page title and the joined flag. After starting the activity, it posts
     * an EnterPageEvent through the EventManager singleton.
     */
    public static void Start(Context context,String title,boolean isJoined) {
        Intent intent = new Intent(context, EventListActivity.class);
        intent.putExtra("intent_params_page_title",title);
        intent.putExtra(INTENT_IS_JOINED,isJoined);
        context.startActivity(intent);
        EventManager.GetInstance().post(new EventConsts.EnterPageEvent("EventListActivity"));
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance in the task. No
     * extras are added, so initView reads joined as false and the all-events list is loaded.
     */
    public static void StartSingleTask(Context ctx){
        Intent intent = new Intent(ctx,EventListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list);
        // initData must run first, because initView hands eventList to the adapter constructor.
        initData();
        initView();
    }

    private void initData(){
        eventList = new ArrayList<>();
    }

    private void initView() {
        // If the title is empty, the string resource is used as the page title.
        setTitle(StringUtils.isNotEmpty(title) ? title : Utils.getApp().getString(R.string.st_string_id369));
        // Defaults to false when the extra is absent, as it is after StartSingleTask.
        joined = getIntent().getBooleanExtra(INTENT_IS_JOINED, false);
        addBackBtn();
        eventListRv = findViewById(R.id.event_list_rv);
        eventListSrl = findViewById(R.id.event_list_srl);
        emptyRl = findViewById(R.id.empty_rl);
        SmartRefreshLayoutUtils.initSRLDefaultHeader(eventListSrl, mActivity);
        eventListRv.setLayoutManager(new LinearLayoutManager(mActivity));
        // Item spacing: the first row gets a 2dp top offset. Every later row gets −14dp, so each
        // card overlaps the one above it by 14dp. Both sides are pulled out by 1dp.
        eventListRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if(parent.getChildAdapterPosition(view) == 0){
                    outRect.top = ConvertUtils.dp2px(2);
                }else {
                    outRect.top = ConvertUtils.dp2px(-14);
                }
                outRect.left = ConvertUtils.dp2px(-1);
                outRect.right = ConvertUtils.dp2px(-1);
            }
        });
        // The adapter keeps a reference to eventList. processResponse changes that list in place
        // and then calls notifyDataSetChanged.
        eventListRv.setAdapter(mAdapter = new BaseQuickAdapter<Event,BaseViewHolder>(R.layout.item_event, eventList) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, Event item) {
                // ruleTypes 1 and 3 both use the common layout with different data sources, and 2
                // uses the rank layout. Any other ruleType binds no content here; only the click
                // listener below is set.
                if(item.ruleType == 1){
                    updateCommonItem(baseViewHolder,item);
                }

                if(item.ruleType == 3){
                    updateCommonItemNew(baseViewHolder,item);
                }else if (item.ruleType == 2){
                    updateRankItem(baseViewHolder,item);
                }

                // Taps are checked in order. A status other than 4 or 5 only shows a toast.
                // Otherwise a non-empty deepLinkUrl wins over the detail screens. Without a link,
                // ruleType 1 or 3 opens the detail screen and 2 opens the competition detail
                // screen by id.
                baseViewHolder.itemView.setOnClickListener(v -> {
                    if(item.status != 4 && item.status != 5){
                        ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id370));
                    }else if(StringUtils.isNotEmpty(item.deepLinkUrl)){
                        GlobalNavigationActivity.routeByLinkUrl(mActivity,item.deepLinkUrl);
                    }else if(item.ruleType == 1 || item.ruleType == 3){
                        EventDetailActivity.StartWithGetDetail(mActivity,item.id);
                    }else if(item.ruleType == 2){
                        EventCompetitionDetailActivity.Start(mActivity,item.id);
                    }
                });
            }

            // Binder for ruleType 3. Progress comes from finished tasks against the daily course
            // config. Unlike updateCommonItem, any missing part of the config falls back to 0
            // instead of throwing.
            private void updateCommonItemNew(BaseViewHolder baseViewHolder, Event item) {
                baseViewHolder.setGone(R.id.ie_common_ll,true);
                baseViewHolder.setGone(R.id.ie_rank_ll,false);
                baseViewHolder.setText(R.id.event_title_tv,item.title);
                // Optional.of needs a non-null item. A null count maps to an empty Optional, so
                // the result falls back to 0.
                int studentTaskFinishedCount = Optional.of(item).map(eachItem -> eachItem.studentTaskFinishedCount).orElse(0);
                // Any null link in formConfig → formDailyCourseConfig → dayAmount yields 0. For
                // example, a missing formDailyCourseConfig gives taskCount 0, so the progress bar
                // gets max 0.
                int taskCount = Optional.of(item).map(eachItem -> eachItem.formConfig).map(eachData -> eachData.formDailyCourseConfig).map(eachData -> eachData.dayAmount).orElse(0);
                // Builds prefix + finished + "/" + total + suffix. For example, 3 finished of 7
                // puts "3/7" between the two resource strings.
                baseViewHolder.setText(R.id.event_sign_day_count_tv,getString(R.string.st_string_id374)+ studentTaskFinishedCount +"/" +taskCount+getString(R.string.st_string_id375));
                ProgressBar event_sign_progress_pb = baseViewHolder.getView(R.id.event_sign_progress_pb);
                ImageView event_bear_iv = baseViewHolder.getView(R.id.event_bear_iv);
                ImageView event_hand_iv = baseViewHolder.getView(R.id.event_hand_iv);
                RoundTextView event_go_sign_tv = baseViewHolder.getView(R.id.event_go_sign_tv);
                event_sign_progress_pb.setMax(taskCount);
                event_sign_progress_pb.setProgress(studentTaskFinishedCount);
                // A recycled holder may still be showing a GIF started for an earlier item. It is
                // stopped here and both images are hidden below. Only status 4 makes them visible
                // and loads the GIFs again.
                Drawable bearDrawable = event_bear_iv.getDrawable();
                if (bearDrawable instanceof GifDrawable) {
                    GifDrawable gifDrawable = (GifDrawable) bearDrawable;
                    if (gifDrawable.isRunning()) {
                        gifDrawable.stop();
                    }
                }
                Drawable handDrawable = event_hand_iv.getDrawable();
                if (handDrawable instanceof GifDrawable) {
                    GifDrawable gifDrawable = (GifDrawable) handDrawable;
                    if (gifDrawable.isRunning()) {
                        gifDrawable.stop();
                    }
                }
                event_bear_iv.setVisibility(View.GONE);
                event_hand_iv.setVisibility(View.GONE);
                // Status 3 sets the full not-started look. Unknown statuses are logged and change
                // nothing further.
                switch (item.status){
                    case 3:
                        updateNotStartedState(baseViewHolder, event_sign_progress_pb, event_go_sign_tv);
                        break;
                    // Ongoing: blue progress and button with dark text. Glide.with(activity) ties
                    // both GIF loads to this activity's lifecycle.
                    case 4:
                        baseViewHolder.setText(R.id.event_status_tv,getString(R.string.st_string_id371));
                        baseViewHolder.setImageResource(R.id.event_status_iv,R.drawable.img_acticity_ongoing);
                        event_sign_progress_pb.setProgressColor(ContextCompat.getColor(mActivity,R.color.blue_o));
                        baseViewHolder.setTextColor(R.id.event_status_tv, ContextCompat.getColor(mActivity,R.color.black_d));
                        baseViewHolder.setTextColor(R.id.event_title_tv, ContextCompat.getColor(mActivity,R.color.black_d));
                        baseViewHolder.setTextColor(R.id.event_sign_day_count_tv, ContextCompat.getColor(mActivity,R.color.black_d));
                        baseViewHolder.setTextColor(R.id.event_tip_tv, ContextCompat.getColor(mActivity,R.color.black_d));
                        event_go_sign_tv.setSolidColor(ContextCompat.getColor(mActivity,R.color.blue_o));
                        event_bear_iv.setVisibility(View.VISIBLE);
                        event_hand_iv.setVisibility(View.VISIBLE);
                        Glide.with(EventListActivity.this).asGif().load(R.drawable.gif_event_bear).into(event_bear_iv);
                        Glide.with(EventListActivity.this).asGif().load(R.drawable.gif_event_hand).into(event_hand_iv);
                        break;
                    // Ended: yellow progress and button, the end icon, and a fixed 60dp button
                    // width.
                    case 5:
                        baseViewHolder.setText(R.id.event_status_tv,Utils.getApp().getString(R.string.st_string_id372));
                        baseViewHolder.setText(R.id.event_tip_tv,Utils.getApp().getString(R.string.st_string_id386));
                        baseViewHolder.setText(R.id.event_go_sign_tv,Utils.getApp().getString(R.string.st_string_id377));
                        // The cast requires the button's parent to be a RelativeLayout. Any other
                        // parent would throw ClassCastException here.
                        RelativeLayout.LayoutParams evlp_lockparams = (RelativeLayout.LayoutParams)event_go_sign_tv.getLayoutParams();
                        evlp_lockparams.width = ViewUtils.dp2px(mActivity, 60);
                        event_go_sign_tv.setLayoutParams(evlp_lockparams);
                        event_sign_progress_pb.setProgressColor(ContextCompat.getColor(mActivity, R.color.yellow_d));
                        baseViewHolder.setImageResource(R.id.event_status_iv, R.drawable.img_activity_end);
                        baseViewHolder.setTextColor(R.id.event_status_tv, ContextCompat.getColor(mActivity,R.color.black_d));
                        baseViewHolder.setTextColor(R.id.event_title_tv, ContextCompat.getColor(mActivity,R.color.black_d));
                        baseViewHolder.setTextColor(R.id.event_sign_day_count_tv, ContextCompat.getColor(mActivity,R.color.black_d));
                        baseViewHolder.setTextColor(R.id.event_tip_tv, ContextCompat.getColor(mActivity,R.color.black_d));
                        event_go_sign_tv.setSolidColor(ContextCompat.getColor(mActivity,R.color.yellow_d));
                        break;
                    // Closed: grey progress and button, the close icon, and lighter text colors.
                    case 6:
                        baseViewHolder.setText(R.id.event_status_tv,Utils.getApp().getString(R.string.st_string_id373));
                        baseViewHolder.setText(R.id.event_tip_tv,Utils.getApp().getString(R.string.st_string_id370));
                        baseViewHolder.setText(R.id.event_go_sign_tv,Utils.getApp().getString(R.string.st_string_id377));
                        RelativeLayout.LayoutParams evlp_lockparams1 = (RelativeLayout.LayoutParams)event_go_sign_tv.getLayoutParams();
                        evlp_lockparams1.width = ViewUtils.dp2px(mActivity, 60);
                        event_go_sign_tv.setLayoutParams(evlp_lockparams1);
                        event_sign_progress_pb.setProgressColor(ContextCompat.getColor(mActivity, R.color.gray_b));
                        baseViewHolder.setImageResource(R.id.event_status_iv, R.drawable.img_activity_close);
                        baseViewHolder.setTextColor(R.id.event_status_tv, ContextCompat.getColor(mActivity,R.color.black_b));
                        baseViewHolder.setTextColor(R.id.event_title_tv, ContextCompat.getColor(mActivity,R.color.black_b));
                        baseViewHolder.setTextColor(R.id.event_sign_day_count_tv, ContextCompat.getColor(mActivity,R.color.black_b));
                        baseViewHolder.setTextColor(R.id.event_tip_tv, ContextCompat.getColor(mActivity,R.color.black_b));
                        event_go_sign_tv.setSolidColor(ContextCompat.getColor(mActivity,R.color.gray_b));
                        break;
                    // Statuses other than 3 to 6 only log. Texts and colors are left as they were
                    // before this call; only the GIFs were reset above.
                    default:
                        Log.i(TAG, "updateCommonItemNew -> default status: " + item.status);
                        break;
                }
            }

            // Binder for ruleType 2. It shows the rank layout instead of the common one, with a
            // cover, a date range, a title and a status badge.
            private void updateRankItem(BaseViewHolder viewHolder,Event item){
                viewHolder.setGone(R.id.ie_common_ll,false);
                viewHolder.setGone(R.id.ie_rank_ll,true);
                ImageView coverIv = viewHolder.getView(R.id.ie_cover_iv);
                // The drawable is the placeholder used by ImageManager's Glide load.
                ImageManager.GetInstance().displayGlideImage(mActivity,item.coverUrl,coverIv,R.drawable.default_land_20200215);
                // Start and end are formatted with the same helper. The end goes through
                // getEndTimeStr, so an end at exactly midnight shows the previous day.
                viewHolder.setText(R.id.ie_time_tv,CommonUtils.GetDateDotString(item.startTime) + "-" + getEndTimeStr(item.endTime));
                viewHolder.setText(R.id.ie_title_tv,item.title);
                // Only statuses 4, 5 and 6 set the badge text and icon. Any other status sets
                // neither.
                switch (item.status){
                    case 4:
                        viewHolder.setText(R.id.ie_status_tv,Utils.getApp().getString(R.string.st_string_id371));
                        viewHolder.setImageResource(R.id.ie_status_iv,R.drawable.ic_activities_s);
                        break;
                    case 6:
                        viewHolder.setText(R.id.ie_status_tv,Utils.getApp().getString(R.string.st_string_id373));
                        viewHolder.setImageResource(R.id.ie_status_iv,R.drawable.ic_activities_d);
                        break;
                    case 5:
                        viewHolder.setText(R.id.ie_status_tv,Utils.getApp().getString(R.string.st_string_id372));
                        viewHolder.setImageResource(R.id.ie_status_iv,R.drawable.ic_activities_n);
                        break;
                }
            }

            // Binder for ruleType 1. Progress is finished steps against
            // formConfig.formDailyStepConfig.dayAmount. That chain is read directly, so formConfig
            // and formDailyStepConfig must be non-null or binding throws NullPointerException.
            private void updateCommonItem(BaseViewHolder baseViewHolder, Event item) {
                baseViewHolder.setGone(R.id.ie_common_ll,true);
                baseViewHolder.setGone(R.id.ie_rank_ll,false);
                baseViewHolder.setText(R.id.event_title_tv,item.title);
                // Same prefix/suffix text as the ruleType 3 binder, but it uses step counts
                // instead of task counts.
                baseViewHolder.setText(R.id.event_sign_day_count_tv,Utils.getApp().getString(R.string.st_string_id374)+item.studentStepFinishedCount+"/"+item.formConfig.formDailyStepConfig.dayAmount+Utils.getApp().getString(R.string.st_string_id375));
                ProgressBar event_sign_progress_pb = baseViewHolder.getView(R.id.event_sign_progress_pb);
                ImageView event_bear_iv = baseViewHolder.getView(R.id.event_bear_iv);
                ImageView event_hand_iv = baseViewHolder.getView(R.id.event_hand_iv);
                RoundTextView event_go_sign_tv = baseViewHolder.getView(R.id.event_go_sign_tv);
                event_sign_progress_pb.setMax(item.formConfig.formDailyStepConfig.dayAmount);
                event_sign_progress_pb.setProgress(item.studentStepFinishedCount);
                // Stops GIFs left running on a recycled holder. Only the needFinishCount > 0
                // branch of status 4 shows them again.
                Drawable bearDrawable = event_bear_iv.getDrawable();
                if (bearDrawable instanceof GifDrawable) {
                    GifDrawable gifDrawable = (GifDrawable) bearDrawable;
                    if (gifDrawable.isRunning()) {
                        gifDrawable.stop();
                    }
                }
                Drawable handDrawable = event_hand_iv.getDrawable();
                if (handDrawable instanceof GifDrawable) {
                    GifDrawable gifDrawable = (GifDrawable) handDrawable;
                    if (gifDrawable.isRunning()) {
                        gifDrawable.stop();
                    }
                }
                event_bear_iv.setVisibility(View.GONE);
                event_hand_iv.setVisibility(View.GONE);

                // Status 4 picks its button and tip from the step list. Statuses 5 and 6 set fixed
                // looks. Every other status, 3 included, falls to the not-started look.
                switch (item.status){
                    case 4:
                        baseViewHolder.setText(R.id.event_status_tv,getString(R.string.st_string_id371));
                        baseViewHolder.setImageResource(R.id.event_status_iv,R.drawable.img_acticity_ongoing);
                        event_sign_progress_pb.setProgressColor(ContextCompat.getColor(mActivity,R.color.blue_o));
                        baseViewHolder.setTextColor(R.id.event_status_tv, ContextCompat.getColor(mActivity,R.color.black_d));
                        baseViewHolder.setTextColor(R.id.event_title_tv, ContextCompat.getColor(mActivity,R.color.black_d));
                        baseViewHolder.setTextColor(R.id.event_sign_day_count_tv, ContextCompat.getColor(mActivity,R.color.black_d));
                        baseViewHolder.setTextColor(R.id.event_tip_tv, ContextCompat.getColor(mActivity,R.color.black_d));
                        event_go_sign_tv.setSolidColor(ContextCompat.getColor(mActivity,R.color.blue_o));
                        // steps must be non-empty for get(0). With one step, the first and last
                        // are the same step. The branches are tested in order, so a first step
                        // with status 3 wins even when needFinishCount is positive. Example: first
                        // step 3 and needFinishCount 2 gives the 60dp button with tip 378 and no
                        // GIFs.
                        List<Step> steps = item.steps;
                        // 按第一步与最后一步的进度选择按钮与提示文案
                        if(steps.get(0).status == 3){
                            RelativeLayout.LayoutParams evlp_lockparams = (RelativeLayout.LayoutParams)event_go_sign_tv.getLayoutParams();
                            evlp_lockparams.width = ViewUtils.dp2px(mActivity, 60);
                            event_go_sign_tv.setLayoutParams(evlp_lockparams);

                            baseViewHolder.setText(R.id.event_go_sign_tv,Utils.getApp().getString(R.string.st_string_id377));
                            baseViewHolder.setText(R.id.event_tip_tv,getString(R.string.st_string_id378));
                        }else if((steps.get(steps.size() - 1).status == 5 ||
                                (steps.get(steps.size() - 1).status == 4 &&
                                        steps.get(steps.size() - 1).studentStepStatus != null &&
                                        steps.get(steps.size() - 1).studentStepStatus == 3)) &&
                                item.needFinishCount == 0){
                            // Reached when the last step has status 5, or has status 4 with a
                            // student status of 3, and nothing is left to finish. The null check
                            // before == 3 prevents unboxing a null studentStepStatus.
                            RelativeLayout.LayoutParams evlp_lockparams = (RelativeLayout.LayoutParams)event_go_sign_tv.getLayoutParams();
                            evlp_lockparams.width = ViewUtils.dp2px(mActivity, 60);
                            event_go_sign_tv.setLayoutParams(evlp_lockparams);
                            baseViewHolder.setText(R.id.event_go_sign_tv,Utils.getApp().getString(R.string.st_string_id377));
                            baseViewHolder.setText(R.id.event_tip_tv,Utils.getApp().getString(R.string.st_string_id380));
                        }else if(item.needFinishCount > 0){
                            // Something is still to be done today. The button is widened to 87dp
                            // for its longer text, and the animated images are shown.
                            RelativeLayout.LayoutParams evlp_lockparams = (RelativeLayout.LayoutParams)event_go_sign_tv.getLayoutParams();
                            evlp_lockparams.width = ViewUtils.dp2px(mActivity, 87);
                            event_go_sign_tv.setLayoutParams(evlp_lockparams);
                            baseViewHolder.setText(R.id.event_go_sign_tv,Utils.getApp().getString(R.string.st_string_id381));
                            baseViewHolder.setText(R.id.event_tip_tv,Utils.getApp().getString(R.string.st_string_id382));
                            event_bear_iv.setVisibility(View.VISIBLE);
                            event_hand_iv.setVisibility(View.VISIBLE);
                            Glide.with(EventListActivity.this).asGif().load(R.drawable.gif_event_bear).into(event_bear_iv);
                            Glide.with(EventListActivity.this).asGif().load(R.drawable.gif_event_hand).into(event_hand_iv);
                        }else{
                            // Remaining case: needFinishCount is 0 or negative and the last-step
                            // condition above did not hold.
                            RelativeLayout.LayoutParams evlp_lockparams = (RelativeLayout.LayoutParams)event_go_sign_tv.getLayoutParams();
                            evlp_lockparams.width = ViewUtils.dp2px(mActivity, 60);
                            event_go_sign_tv.setLayoutParams(evlp_lockparams);
                            baseViewHolder.setText(R.id.event_go_sign_tv,Utils.getApp().getString(R.string.st_string_id377));
                            baseViewHolder.setText(R.id.event_tip_tv,Utils.getApp().getString(R.string.st_string_id384));
                        }
                        break;
                    // Same ended look as status 5 in updateCommonItemNew.
                    case 5:
                        baseViewHolder.setText(R.id.event_status_tv,Utils.getApp().getString(R.string.st_string_id372));
                        baseViewHolder.setText(R.id.event_tip_tv,Utils.getApp().getString(R.string.st_string_id386));
                        baseViewHolder.setText(R.id.event_go_sign_tv,Utils.getApp().getString(R.string.st_string_id377));
                        RelativeLayout.LayoutParams evlp_lockparams2 = (RelativeLayout.LayoutParams)event_go_sign_tv.getLayoutParams();
                        evlp_lockparams2.width = ViewUtils.dp2px(mActivity, 60);
                        event_go_sign_tv.setLayoutParams(evlp_lockparams2);
                        event_sign_progress_pb.setProgressColor(ContextCompat.getColor(mActivity, R.color.yellow_d));
                        baseViewHolder.setImageResource(R.id.event_status_iv, R.drawable.img_activity_end);
                        baseViewHolder.setTextColor(R.id.event_status_tv, ContextCompat.getColor(mActivity,R.color.black_d));
                        baseViewHolder.setTextColor(R.id.event_title_tv, ContextCompat.getColor(mActivity,R.color.black_d));
                        baseViewHolder.setTextColor(R.id.event_sign_day_count_tv, ContextCompat.getColor(mActivity,R.color.black_d));
                        baseViewHolder.setTextColor(R.id.event_tip_tv, ContextCompat.getColor(mActivity,R.color.black_d));
                        event_go_sign_tv.setSolidColor(ContextCompat.getColor(mActivity,R.color.yellow_d));
                        break;
                    case 6:
                        baseViewHolder.setText(R.id.event_status_tv,Utils.getApp().getString(R.string.st_string_id373));
                        baseViewHolder.setText(R.id.event_tip_tv,Utils.getApp().getString(R.string.st_string_id370));
                        baseViewHolder.setText(R.id.event_go_sign_tv,Utils.getApp().getString(R.string.st_string_id377));
                        RelativeLayout.LayoutParams evlp_lockparams3 = (RelativeLayout.LayoutParams)event_go_sign_tv.getLayoutParams();
                        evlp_lockparams3.width = ViewUtils.dp2px(mActivity, 60);
                        event_go_sign_tv.setLayoutParams(evlp_lockparams3);
                        event_sign_progress_pb.setProgressColor(ContextCompat.getColor(mActivity, R.color.gray_b));
                        baseViewHolder.setImageResource(R.id.event_status_iv, R.drawable.img_activity_close);
                        baseViewHolder.setTextColor(R.id.event_status_tv, ContextCompat.getColor(mActivity,R.color.black_b));
                        baseViewHolder.setTextColor(R.id.event_title_tv, ContextCompat.getColor(mActivity,R.color.black_b));
                        baseViewHolder.setTextColor(R.id.event_sign_day_count_tv, ContextCompat.getColor(mActivity,R.color.black_b));
                        baseViewHolder.setTextColor(R.id.event_tip_tv, ContextCompat.getColor(mActivity,R.color.black_b));
                        event_go_sign_tv.setSolidColor(ContextCompat.getColor(mActivity,R.color.gray_b));
                        break;
                    // Unlike the ruleType 3 binder, every unhandled status here, 3 included, gets
                    // the not-started look instead of only a log line.
                    default:
                        updateNotStartedState(baseViewHolder, event_sign_progress_pb, event_go_sign_tv);
                        break;
                }
            }

            // Not-started look. Every view it touches is set, so a recycled holder keeps nothing
            // from the item bound before.
            private void updateNotStartedState(BaseViewHolder baseViewHolder, ProgressBar event_sign_progress_pb, RoundTextView event_go_sign_tv) {
                baseViewHolder.setText(R.id.event_status_tv,getString(R.string.st_string_id371));
                baseViewHolder.setText(R.id.event_tip_tv,getString(R.string.st_string_id378));
                baseViewHolder.setText(R.id.event_go_sign_tv,Utils.getApp().getString(R.string.st_string_id377));
                // Same 60dp width as the other non-wide states. It must be reset because a
                // recycled holder may carry the 87dp width.
                RelativeLayout.LayoutParams evlp_lockparams = (RelativeLayout.LayoutParams)event_go_sign_tv.getLayoutParams();
                evlp_lockparams.width = ViewUtils.dp2px(mActivity, 60);
                event_go_sign_tv.setLayoutParams(evlp_lockparams);
                event_sign_progress_pb.setProgressColor(ContextCompat.getColor(mActivity,R.color.blue_o));
                baseViewHolder.setImageResource(R.id.event_status_iv,R.drawable.img_acticity_ongoing);
                baseViewHolder.setTextColor(R.id.event_status_tv, ContextCompat.getColor(mActivity,R.color.black_d));
                baseViewHolder.setTextColor(R.id.event_title_tv, ContextCompat.getColor(mActivity,R.color.black_d));
                baseViewHolder.setTextColor(R.id.event_sign_day_count_tv, ContextCompat.getColor(mActivity,R.color.black_d));
                baseViewHolder.setTextColor(R.id.event_tip_tv, ContextCompat.getColor(mActivity,R.color.black_d));
                event_go_sign_tv.setSolidColor(ContextCompat.getColor(mActivity,R.color.blue_o));
            }
        });

        eventListSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Next page = loaded count / pageSize + 1. For example, 30 loaded items with
                // pageSize 15 requests page 3. Load-more is disabled after any short page, so this
                // runs only after full pages.
                getEventList(eventList.size() / pageSize + 1);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh always restarts at page 1, which clears the list in processResponse.
                getEventList(1);
            }
        });

        emptyRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // autoRefresh returns whether a refresh was actually started. The empty view is
                // hidden only then, so a refused call keeps it on screen.
                if(eventListSrl.autoRefresh()){
                    emptyRl.setVisibility(View.GONE);
                }
            }
        });

        // Blocks touches on the list while a refresh or load-more is running.
        eventListSrl.setDisableContentWhenRefresh(true);
        eventListSrl.setDisableContentWhenLoading(true);
        // Triggers onRefresh, and so getEventList(1), for the first load.
        eventListSrl.autoRefresh();
    }

    /**
     * The page is stored in the field before the request. The callbacks read that field when they
     * run, not the value it had when the request was sent.
     */
    private void getEventList(int currentPage){
        this.pageNumber = currentPage;
        if(joined){
            networkManager.getJoinedEventList(pageNumber, pageSize, new RequestListener<EventListResponse>() {
                @Override
                public void onSuccess(EventListResponse result) {
                    processResponse(pageNumber,result);
                }

                @Override
                public void onFailure(BaseException e, Throwable error) {
                    processFail(pageNumber,e,error);
                }
            });
        }else{
            networkManager.getEventList(pageNumber, pageSize, new RequestListener<EventListResponse>() {
                @Override
                public void onSuccess(EventListResponse result) {
                    processResponse(pageNumber,result);
                }

                @Override
                public void onFailure(BaseException e, Throwable error) {
                    processFail(pageNumber,e,error);
                }
            });
        }
    }

    /**
     * This parameter shadows the field of the same name. Page 1 replaces the list, and any other
     * page appends to it.
     */
    private void processResponse(int pageNumber,EventListResponse response){
        if(pageNumber == 1){
            eventList.clear();
            eventListSrl.finishRefresh(true);
            // The empty view is shown only on an empty first page. Nothing in this method hides it
            // again; its own click handler does that.
            if(response.events == null || response.events.size() == 0){
                emptyRl.setVisibility(View.VISIBLE);
            }
        } else {
            eventListSrl.finishLoadMore(true);
        }
        // A full page of exactly 15 keeps load-more on, and 0 to 14 or null turns it off. With
        // exactly 15 events in all, the second request returns 0 and disables it.
        if(response.events == null || response.events.size() < pageSize){
            eventListSrl.setEnableLoadMore(false);
        }else {
            eventListSrl.setEnableLoadMore(true);
        }
        // A null event list adds nothing, but the adapter is still notified.
        if(response.events != null){
            eventList.addAll(response.events);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Ends the running refresh or load-more as failed. The network manager then handles the error
     * for every page.
     */
    private void processFail(int currentPage,BaseException e, Throwable error){
        if(currentPage == 1){
            eventListSrl.finishRefresh(false);
            // The retry hint appears only when nothing is displayed. A failed refresh over loaded
            // items keeps them on screen. Its retry hides the hint only if autoRefresh actually
            // started.
            if(eventList.size() == 0){
                showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(eventListSrl.autoRefresh()){
                            hideHintView();
                        }
                    }
                });
            }
        } else {
            eventListSrl.finishLoadMore(false);
        }
        networkManager.handleNetworkFailure(e,error);
    }

    /**
     * 把零点改为昨天
     */
    private String getEndTimeStr(long time){
        // Uses the device's default time zone and locale through Calendar.getInstance().
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int mill = calendar.get(Calendar.MILLISECOND);
        // Only exactly 00:00:00.000 moves back a day. For example, midnight at the start of a day
        // shows the day before, while 00:00:01 keeps its own date.
        if (hour == 0 && minute == 0 && second == 0 && mill == 0) {
            calendar.add(Calendar.DAY_OF_YEAR, -1);
        }
        // Formatted with the same helper used for the start time, so both ends of the range match.
        return CommonUtils.GetDateDotString(calendar.getTimeInMillis());
    }
}
