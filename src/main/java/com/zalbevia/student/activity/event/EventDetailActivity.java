/*
 * Shows one event's steps as markers over a background image that repeats down a reversed
 * RecyclerView, one row per image-height page. onCreate reads the event id and builds the list.
 * The first window focus fetches the event detail, then takes the background image from a cached
 * file or downloads it. processImage reads only the image bounds to get the height/width ratio,
 * builds the page rows, resizes the list, scrolls toward today's step and opens the rule or remedy
 * dialog. eventDetailResponse, stepList, imageRatio and useRemedyTimes are shared by the adapter
 * and the dialogs, so they must be set before rows are bound or markers are clicked.
 */
package com.zalbevia.student.activity.event;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.GlobalNavigationActivity;
import com.zalbevia.student.manager.EventHomeShowManager;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.DownloadListener;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.EventDetailResponse;
import com.zalbevia.student.response.vo.Event;
import com.zalbevia.student.response.vo.FormDailyStepConfig;
import com.zalbevia.student.response.vo.Step;
import com.zalbevia.student.response.vo.StudentAppStepPosition;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.RedDotHelper;
import com.zalbevia.teacher.utils.ViewUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Optional;

import net.soulwolf.widget.ratiolayout.RatioDatumMode;
import net.soulwolf.widget.ratiolayout.widget.RatioRelativeLayout;

import org.apache.commons.lang.StringUtils;

/**
 * Step positions are fractions of the screen width: x across, and y upward from the bottom of the
 * first page, so one page covers imageRatio units of y.
 */
public class EventDetailActivity extends BaseActivity {

    /**
     * Extra key under which the event id is passed; initData reads it back with 0 as the default
     * when it is absent.
     */
    public static final String INTENT_EVENT_ID = "INTENT_EVENT_ID";

    private RecyclerView stepListRv;
    private EventDetailAdapter adapter;
    /**
     * Adapter data: holds 0..num-1, one entry per background page, refilled in processImage.
     */
    private List<Integer> pageList;
    /**
     * Copy of the response's steps; adapter, click handler and remedy logic all index into this
     * list, and marker tags hold those indexes.
     */
    private List<Step>stepList;
    private RelativeLayout backRl;
    private RelativeLayout titleContainerRl;
    private RelativeLayout eventMoreRl;


    private long eventId;
    private EventDetailResponse eventDetailResponse;
    /**
     * Guards the detail fetch so it runs only on the first focus gain, not on every later focus
     * change.
     */
    private boolean hasInit;
    /**
     * Background height divided by width, e.g. 1620/1080 = 1.5, so each row is 1.5 screen widths
     * tall and holds steps with y from 1.5*page to 1.5*(page+1).
     */
    private float imageRatio;
    /**
     * Steps already made up through remedy; compared with event.remedyTimes to decide whether
     * chances remain.
     */
    private int useRemedyTimes;

    public static void Start(Context context, long eventId) {
        Intent intent = new Intent(context, EventDetailActivity.class);
        intent.putExtra(INTENT_EVENT_ID, eventId);
        context.startActivity(intent);
    }

    /**
     * Joined or force-joined events open the step map directly; otherwise the introduction page
     * opens, with the flag set when status is 5.
     */
    public static void Start(Context context, Event event) {
        if(event.forceJoin||event.isStudentJoined){
            EventDetailActivity.Start(context, event.id);
        }else {
            EventIntroductionActivity.Start(context, event.id,event.status==5);
        }
    }

    /**
     * Fetches the detail first so that the join check in Start(Context, Event) uses the server's
     * event; loading is hidden in both callbacks.
     */
    public static void StartWithGetDetail(BaseActivity activity, long eventId) {
        activity.showLoading(null, STYLE_TRANSPARENT);
        activity.getNetworkManager().getEventDetail(eventId, new RequestListener<EventDetailResponse>() {
            @Override
            public void onSuccess(EventDetailResponse response) {
                activity.hideLoading();
                Start(activity, response.event);
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                activity.hideLoading();
                activity.getNetworkManager().handleNetworkFailure(exception, throwable);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        initData();
        initView();

    }

    /**
     * The fetch waits for focus, so the views are laid out when processImage reads
     * stepListRv.getMeasuredHeight().
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !hasInit) {
            hasInit = true;
            getEventDetail();
        }
    }

    private void initData() {
        eventId = getIntent().getLongExtra(INTENT_EVENT_ID, 0);
        pageList = new ArrayList<>();
        stepList = new ArrayList<>();

    }

    private void initView() {
        stepListRv = (RecyclerView) findViewById(R.id.step_list_rv);
        backRl = (RelativeLayout)findViewById(R.id.back_rl);
        titleContainerRl = (RelativeLayout)findViewById(R.id.title_container_rl);
        eventMoreRl = (RelativeLayout)findViewById(R.id.event_more_rl);
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        eventMoreRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEventMorePopupWindow();
            }
        });
        // reverseLayout puts item 0 at the bottom, so page 0 is the lowest row and pages stack
        // upward, matching y measured from the bottom.
        stepListRv.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, true));
        adapter = new EventDetailAdapter(R.layout.item_step_container, pageList);
        stepListRv.setAdapter(adapter);

    }
    /**
     * Builds a 122dp dropdown with the introduction entry and, only when the event supports
     * home-page display, a show/hide toggle with its divider.
     */
    public void showEventMorePopupWindow(){
        final View view = LayoutInflater.from(mActivity).inflate(R.layout.popupwindow_event,null);
        //创建弹窗对象
        final PopupWindow mPopupWindow = new PopupWindow(view,
                ViewUtils.dp2px(getApplicationContext(), 122), ViewGroup.LayoutParams.WRAP_CONTENT,true);
        final TextView eventMoreOption1 = (TextView) view.findViewById(R.id.event_more_option1_tv);
        final TextView eventMoreOption2 = (TextView) view.findViewById(R.id.event_more_option2_tv);
        final View dividerView = (View) view.findViewById(R.id.divider_view);

        eventMoreOption1.setText(Utils.getApp().getString(R.string.st_event_introduction));

        //判断是否支持主页显示
        if(EventHomeShowManager.getInstance().hasHomePageShow(eventId)){
            //设置是否显示
            eventMoreOption2.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            // Label reflects the current state: cancel-show when already shown, show otherwise.
            if(EventHomeShowManager.getInstance().isEventHomePageShow(mActivity,eventId)){
                eventMoreOption2.setText(Utils.getApp().getString(R.string.st_event_cancel_show));
            }else {
                eventMoreOption2.setText(Utils.getApp().getString(R.string.st_event_show));
            }
            //设置点击显示
            eventMoreOption2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                    // The state is read again at click time, so the toggle flips whatever is
                    // stored now rather than what the label showed.
                    if(EventHomeShowManager.getInstance().isEventHomePageShow(mActivity,eventId)){
                        EventHomeShowManager.getInstance().setEventHomePageHidden(mActivity,eventId);
                    }else {
                        EventHomeShowManager.getInstance().setEventHomePageShow(mActivity,eventId);
                    }
                }
            });
        }else {
            eventMoreOption2.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }

        eventMoreOption1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                showEventRuleDialog(true);
            }
        });
        //设置popupwindow
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable so a touch outside the
        // popup dismisses it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        // Shifts the popup 82dp left of the anchor's left edge so the 122dp popup lines up under
        // the more button.
        mPopupWindow.showAsDropDown(eventMoreRl,ViewUtils.dp2px(getApplicationContext(), -82),0);

    }
    /**
     * Does nothing until the detail is loaded. When isShowRemedyDialog is true, closing with the
     * confirm button opens the remedy dialog, which itself returns early if no remedy applies.
     */
    private void showEventRuleDialog(final boolean isShowRemedyDialog) {
        if(eventDetailResponse == null || eventDetailResponse.event == null)
            return;
        Event event = eventDetailResponse.event;
        View view = getLayoutInflater().inflate(R.layout.dialog_event_rule, null);
        final Dialog eventRuleDialog = new Dialog(this, R.style.dialog);
        Window w = eventRuleDialog.getWindow();
        w.setWindowAnimations(R.style.dialog);
        w.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        w.setAttributes(lp);
        eventRuleDialog.setContentView(view);
        eventRuleDialog.setCanceledOnTouchOutside(false);

        TextView eventTitleTv = (TextView) view.findViewById(R.id.event_title_tv);
        TextView eventTimeTv = (TextView) view.findViewById(R.id.event_time_tv);
        TextView taskReleaseTimeTv = (TextView) view.findViewById(R.id.task_release_time_tv);
        TextView taskEndTimeTv = (TextView) view.findViewById(R.id.task_end_time_tv);
        TextView eventRuleTv = (TextView) view.findViewById(R.id.event_rule_tv);
        TextView eventDescriptionTv = (TextView) view.findViewById(R.id.event_description_tv);
        TextView iKnowTv = (TextView) view.findViewById(R.id.i_know_tv);

        eventTitleTv.setText(event.title);
        // The end date goes through getEndTimeStr, so an end at exactly midnight is shown as the
        // day before.
        eventTimeTv.setText(CommonUtils.GetDateDotString(event.startTime) + "--" + getEndTimeStr(event.endTime));
        // Uses the daily-step config, falls back to the daily-course config, and uses a fresh
        // default config if formConfig or both configs are null, so config is never null below.
        FormDailyStepConfig config = Optional.of(event)
                .map(e -> e.formConfig)
                .map(c -> c.formDailyStepConfig)
                .orElseGet(() -> Optional.of(event)
                        .map(e -> e.formConfig)
                        .map(c -> c.formDailyCourseConfig)
                        .orElse(new FormDailyStepConfig()));
        taskReleaseTimeTv.setText(getOffsetTimeStr(config.stepStartTimeOffsetMillis));
        taskEndTimeTv.setText(getOffsetTimeStr(config.stepEndTimeOffsetMillis));
        eventRuleTv.setText(event.ruleTypeStr);
        eventDescriptionTv.setText(event.introduction);

        iKnowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventRuleDialog.dismiss();
                if (isShowRemedyDialog) {
                    showRemedyDialog();
                }
            }
        });
        // The dialog is shown only if the activity is not destroyed, since this can run after an
        // asynchronous network callback.
        if (!isDestroyedCompatible())
            eventRuleDialog.show();
    }

    /**
     * Turns an offset in milliseconds into "HH:mm", dropping seconds and not wrapping past 24
     * hours. Example: 30,600,000 ms is 30600 s, hour 8 and minutes (30600-28800)/60 = 30, giving
     * "08:30:" and then "08:30" after the trailing colon is cut; 90,000,000 ms gives "25:00".
     */
    private String getOffsetTimeStr(long offsetTimeMillis){
        long totalSecond = offsetTimeMillis / 1000;
        int hour = (int)(totalSecond / (60 * 60));
        int minutes = (int)((totalSecond - hour * 60 * 60) / 60);
        String result = "";
        result += (hour < 10 ? "0" + hour : "" + hour) + ":";
        result += (minutes < 10 ? "0" + minutes : "" + minutes) + ":";
        result = result.substring(0, result.length() - 1);
        return result;
    }

    /**
     * Formats the end time of day in the default time zone, without the date.
     */
    private String getStepEndTimeStr(long endTime){
        DateFormat formatter = new SimpleDateFormat("HH:mm");
        return formatter.format(endTime);
    }

    /**
     * On success the loading view stays up until getBackgroundImage finishes. On failure a retry
     * hint is shown that reruns this whole fetch.
     */
    public void getEventDetail() {
        showLoading(null, BaseActivity.STYLE_TRANSPARENT);
        networkManager.getEventDetail(eventId, new RequestListener<EventDetailResponse>() {
            @Override
            public void onSuccess(EventDetailResponse response) {
                eventDetailResponse = response;
                // Assumes response.event is non-null; the detail is stored first because
                // processImage and the adapter read it.
                getBackgroundImage(response.event.studentAppBackgroundImageUrl);
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, throwable);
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
     * Reuses the downloaded file when it already exists at the path derived from the URL;
     * otherwise it downloads to that same path, which the adapter later loads each row's
     * background from.
     */
    private void getBackgroundImage(String imageUrl){
        final String savePath = GlobalSettingManager.GetDownloadSavePath(imageUrl);
        File file = new File(savePath);
        if (file.exists()) {
            hideLoading();
            processImage(file);
        } else {
            networkManager.downloadFile(imageUrl, savePath, false, new DownloadListener() {
                @Override
                public void onSuccess(File file) {
                    hideLoading();
                    processImage(file);
                }

                @Override
                public void onFailure(BaseException exception, Throwable throwable) {
                    hideLoading();
                    networkManager.handleNetworkFailure(exception, throwable);
                    showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideHintView();
                            // Retrying a failed download refetches the event detail as well, not
                            // only the image.
                            getEventDetail();
                        }
                    });
                }

                @Override
                public void onProgress(float progress) {

                }
            });
        }
    }

    /**
     * inJustDecodeBounds makes decodeFile fill only outWidth and outHeight without allocating the
     * bitmap pixels.
     */
    private void processImage(File imageFile) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        processImage(options);
    }

    private void processImage(BitmapFactory.Options options) {
        int width = options.outWidth;
        int height = options.outHeight;
        // Ratio is height over width of the image file, independent of screen size.
        imageRatio = height*1.0f/width;
        // Pixel height of one page when the image is drawn at full screen width, e.g. 1080 * 1.5 =
        // 1620.
        int bgHeight = (int) (ScreenUtils.getScreenWidth()*imageRatio);
        pageList.clear();
        stepList.clear();
        stepList.addAll(eventDetailResponse.event.steps);
        // Vertical allowance for a step marker, used when testing whether the top marker fits.
        int stepContainerHeight= ConvertUtils.dp2px(100);
        if(stepList.size()>0){
            // lastY ends as the largest step y, or stays 0 when every y is below 0.
            double lastY=0;
            for(int i=0;i< stepList.size();i++){
                Step step = stepList.get(i);
                StudentAppStepPosition position = step.studentAppStepPosition;
                if(position.y>=lastY){
                    lastY=position.y;
                }
            }

            // Pages needed to reach the top step. Example: ratio 1.5, lastY 2.0 gives
            // floor(1.33)+1 = 2 pages; lastY 3.0 gives 3 pages.
            int num = (int) (Math.floor(lastY/imageRatio)+1);
            for(int i=0;i<num;i++){
                pageList.add(i);
            }

            // Pixel height of the top step inside its own page plus 72dp. Example: ratio 1.5,
            // lastY 2.0, width 1080 gives 0.5*1080 = 540 px plus 72dp.
            double lastStepContainerBottomHeight =  lastY%imageRatio*ScreenUtils.getScreenWidth()+ConvertUtils.dp2px(72);
            // Single page whose top marker fits in the visible list: the list becomes one page
            // tall and its top margin is set to minus the height change, so the bottom edge stays
            // in place and only the top moves.
            if(lastStepContainerBottomHeight +stepContainerHeight<stepListRv.getMeasuredHeight()&&Math.floor(lastY/imageRatio)==0){
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) stepListRv.getLayoutParams();
                layoutParams.height= (int) (bgHeight);
                layoutParams.topMargin = -(layoutParams.height-stepListRv.getMeasuredHeight());
                stepListRv.setLayoutParams(layoutParams);

            }else if(lastStepContainerBottomHeight +stepContainerHeight<bgHeight){
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) stepListRv.getLayoutParams();
                layoutParams.height= (int) (stepListRv.getMeasuredHeight()+(bgHeight-lastStepContainerBottomHeight -stepContainerHeight));
                layoutParams.topMargin = -(layoutParams.height-stepListRv.getMeasuredHeight());
                stepListRv.setLayoutParams(layoutParams);
            }
            // Only events with status 4 keep their remedy count; any other status gets 0, which
            // hides remedy icons and the remedy dialog.
            if(eventDetailResponse.event.status != 4){
                eventDetailResponse.event.remedyTimes = 0;
            }
            // Must run after stepList is refilled, because it counts remedied steps in it.
            useRemedyTimes = getUseRemedyTimes();
            adapter.notifyDataSetChanged();
            // Finds the first step starting today and scrolls so its y lands near mid-screen.
            // Example: width 1080, height 1920, y 2.0 gives start 2160 and target 960, so
            // scrollBy(0, -1200).
            for(int i=0;i< stepList.size();i++){
                Step step = stepList.get(i);
                if(TimeUtils.isToday(step.startTime) ){
                    StudentAppStepPosition position = step.studentAppStepPosition;
                    int finalPosition = ScreenUtils.getScreenHeight()/2;
                    int startPosition = (int) (ScreenUtils.getScreenWidth()*position.y);
                    // Posted 2000 ms later because the rows from notifyDataSetChanged are not laid
                    // out yet at this point.
                    stepListRv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stepListRv.scrollBy(0,finalPosition-startPosition);
                        }
                    },2000);
                    break;
                }
            }
            // Red dot type 3 keyed by event id: the first visit shows the rules and then the
            // remedy dialog, later visits go straight to the remedy dialog.
            if(!RedDotHelper.isRedDotConsumed(3, "" + eventId) ){
                RedDotHelper.consumeRedDot(3, "" + eventId);
                showEventRuleDialog(true);
            }else{
                showRemedyDialog();
            }

        }else{
            // An event with no steps shows a message and closes the screen.
            showText(Utils.getApp().getString(R.string.st_string_id361));
            finish();
        }

    }

    /**
     * Each item is a page index; convert draws that page's background and adds a three-part marker
     * for each step whose y lies in the page.
     */
    public class EventDetailAdapter extends BaseQuickAdapter<Integer,BaseViewHolder>{

        public EventDetailAdapter(int layoutResId, List<Integer> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Integer item) {
            RatioRelativeLayout stepContainerRl = (RatioRelativeLayout) helper.getView(R.id.step_container_rl);
            // Row height is width times imageRatio, so rows match the background image and the
            // page math in processImage.
            stepContainerRl.setRatio(RatioDatumMode.DATUM_WIDTH,1,imageRatio);
            ImageView eventBgIv = (ImageView) helper.getView(R.id.event_bg_iv);
            // Rows are recycled, so markers added for an earlier page are removed before this
            // page's markers are added.
            stepContainerRl.removeAllViews();

            String bgUrl = eventDetailResponse.event.studentAppBackgroundImageUrl;
            ImageManager.GetInstance().displayGlideImage(mActivity, GlobalSettingManager.GetDownloadSavePath(bgUrl),eventBgIv);

            for(int k=0;k<stepList.size();k++){
                Step step = stepList.get(k);
                StudentAppStepPosition position = step.studentAppStepPosition;
                // Both ends are inclusive, so a step exactly on a page boundary is drawn on both
                // pages. Example: ratio 1.5, y 1.5 is kept on page 0 and page 1.
                if(position.y<imageRatio*item||position.y>imageRatio*(item+1)){
                    continue;
                }
                LayoutInflater mInflater = LayoutInflater.from(mActivity);
                View part1=mInflater.inflate(R.layout.item_step_part1, null);
                View part2=mInflater.inflate(R.layout.item_step_part2, null);
                View part3=mInflater.inflate(R.layout.item_step_part3, null);

                RelativeLayout.LayoutParams stepContainerLp = new RelativeLayout.LayoutParams(ConvertUtils.dp2px(90),ConvertUtils.dp2px(54));
                // Centers the 90x54dp middle part on the step point: y inside the page times
                // screen width, minus half the height (27dp), measured from the row bottom; x
                // times width minus 45dp.
                stepContainerLp.bottomMargin = (int)(position.y%imageRatio * ScreenUtils.getScreenWidth())-ConvertUtils.dp2px(27);
                stepContainerLp.leftMargin=(int)(position.x * ScreenUtils.getScreenWidth() )-ConvertUtils.dp2px(45);
                stepContainerLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                part2.setLayoutParams(stepContainerLp);
                // A generated id is needed because part1 and part3 are positioned relative to
                // part2 with ABOVE and ALIGN_TOP.
                part2.setId(ViewCompat.generateViewId());
                stepContainerRl.addView(part2);

                TextView stepCountTv = (TextView) part2.findViewById(R.id.step_count_tv);
                ImageView stepTipIv = (ImageView) part2.findViewById(R.id.step_tip_iv);
                stepCountTv.setText(step.idx+"");

                // The status icon part sits directly above the number part and shares its left
                // margin.
                RelativeLayout.LayoutParams part1Lp = new RelativeLayout.LayoutParams(ConvertUtils.dp2px(90),ConvertUtils.dp2px(45));
                part1Lp.addRule(RelativeLayout.ABOVE, part2.getId());
                part1Lp.leftMargin = stepContainerLp.leftMargin;
                part1.setLayoutParams(part1Lp);
                stepContainerRl.addView(part1);

                ImageView stepStatusIv = (ImageView) part1.findViewById(R.id.step_status_iv);

                // The time label is aligned to the number part's top and pushed 60dp down, placing
                // it below that part.
                RelativeLayout.LayoutParams part3Lp = new RelativeLayout.LayoutParams(ConvertUtils.dp2px(90),RelativeLayout.LayoutParams.WRAP_CONTENT);
                part3Lp.addRule(RelativeLayout.ALIGN_TOP,part2.getId());
                part3Lp.leftMargin = stepContainerLp.leftMargin;
                part3Lp.topMargin = ConvertUtils.dp2px(60);
                part3.setLayoutParams(part3Lp);
                stepContainerRl.addView(part3);

                TextView stepTimeTv = (TextView) part3.findViewById(R.id.step_time_tv);

                // Answerable step: a corrected step shows the done icon and no time; otherwise the
                // active icon and the end time of day are shown.
                if(step.status==4){//可答题
                    stepTipIv.setVisibility(View.VISIBLE);

                    if(step.studentStepStatus!=null&&step.studentStepStatus==3){//已订正
                        part3.setVisibility(View.GONE);
                        stepStatusIv.setImageResource(R.drawable.img_pickclock_n);
                    }else{
                        stepStatusIv.setImageResource(R.drawable.img_pickclock_s);
                        part3.setVisibility(View.VISIBLE);
                        stepTimeTv.setText(Utils.getApp().getString(R.string.st_string_id366) +
                                getStepEndTimeStr(step.endTime));
                    }

                }else if(step.status==3){//未开放
                    part1Lp.bottomMargin = -ConvertUtils.dp2px(5);
                    stepTipIv.setVisibility(View.GONE);
                    stepStatusIv.setImageResource(R.drawable.img_pickclock_l);
                    stepCountTv.setTextColor(ContextCompat.getColor(mActivity,R.color.black_b));
                    if(k==0){
                        part3Lp.topMargin = ConvertUtils.dp2px(52);
                        part3.setVisibility(View.VISIBLE);
                        stepTimeTv.setText(Utils.getApp().getString(R.string.st_string_id367) +
                                CommonUtils.GetChineseDateDotString(step.startTime));
                    }else{
                        Step preStep = stepList.get(k-1);
                        if(preStep.status==3){
                            part3.setVisibility(View.GONE);
                        }else{
                            part3Lp.topMargin = ConvertUtils.dp2px(52);
                            stepTimeTv.setText(Utils.getApp().getString(R.string.st_string_id367) +
                                    CommonUtils.GetChineseDateDotString(step.startTime));
                            part3.setVisibility(View.VISIBLE);

                        }
                    }

                }else{//补做
                    part1Lp.bottomMargin = -ConvertUtils.dp2px(2);
                    stepTipIv.setVisibility(View.GONE);
                    part3.setVisibility(View.GONE);
                    if(step.studentStepStatus!=null&&step.studentStepStatus==3){//已订正
                        stepStatusIv.setImageResource(R.drawable.img_pickclock_n);
                    }else{
                        if(eventDetailResponse.event.remedyTimes>useRemedyTimes){
                            stepStatusIv.setImageResource(R.drawable.ic_activities_r);
                        }else{
                            stepStatusIv.setImageResource(R.drawable.img_pickclock_d);
                        }



                    }
                }
                // Tags hold the stepList index that stepOnClickListener reads back.
                part1.setTag(k);
                part2.setTag(k);
                part3.setTag(k);
                part1.setOnClickListener(stepOnClickListener);
                part2.setOnClickListener(stepOnClickListener);
                part3.setOnClickListener(stepOnClickListener);

            }

        }

        /**
         * Shared by all markers. Events with ruleType 3 only get a toast; otherwise the action
         * follows the same status rules that chose the icons in convert.
         */
        private View.OnClickListener stepOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int) v.getTag();
                Step step = stepList.get(index);
                if (eventDetailResponse.event.ruleType==3 ) {
                    Toast.makeText(EventDetailActivity.this,"竖版不支持查看该内容，请使用横版查看",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(step.status==4){//可答题
                    gotoStepDetail(step);
                }else if(step.status==3){//未开放
                    showText(Utils.getApp().getString(R.string.st_string_id364));
                }else{//补做
                    if(step.studentStepStatus!=null&&step.studentStepStatus==3){//已订正
                        gotoStepDetail(step);
                    }else{
                        if(eventDetailResponse.event.remedyTimes>useRemedyTimes){//还有补作机会
                            gotoStepDetail(step);
                        }else{
                            showText(Utils.getApp().getString(R.string.st_string_id365));
                        }
                    }
                }

            }
        };

    }

    /**
     * Counts steps that are corrected (studentStepStatus 3) and marked as remedied;
     * event.remedyTimes minus this is the number of chances left.
     */
    public int getUseRemedyTimes(){
        int remedyTimes=0;
        for(int i=0;i<stepList.size();i++){
            Step step = stepList.get(i);
            if(step.studentStepStatus!=null&&step.studentStepStatus==3&&step.isRemedied){
                remedyTimes = remedyTimes+1;
            }
        }
        return remedyTimes;
    }

    /**
     * Returns when no chances remain; otherwise offers the latest missed step that is neither
     * answerable, unopened nor corrected, and returns if there is none.
     */
    private void showRemedyDialog(){

        if(eventDetailResponse.event.remedyTimes<=useRemedyTimes)
            return;

        Step mainStep = null;//要补做的step
        // Scans from the end so the highest-index qualifying step is chosen.
        for (int i = stepList.size()-1; i >= 0; i--) {
            Step item = stepList.get(i);
            if ((item.status==4 || item.status==3) || (item.studentStepStatus!=null && item.studentStepStatus==3)) {
                continue;
            }
            mainStep = item;
            break;
        }

        if(mainStep==null)
            return;
        final Step finalMissingStep = mainStep;
        View view = getLayoutInflater().inflate(R.layout.dialog_step_remedy, null);
        final Dialog stepRemedyDialog = new Dialog(this, R.style.dialog);
        Window w = stepRemedyDialog.getWindow();
        w.setWindowAnimations(R.style.dialog);
        w.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        w.setAttributes(lp);
        stepRemedyDialog.setContentView(view);
        stepRemedyDialog.setCanceledOnTouchOutside(false);

        TextView dialogDetailTv = (TextView) view.findViewById(R.id.dialog_detail_tv);
        TextView tvGoSign = (TextView) view.findViewById(R.id.go_sign_tv);
        ImageView closeIv = (ImageView) view.findViewById(R.id.close_iv);

        dialogDetailTv.setText(String.format(Utils.getApp().getString(R.string.st_string_id363),mainStep.idx));

        tvGoSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepRemedyDialog.dismiss();
                // The ruleType 3 check is repeated here because this path bypasses
                // stepOnClickListener.
                if (eventDetailResponse.event.ruleType==3 ) {
                    Toast.makeText(EventDetailActivity.this,"竖版不支持查看该内容，请使用横版查看",Toast.LENGTH_SHORT).show();
                    return;
                }
                gotoStepDetail(finalMissingStep);
            }
        });
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepRemedyDialog.dismiss();
            }
        });

        if (!isDestroyedCompatible()) {
            stepRemedyDialog.show();
        }

    }

    /**
     * An end time at exactly 00:00:00.000 in the default time zone counts as the end of the
     * previous day. Example: an end at midnight starting the 11th shows the 10th; one second later
     * shows the 11th.
     */
    private String getEndTimeStr(long endTime) {
        Calendar endTimeCal = Calendar.getInstance();
        endTimeCal.setTimeInMillis(endTime);
        int hour = endTimeCal.get(Calendar.HOUR_OF_DAY);
        int minute = endTimeCal.get(Calendar.MINUTE);
        int second = endTimeCal.get(Calendar.SECOND);
        int milliSecond = endTimeCal.get(Calendar.MILLISECOND);
        if (hour == 0 && minute == 0 && second == 0 && milliSecond == 0) {
            endTimeCal.add(Calendar.DAY_OF_YEAR, -1);
        }
        return CommonUtils.GetDateDotString(endTimeCal.getTimeInMillis());
    }

    /**
     * A non-empty deep link is routed through the global navigator; otherwise the step detail
     * screen opens by step id.
     */
    private void gotoStepDetail(Step step) {
        if(StringUtils.isNotEmpty(step.deepLinkUrl)){
            GlobalNavigationActivity.routeByLinkUrl(mActivity, step.deepLinkUrl);
        }else{
            StepDetailActivity.Start(mActivity, step.id);
        }
    }
}
