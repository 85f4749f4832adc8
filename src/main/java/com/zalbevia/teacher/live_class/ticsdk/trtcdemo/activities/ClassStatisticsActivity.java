/*
 * Shows end-of-class statistics for one classroom whose id arrives in the launching intent.
 * onCreate runs initData, then initView, then getClassroomDetail, and the fetch result goes to
 * updateView. updateView builds a seven-tick time axis, places the planned-end and real-end
 * markers on it, fills the shared student list and shows the joined count and duration. The
 * adapter draws each student row against the axis bounds that updateView stores. A click on any of
 * the four column headers sets currentSortProp and calls updateSortMap, which cycles that column's
 * sort state and re-sorts the same list in place.
 */
package com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.ClassroomDetailResponse;
import com.zalbevia.teacher.response.vo.ActiveTime;
import com.zalbevia.teacher.response.vo.Classroom;
import com.zalbevia.teacher.response.vo.IMUser;
import com.zalbevia.teacher.response.vo.Period;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.DashView;
import com.zalbevia.student.view.IconFontTextView;
import com.zalbevia.teacher.view.LiveStatisticsView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Runs full screen with no title bar; other screens open it through Start.
 */
public class ClassStatisticsActivity extends BaseActivity {

    /**
     * Intent extra key for the classroom id; initData reads it with 0 as the default when it is
     * absent.
     */
    public static final String PARAMS_CLASSROOM_ID = "PARAMS_CLASSROOM_ID";
    protected View loadingView;
    private long classroomId;
    /**
     * Left edge of the time axis, which is the class start rounded down to a five-minute mark;
     * graduationEndTime is six tick intervals later. updateView sets both and convert reads them,
     * so every row uses the same axis.
     */
    private long graduationStartTime;
    private long graduationEndTime;

    private IconFontTextView closeIftv;
    private PercentRelativeLayout time_graduation_text_prl;

    private LinearLayout titleLl;
    private RecyclerView classStatisticsListRv;

    private PercentRelativeLayout time_graduation_prl;
    private TextView planEndTv;
    private LinearLayout planEndTimeLl;
    private DashView planEndDv;
    private LinearLayout planEndLl;
    private TextView realEndTv;
    private LinearLayout realEndTimeLl;
    private DashView realEndDv;
    private LinearLayout realEndLl;
    private TextView studentCountTv;
    private TextView liveDurationTv;

    /**
     * This same list instance is handed to the adapter, so addAll and Collections.sort change the
     * rows directly and only need a notifyDataSetChanged afterwards.
     */
    private List<IMUser> imUserList;
    private ClassStatisticsAdapter classStatisticsAdapter;

    private DashView planEndIndicatorDv;
    private DashView realEndIndicatorDv;

    private ImageView answerCorrectRateSortIv;
    private LinearLayout answerCorrectRateContainerLl;
    private ImageView pkCorrectRateSortIv;
    private LinearLayout pkCorrectRateContainerLl;
    private ImageView raisehandCountSortIv;
    private LinearLayout raisehandCountContainerLl;
    private ImageView flowerCountSortIv;
    private LinearLayout flowerCountContainerLl;

    /**
     * Maps each sort key to its header arrow icon; its keys must match those of sortPropMap,
     * because updateSortMap looks up an icon for every entry in that map.
     */
    private HashMap<String, ImageView> propImageViewMap;

    /**
     * Sort state for each key, one of SORT_NONE, SORT_ASC or SORT_DESC; after updateSortMap at
     * most one key holds a state other than SORT_NONE.
     */
    private HashMap<String, Byte> sortPropMap;

    /**
     * Null until the first header click; it must be the name of a public IMUser field, because
     * sortIMUserList reads that field by reflection.
     */
    private String currentSortProp;

    private static final byte SORT_NONE = 1;

    private static final byte SORT_ASC = 2;

    private static final byte SORT_DESC = 3;

    /**
     * Passes the classroom id as a long extra under PARAMS_CLASSROOM_ID.
     */
    public static void Start(BaseActivity mActivity, long classroomId) {
        Intent intent = new Intent(mActivity, ClassStatisticsActivity.class);
        intent.putExtra(PARAMS_CLASSROOM_ID, classroomId);
        mActivity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise Android rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.te_activity_class_statistics);
        // initData must come first because initView hands imUserList to the adapter and fills
        // propImageViewMap. The fetch comes last because its callback writes into the views that
        // initView finds.
        initData();
        initView();
        getClassroomDetail();
    }

    private void initData() {
        imUserList = new ArrayList<>();
        classroomId = getIntent().getLongExtra(PARAMS_CLASSROOM_ID, 0);
        sortPropMap = new HashMap<>();
        sortPropMap.put("quizCorrectRate", SORT_NONE);
        sortPropMap.put("battleCorrectRate", SORT_NONE);
        sortPropMap.put("flowerCount", SORT_NONE);
        sortPropMap.put("respondQuestionCount", SORT_NONE);
        propImageViewMap = new HashMap<>();
    }

    private void initView() {
        closeIftv = (IconFontTextView) findViewById(R.id.close_iftv);
        planEndIndicatorDv = (DashView) findViewById(R.id.plan_end_indicator_dv);
        realEndIndicatorDv = (DashView) findViewById(R.id.real_end_indicator_dv);
        titleLl = (LinearLayout) findViewById(R.id.title_ll);
        classStatisticsListRv = (RecyclerView) findViewById(R.id.class_statistics_list_rv);
        time_graduation_text_prl = (PercentRelativeLayout) findViewById(R.id.time_graduation_text_prl);
        time_graduation_prl = (PercentRelativeLayout) findViewById(R.id.time_graduation_prl);
        planEndTv = (TextView) findViewById(R.id.plan_end_tv);
        planEndTimeLl = (LinearLayout) findViewById(R.id.plan_end_time_ll);
        planEndDv = (DashView) findViewById(R.id.plan_end_dv);
        planEndLl = (LinearLayout) findViewById(R.id.plan_end_ll);
        realEndTv = (TextView) findViewById(R.id.real_end_tv);
        realEndTimeLl = (LinearLayout) findViewById(R.id.real_end_time_ll);
        realEndDv = (DashView) findViewById(R.id.real_end_dv);
        realEndLl = (LinearLayout) findViewById(R.id.real_end_ll);
        studentCountTv = (TextView) findViewById(R.id.student_count_tv);
        liveDurationTv = (TextView) findViewById(R.id.live_duration_tv);


        // The adapter shares imUserList instead of holding a copy, so later changes to the list
        // reach the rows.
        classStatisticsListRv.setLayoutManager(new LinearLayoutManager(mActivity));
        classStatisticsAdapter = new ClassStatisticsAdapter(R.layout.te_item_class_statistics, imUserList);
        classStatisticsListRv.setAdapter(classStatisticsAdapter);


        // 初始化控件
        closeIftv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        planEndIndicatorDv.setDashColor(ContextCompat.getColor(mActivity, R.color.te_blue_c));
        planEndDv.setDashColor(ContextCompat.getColor(mActivity, R.color.te_blue_c));
        planEndDv.setOrientation((byte) 0);
        realEndIndicatorDv.setDashColor(ContextCompat.getColor(mActivity, R.color.te_red_e));
        realEndDv.setDashColor(ContextCompat.getColor(mActivity, R.color.te_red_e));
        realEndDv.setOrientation((byte) 0);
        ((TextView) findViewById(R.id.real_end_indicator_tv)).setText(Utils.getApp().getString(R.string.te_string_id1273));


        answerCorrectRateSortIv = (ImageView) findViewById(R.id.answer_correct_rate_sort_iv);
        answerCorrectRateContainerLl = (LinearLayout) findViewById(R.id.answer_correct_rate_container_ll);
        pkCorrectRateSortIv = (ImageView) findViewById(R.id.pk_correct_rate_sort_iv);
        pkCorrectRateContainerLl = (LinearLayout) findViewById(R.id.pk_correct_rate_container_ll);
        raisehandCountSortIv = (ImageView) findViewById(R.id.raisehand_count_sort_iv);
        raisehandCountContainerLl = (LinearLayout) findViewById(R.id.raisehand_count_container_ll);
        flowerCountSortIv = (ImageView) findViewById(R.id.flower_count_sort_iv);
        flowerCountContainerLl = (LinearLayout) findViewById(R.id.flower_count_container_ll);

        // Each header click only records its key; updateSortMap then decides the direction from
        // the key's stored state.
        answerCorrectRateContainerLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentSortProp = "quizCorrectRate";
                updateSortMap();
            }
        });

        pkCorrectRateContainerLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentSortProp = "battleCorrectRate";
                updateSortMap();
            }
        });

        raisehandCountContainerLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentSortProp = "respondQuestionCount";
                updateSortMap();
            }
        });

        flowerCountContainerLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentSortProp = "flowerCount";
                updateSortMap();
            }
        });

        // These keys are the same four strings used in initData and in the click handlers.
        propImageViewMap.put("quizCorrectRate", answerCorrectRateSortIv);
        propImageViewMap.put("battleCorrectRate", pkCorrectRateSortIv);
        propImageViewMap.put("respondQuestionCount", raisehandCountSortIv);
        propImageViewMap.put("flowerCount", flowerCountSortIv);
    }

    /**
     * Cycles the clicked key between ascending and descending and resets every other key to
     * SORT_NONE with the default icon. On the first click on "quizCorrectRate" the state goes from
     * NONE to ASC with the ascending icon, the second click gives DESC, and the third gives ASC
     * again. The list is re-sorted after the icons change.
     */
    private void updateSortMap() {
        Iterator<Map.Entry<String, Byte>> sortPropMapIterator = sortPropMap.entrySet().iterator();
        while (sortPropMapIterator.hasNext()) {
            Map.Entry<String, Byte> entry = sortPropMapIterator.next();
            ImageView imageView = propImageViewMap.get(entry.getKey());
            if (entry.getKey().equals(currentSortProp)) {
                imageView.setVisibility(View.VISIBLE);
                Byte value = entry.getValue();
                switch (value.byteValue()) {
                    case SORT_NONE:
                    case SORT_DESC:
                        entry.setValue(SORT_ASC);
                        imageView.setImageResource(R.drawable.icon_sort_asc);
                        break;
                    default:
                        imageView.setImageResource(R.drawable.icon_sort_desc);
                        entry.setValue(SORT_DESC);
                        break;
                }
            } else {
                imageView.setImageResource(R.drawable.icon_sort_default);
                entry.setValue(SORT_NONE);
            }
        }

        sortIMUserList();
    }

    /**
     * Sorts imUserList in place by the public IMUser field named in currentSortProp, using the
     * direction stored in sortPropMap, then refreshes the rows.
     */
    private void sortIMUserList() {
        Collections.sort(imUserList, new Comparator<IMUser>() {
            @Override
            public int compare(IMUser o1, IMUser o2) {
                try {
                    // For both correct-rate columns, a student with a null or zero attempt count
                    // sorts after every student with attempts, whichever direction is chosen. Two
                    // such students compare as equal.
                    if (currentSortProp.equals("quizCorrectRate")) {
                        if (isIntegerEmpty(o1.quizCount) && isIntegerEmpty(o2.quizCount)) {
                            return 0;
                        } else if (o1.quizCount == null || o1.quizCount.intValue() == 0) {
                            return 1;
                        } else if (o2.quizCount == null || o2.quizCount.intValue() == 0) {
                            return -1;
                        }
                    }

                    if (currentSortProp.equals("battleCorrectRate")) {
                        if (isIntegerEmpty(o1.battleCount) && isIntegerEmpty(o2.battleCount)) {
                            return 0;
                        } else if (o1.battleCount == null || o1.battleCount.intValue() == 0) {
                            return 1;
                        } else if (o2.battleCount == null || o2.battleCount.intValue() == 0) {
                            return -1;
                        }
                    }

                    // the sort key is the name of a public IMUser field
                    Field prop = IMUser.class.getField(currentSortProp);

                    double valueA = Double.valueOf(String.valueOf(prop.get(o1)));

                    double valueB = Double.valueOf(String.valueOf(prop.get(o2)));
                    byte sort = sortPropMap.get(currentSortProp);
                    double result = 0;
                    // SORT_ASC orders smallest first and any other state orders largest first. The
                    // difference is reduced to its sign instead of being cast to int, so a gap
                    // such as 0.25 between two rates still counts as unequal.
                    if (sort == SORT_ASC) {
                        result = valueA - valueB;
                    } else {
                        result = valueB - valueA;
                    }
                    if (result > 0) {
                        return 1;
                    } else if (result < 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            }

            // Treats null and zero the same way, as "no attempts".
            private boolean isIntegerEmpty(Integer integer) {
                if (integer == null || integer.intValue() == 0) {
                    return true;
                }
                return false;
            }
        });
        classStatisticsAdapter.notifyDataSetChanged();
    }

    /**
     * Fills every statistics view from the fetched classroom: it sets the axis, the end markers,
     * the student rows, the joined count and the duration.
     */
    private void updateView(Classroom classroom) {

        // process classroom
        if (classroom.stopTime == 0) {
            classroom.stopTime = System.currentTimeMillis();
        }

        for (int i = 0; i < classroom.students.size(); i++) {
            ActiveTime activeTime = classroom.students.get(i).activeTime;
            if (activeTime == null || DataUtils.isListEmpty(activeTime.periods)) {
                continue;
            }
            for (int j = 0; j < activeTime.periods.size(); j++) {
                Period period = activeTime.periods.get(j);

                if (period.endTime == 0) {
                    period.endTime = System.currentTimeMillis();
                }
            }
        }

        // calculate time graduation
        long startTime = classroom.startTime;
        // The axis has to reach whichever end comes later, the real stop or the estimated stop.
        long endTime = classroom.stopTime > classroom.estimateStopTime ? classroom.stopTime : classroom.estimateStopTime;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startTime);
        int minutes = c.get(Calendar.MINUTE);
        int seconds = c.get(Calendar.SECOND);
        int millis = c.get(Calendar.MILLISECOND);
        // Rounds the start down to a five-minute mark. For example, 10:07:30.250 gives minutes % 5
        // = 2, so 2*60000 + 30000 + 250 = 150250 ms is subtracted, which gives 10:05:00.000.
        c.add(Calendar.MILLISECOND, (minutes % 5 * 60 * 1000 + seconds * 1000 + millis) * -1);
        graduationStartTime = c.getTimeInMillis();
        c = Calendar.getInstance();
        c.setTimeInMillis(endTime);
        minutes = c.get(Calendar.MINUTE);
        seconds = c.get(Calendar.SECOND);
        millis = c.get(Calendar.MILLISECOND);
        // Rounds the end up to the next five-minute mark unless it already sits on one. For
        // example, 11:12:40.000 moves by (5-2)*60000 - 40000 = 140000 ms to 11:15:00.000, while
        // 11:15:00.000 is left unchanged.
        if (seconds != 0 || millis != 0 || minutes % 5 != 0) {
            c.add(Calendar.MILLISECOND, (5 - minutes % 5) * 60 * 1000 - (seconds * 1000 + millis));
        }
        endTime = c.getTimeInMillis();
        // The tick spacing is chosen from the rounded span: up to 60 min gives 10 min, up to 90
        // gives 15, up to 120 gives 20, up to 180 gives 30, up to 270 gives 45, and anything
        // longer gives 60. Six intervals of that spacing cover the span for any span up to six
        // hours. For example, 10:05 to 11:15 is 70 min, so the spacing is 15 min.
        long freq = 60 * 60 * 1000;
        if (endTime - graduationStartTime <= 60 * 60 * 1000) {
            freq = 10 * 60 * 1000;
        } else if (endTime - graduationStartTime > 60 * 60 * 1000 && endTime - graduationStartTime <= 90 * 60 * 1000) {
            freq = 15 * 60 * 1000;
        } else if (endTime - graduationStartTime > 90 * 60 * 1000 && endTime - graduationStartTime <= 2 * 60 * 60 * 1000) {
            freq = 20 * 60 * 1000;
        } else if (endTime - graduationStartTime > 2 * 60 * 60 * 1000 && endTime - graduationStartTime <= 3 * 60 * 60 * 1000) {
            freq = 30 * 60 * 1000;
        } else if (endTime - graduationStartTime > 3 * 60 * 60 * 1000 && endTime - graduationStartTime <= 4.5 * 60 * 60 * 1000) {
            freq = 45 * 60 * 1000;
        }
        // The axis always has exactly six intervals; the rounded endTime only picks the spacing.
        // In the example above, the axis runs from 10:05 to 11:35.
        graduationEndTime = graduationStartTime + freq * 6;

        // Seven ticks are placed at 0, 1/6, …, 6/6 of the layout width. Each label sits in a
        // 1dp-wide wrapper that does not clip, so the 200dp-wide centred text spills out evenly on
        // both sides of its tick.
        for (int i = 0; i < 7; i++) {

            // add graduation text
            LinearLayout line = new LinearLayout(mActivity);
            line.setClipChildren(false);
            line.setClipToPadding(false);
            line.setGravity(Gravity.CENTER);
            PercentRelativeLayout.LayoutParams lineLayoutParams;
            lineLayoutParams = new PercentRelativeLayout.LayoutParams(
                    ViewUtils.dp2px(mActivity, 1),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lineLayoutParams.getPercentLayoutInfo().leftMarginPercent = i * (1f / 6f);
            line.setLayoutParams(lineLayoutParams);
            time_graduation_text_prl.addView(line);

            TextView tv = new TextView(mActivity);
            tv.setText(CommonUtils.GetTimeString(graduationStartTime + freq * i));
            tv.setTextSize(12);
            tv.setSingleLine(true);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_blue_h));
            LinearLayout.LayoutParams layoutParams;
            layoutParams = new LinearLayout.LayoutParams(
                    ViewUtils.dp2px(mActivity, 200),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(layoutParams);
            line.addView(tv);


            // add graduation dash
            View dash = new View(mActivity);
            dash.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.te_blue_h));
            PercentRelativeLayout.LayoutParams lp;
            lp = new PercentRelativeLayout.LayoutParams(
                    ViewUtils.dp2px(mActivity, 1),
                    ViewUtils.dp2px(mActivity, 2));
            lp.topMargin = ViewUtils.dp2px(mActivity, 1);
            lp.getPercentLayoutInfo().leftMarginPercent = i * (1f / 6f);
            dash.setLayoutParams(lp);
            time_graduation_prl.addView(dash);
        }


        // update student duration view
        imUserList.addAll(classroom.students);
        classStatisticsAdapter.notifyDataSetChanged();

        planEndTv.setText(CommonUtils.GetTimeString(classroom.estimateStopTime));
        realEndTv.setText(CommonUtils.GetTimeString(classroom.stopTime));


        // Marker position as a fraction of the axis. For example, with the axis starting at 10:05,
        // an estimated stop at 11:00 and 15-minute spacing, the fraction is 55/90 ≈ 0.611.
        PercentRelativeLayout.LayoutParams lp1 = (PercentRelativeLayout.LayoutParams) planEndLl.getLayoutParams();
        lp1.getPercentLayoutInfo().leftMarginPercent = (classroom.estimateStopTime - graduationStartTime) * 1f / (freq * 6);
        planEndLl.setLayoutParams(lp1);

        PercentRelativeLayout.LayoutParams lp2 = (PercentRelativeLayout.LayoutParams) realEndLl.getLayoutParams();
        lp2.getPercentLayoutInfo().leftMarginPercent = (classroom.stopTime - graduationStartTime) * 1f / (freq * 6);
        realEndLl.setLayoutParams(lp2);

        // delta is the planned-end label width plus 5dp, taken as a fraction of the screen width
        // less 387dp. When the two markers are closer than this, the label of the earlier marker
        // is pulled loose from its ALIGN_LEFT rule and placed delta to the left of the later
        // marker, so the two labels sit side by side.
        float delta = (int) (planEndTv.getPaint().measureText(CommonUtils.GetTimeString(classroom.estimateStopTime)) + ViewUtils.dp2px(mActivity, 5)) * 1f / (getResources().getDisplayMetrics().widthPixels - ViewUtils.dp2px(mActivity, 387));
        if (Math.abs(lp2.getPercentLayoutInfo().leftMarginPercent - lp1.getPercentLayoutInfo().leftMarginPercent) < delta) {
            if (classroom.stopTime > classroom.estimateStopTime) {
                PercentRelativeLayout.LayoutParams lp3 = (PercentRelativeLayout.LayoutParams) planEndTimeLl.getLayoutParams();
                lp3.removeRule(PercentRelativeLayout.ALIGN_LEFT);
                lp3.getPercentLayoutInfo().leftMarginPercent = lp2.getPercentLayoutInfo().leftMarginPercent - delta;
                planEndTimeLl.setLayoutParams(lp3);
            } else {
                PercentRelativeLayout.LayoutParams lp3 = (PercentRelativeLayout.LayoutParams) realEndTimeLl.getLayoutParams();
                lp3.removeRule(PercentRelativeLayout.ALIGN_LEFT);
                lp3.getPercentLayoutInfo().leftMarginPercent = lp1.getPercentLayoutInfo().leftMarginPercent - delta;
                realEndTimeLl.setLayoutParams(lp3);
            }
        }


        // A student counts as joined when they have at least one active period; the text shows
        // joined/total.
        int studentCount = classroom.students.size();
        int studentJoinCount = 0;
        for (int i = 0; i < studentCount; i++) {
            IMUser imUser = classroom.students.get(i);
            if (imUser.activeTime == null || DataUtils.isListEmpty(imUser.activeTime.periods)) {
                continue;
            } else {
                studentJoinCount++;
            }
        }

        studentCountTv.setText(Utils.getApp().getString(R.string.te_string_id1274) + studentJoinCount + "/" + studentCount);

        // The duration is in whole seconds from start to stop, shown as zero-padded hours:minutes
        // with seconds dropped. For example, 5430 s gives hour 1 and min (5430-3600)/60 = 30,
        // which is shown as "01:30".
        long duration = (classroom.stopTime - classroom.startTime) / 1000;
        int hour = (int) (duration / 60 / 60);
        int min = (int) ((duration - hour * 60 * 60) / 60);
        String durationStr = "";
        durationStr += (hour < 10 ? "0" + hour : hour) + ":";
        durationStr += (min < 10 ? "0" + min : min);
        liveDurationTv.setText(Utils.getApp().getString(R.string.te_string_id1275) + durationStr);
    }

    /**
     * Shows a loading indicator while the detail is fetched. On success it hides the indicator and
     * fills the screen. On failure it hides the indicator, passes the error to the network manager
     * and shows a hint view; tapping the hint removes it and starts this fetch again.
     */
    private void getClassroomDetail() {
        showLoading("");
        getNetworkManager().getClassroomDetail(classroomId, new RequestListener<ClassroomDetailResponse>() {

            @Override
            public void onSuccess(ClassroomDetailResponse response) {
                hideLoading();
                updateView(response.classroom);
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, throwable);
                showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideHintView();
                        getClassroomDetail();
                    }
                });
            }
        });
    }


    /**
     * Binds one student row: portrait, name, counts, the two colour-coded rates and an
     * active-period bar.
     */
    public class ClassStatisticsAdapter extends BaseQuickAdapter<IMUser, BaseViewHolder> {

        public ClassStatisticsAdapter(int layoutResId, List<IMUser> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder vh, IMUser student) {

            RoundedImageView studentPortraitRiv = vh.getView(R.id.student_portrait_riv);
            LiveStatisticsView studentDurationLsv = vh.getView(R.id.student_duration_lsv);
            TextView raisehandCountTv = vh.getView(R.id.raisehand_count_tv);
            TextView flowerCountTv = vh.getView(R.id.flower_count_tv);
            TextView studentNameTv = vh.getView(R.id.student_name_tv);
            TextView answerCorrectRateTv = vh.getView(R.id.answer_correct_rate_tv);
            TextView pkCorrectRateTv = vh.getView(R.id.pk_correct_rate_tv);

            ImageManager.GetInstance().displayStudentPortrait(student.portraitUrl, studentPortraitRiv);
            studentNameTv.setText(student.name);
            flowerCountTv.setText(student.flowerCount + "");
            raisehandCountTv.setText(student.respondQuestionCount + "");


            // A rate is shown only when the student has attempts. The fraction is turned into a
            // rounded percentage, so 0.795 gives 80, which is green; 60 to 79 is yellow and below
            // 60 is red. With no attempts the cell shows a white "-".
            if (student.quizCount != null && student.quizCount.intValue() != 0) {
                long correctRate = Math.round(student.quizCorrectRate * 100.0);
                if (correctRate >= 80) {
                    answerCorrectRateTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_green_a));
                } else if (correctRate >= 60) {
                    answerCorrectRateTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_yellow_f));
                } else {
                    answerCorrectRateTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_red_c));
                }
                answerCorrectRateTv.setText(correctRate + "%");
            } else {
                answerCorrectRateTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_white));
                answerCorrectRateTv.setText("-");
            }

            // The battle rate uses the same attempt check, rounding and colour thresholds as the
            // quiz rate.
            if (student.battleCount != null && student.battleCount.intValue() != 0) {
                long correctRate = Math.round(student.battleCorrectRate * 100.0);
                if (correctRate >= 80) {
                    pkCorrectRateTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_green_a));
                } else if (correctRate >= 60) {
                    pkCorrectRateTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_yellow_f));
                } else {
                    pkCorrectRateTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_red_c));
                }

                pkCorrectRateTv.setText(correctRate + "%");
            } else {
                pkCorrectRateTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_white));
                pkCorrectRateTv.setText("-");
            }

            // Every row gets the same axis bounds, so the period bars line up with the ticks drawn
            // in updateView.
            studentDurationLsv.setStartTime(graduationStartTime);
            studentDurationLsv.setEndTime(graduationEndTime);

            // A student with no active periods is given a null list, not an empty one.
            if (student.activeTime == null || DataUtils.isListEmpty(student.activeTime.periods)) {
                studentDurationLsv.setPeriodList(null);
            } else {
                studentDurationLsv.setPeriodList(student.activeTime.periods);
            }
        }
    }

}
