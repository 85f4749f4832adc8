/*
 * Shows a full-screen dialog that cannot be cancelled by back or outside taps, listing per-student
 * statistics for one classroom fetched by id. On creation it reads the arguments, binds the views,
 * then requests the classroom detail behind a loading overlay. Success fills the student list and
 * builds a time axis. Failure shows a tappable hint that retries. The axis bounds in
 * graduationStartTime and graduationEndTime are shared with the adapter, so every row's duration
 * bar uses the same scale. Column header taps cycle a sort state in sortPropMap and re-sort
 * imUserList in place, which is the same list the adapter renders.
 */
package com.zalbevia.student.live_class.ticsdk.trtcdemo.activities.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.live_class.ticsdk.trtcdemo.activities.TICClassMainLandScopeActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.ClassroomDetailResponse;
import com.zalbevia.student.response.vo.ActiveTime;
import com.zalbevia.student.response.vo.Classroom;
import com.zalbevia.student.response.vo.IMUser;
import com.zalbevia.student.response.vo.Period;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.DashView;
import com.zalbevia.student.view.IconFontTextView;
import com.zalbevia.student.view.LiveStatisticsView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Must be attached to a TICClassMainLandScopeActivity, because onAttach casts the host context to
 * that type and all network calls go through it.
 */
public class ClassStatisticsDialog extends DialogFragment {

    public static final String PARAMS_CLASSROOM_ID = "PARAMS_CLASSROOM_ID";
    public static final String PARAMS_IS_END = "PARAMS_IS_END";
    /**
     * Per-column sort states stored in sortPropMap; only the tapped column is ever ASC or DESC,
     * and every other column is NONE.
     */
    private static final byte SORT_NONE = 1;
    private static final byte SORT_ASC = 2;
    private static final byte SORT_DESC = 3;
    private TICClassMainLandScopeActivity activity;
    private Dialog dialog;
    private IconFontTextView closeIftv;
    private RecyclerView classStatisticsListRv;
    private ClassStatisticsAdapter classStatisticsAdapter;
    private TextView studentCountTv;
    private TextView liveDurationTv;
    private TextView realEndTv;
    private TextView planEndTv;
    private DashView planEndIndicatorDv;
    private DashView realEndIndicatorDv;
    private PercentRelativeLayout time_graduation_text_prl;
    private PercentRelativeLayout time_graduation_prl;
    private LinearLayout realEndTimeLl;
    private LinearLayout planEndTimeLl;
    private LinearLayout realEndLl;
    private LinearLayout planEndLl;
    private DashView planEndDv;
    private DashView realEndDv;
    private LinearLayout titleLl;

    private ImageView answerCorrectRateSortIv;
    private LinearLayout answerCorrectRateContainerLl;

    private ImageView pkCorrectRateSortIv;
    private LinearLayout pkCorrectRateContainerLl;

    private ImageView raisehandCountSortIv;
    private LinearLayout raisehandCountContainerLl;

    private ImageView flowerCountSortIv;
    private LinearLayout flowerCountContainerLl;

    /**
     * Keys must match those of sortPropMap, because updateSortMap looks up each column's arrow
     * icon by the sort key.
     */
    private HashMap<String, ImageView> propImageViewMap;
    /**
     * Keys are public IMUser field names, read by reflection in sortIMUserList, so renaming a key
     * without the field breaks sorting for that column.
     */
    private HashMap<String, Byte> sortPropMap;
    /**
     * Stays null until the first header tap; sortIMUserList is reached only through updateSortMap
     * after a click has set it.
     */
    private String currentSortProp;
    /**
     * The adapter renders this same list instance, so sorting or appending here followed by
     * notifyDataSetChanged is how the rows change.
     */
    private List<IMUser> imUserList;
    private boolean isEnd;
    private int classroomId;
    /**
     * Axis bounds in epoch milliseconds, set by updateView and read by the adapter for every row;
     * they stay zero before the data loads, while the list is still empty.
     */
    private long graduationStartTime;
    private long graduationEndTime;
    private ClassStatisticsDialogListener listener;


    /**
     * Stores the id and end flag as arguments so they survive recreation. It skips showing when
     * the activity is already destroyed. An IllegalStateException from show is ignored, so the
     * caller still gets the instance back to attach a listener to.
     */
    public static ClassStatisticsDialog show(BaseActivity activity, int classroomId, boolean isEnd) {
        ClassStatisticsDialog dialog = new ClassStatisticsDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(PARAMS_CLASSROOM_ID, classroomId);
        bundle.putBoolean(PARAMS_IS_END, isEnd);
        dialog.setArguments(bundle);
        if (activity.isDestroyedCompatible()) {
            return dialog;
        }
        try {
            dialog.show(activity.getSupportFragmentManager(), "ClassStatisticsDialog");
        } catch (IllegalStateException e) {
        }
        return dialog;
    }


    public void setListener(ClassStatisticsDialogListener listener) {
        this.listener = listener;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for its network manager and as the Context for colours and dynamically created
        // views.
        this.activity = (TICClassMainLandScopeActivity) context;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Order matters: initData creates the maps and reads isEnd that initView uses, and
        // getClassroomDetail runs last because showLoading attaches to the dialog's root view.
        dialog = new Dialog(activity, R.style.dialog);
        // With cancel disabled, the close icon is the only way out, and it also notifies the
        // listener.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_class_statistics);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attr);

        initData();
        initView();
        getClassroomDetail();
        return dialog;
    }


    private void initData() {
        imUserList = new ArrayList<>();
        // A missing end flag defaults to false.
        isEnd = getArguments().getBoolean(PARAMS_IS_END, false);
        classroomId = getArguments().getInt(PARAMS_CLASSROOM_ID);
        sortPropMap = new HashMap<>();
        // All four sortable columns start unsorted; the keys are the IMUser field names compared
        // later.
        sortPropMap.put("quizCorrectRate", SORT_NONE);
        sortPropMap.put("battleCorrectRate", SORT_NONE);
        sortPropMap.put("flowerCount", SORT_NONE);
        sortPropMap.put("respondQuestionCount", SORT_NONE);
        propImageViewMap = new HashMap<>();
    }


    private void initView() {
        closeIftv = dialog.findViewById(R.id.close_iftv);
        planEndIndicatorDv = dialog.findViewById(R.id.plan_end_indicator_dv);
        realEndIndicatorDv = dialog.findViewById(R.id.real_end_indicator_dv);
        titleLl = dialog.findViewById(R.id.title_ll);
        classStatisticsListRv = dialog.findViewById(R.id.class_statistics_list_rv);
        time_graduation_text_prl = dialog.findViewById(R.id.time_graduation_text_prl);
        time_graduation_prl = dialog.findViewById(R.id.time_graduation_prl);


        planEndTv = dialog.findViewById(R.id.plan_end_tv);
        planEndTimeLl = dialog.findViewById(R.id.plan_end_time_ll);
        planEndDv = dialog.findViewById(R.id.plan_end_dv);
        planEndLl = dialog.findViewById(R.id.plan_end_ll);


        realEndTv = dialog.findViewById(R.id.real_end_tv);
        realEndTimeLl = dialog.findViewById(R.id.real_end_time_ll);
        realEndDv = dialog.findViewById(R.id.real_end_dv);
        realEndLl = dialog.findViewById(R.id.real_end_ll);

        studentCountTv = dialog.findViewById(R.id.student_count_tv);
        liveDurationTv = dialog.findViewById(R.id.live_duration_tv);


        classStatisticsListRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        classStatisticsAdapter = new ClassStatisticsAdapter(R.layout.item_class_statistics, imUserList);
        classStatisticsListRv.setAdapter(classStatisticsAdapter);

        // Dismisses first and then informs the listener, if one was set through setListener.
        closeIftv.setOnClickListener(view -> {
            dismiss();
            if (listener != null) {
                listener.onStatisticsDialogClose();
            }
        });

        planEndIndicatorDv.setDashColor(ContextCompat.getColor(activity, R.color.blue_c));
        planEndDv.setDashColor(ContextCompat.getColor(activity, R.color.blue_c));
        planEndDv.setOrientation((byte) 0);

        realEndIndicatorDv.setDashColor(ContextCompat.getColor(activity, R.color.red_e));
        realEndDv.setDashColor(ContextCompat.getColor(activity, R.color.red_e));
        realEndDv.setOrientation((byte) 0);
        TextView realEndIndicatorTv = dialog.findViewById(R.id.real_end_indicator_tv);
        // The end-marker label depends on whether the class is over: one string when isEnd is
        // true, another otherwise.
        realEndIndicatorTv.setText(isEnd ? Utils.getApp().getString(R.string.st_string_id1006) : Utils.getApp().getString(R.string.st_string_id1050));

        answerCorrectRateSortIv = dialog.findViewById(R.id.answer_correct_rate_sort_iv);
        answerCorrectRateContainerLl = dialog.findViewById(R.id.answer_correct_rate_container_ll);

        pkCorrectRateSortIv = dialog.findViewById(R.id.pk_correct_rate_sort_iv);
        pkCorrectRateContainerLl = dialog.findViewById(R.id.pk_correct_rate_container_ll);

        raisehandCountSortIv = dialog.findViewById(R.id.raisehand_count_sort_iv);
        raisehandCountContainerLl = dialog.findViewById(R.id.raisehand_count_container_ll);

        flowerCountSortIv = dialog.findViewById(R.id.flower_count_sort_iv);
        flowerCountContainerLl = dialog.findViewById(R.id.flower_count_container_ll);

        // Each column header only records its sort key; updateSortMap then decides the direction
        // from that column's current state.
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

        // Links each sort key to the arrow icon of its header so updateSortMap can redraw every
        // icon in one pass.
        propImageViewMap.put("quizCorrectRate", answerCorrectRateSortIv);
        propImageViewMap.put("battleCorrectRate", pkCorrectRateSortIv);
        propImageViewMap.put("respondQuestionCount", raisehandCountSortIv);
        propImageViewMap.put("flowerCount", flowerCountSortIv);
    }


    /**
     * Non-null only while the loading overlay is attached to the dialog root.
     */
    protected View loadingView;


    /**
     * Calls hideLoading first so repeated calls replace the overlay instead of stacking several.
     * The overlay is added full-size to the dialog's root, which must be a RelativeLayout.
     */
    public void showLoading() {
        hideLoading();
        View loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_loading, null);

        View root = loadingView.findViewById(R.id.root);
        View container = loadingView.findViewById(R.id.dialog_loading_container);
        TextView title = loadingView.findViewById(R.id.dialog_loading_title);
        ImageView loading = loadingView.findViewById(R.id.dialog_loading_img);

        root.setBackgroundColor(getResources().getColor(R.color.full_trans));
        container.setBackground(getResources().getDrawable(R.drawable.shape_fiveradius_black));
        title.setVisibility(View.GONE);
        // The image in the loading layout must hold an AnimationDrawable, or this cast throws.
        loadingAnimationDrawable = (AnimationDrawable) loading.getDrawable();
        loadingAnimationDrawable.start();


        RelativeLayout viewGroup = (RelativeLayout) dialog.findViewById(R.id.root);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        loadingView.setLayoutParams(layoutParams);
        viewGroup.addView(loadingView);
        this.loadingView = loadingView;
    }


    /**
     * Does nothing when no overlay is shown, so it can be called unconditionally from both network
     * callbacks.
     */
    public void hideLoading() {
        if (loadingAnimationDrawable != null) {
            loadingAnimationDrawable.stop();
        }
        if (this.loadingView != null) {
            RelativeLayout viewGroup = (RelativeLayout) dialog.findViewById(R.id.root);
            viewGroup.removeView(loadingView);
            this.loadingView = null;
        }
    }


    public AnimationDrawable loadingAnimationDrawable;


    /**
     * The hint layer is part of the dialog layout and is only made visible here. The whole layer
     * takes the click, so any tap on it runs the given listener.
     */
    public void showHintView(int resId, View.OnClickListener listener) {
        RelativeLayout viewGroup = dialog.findViewById(R.id.hintview);
        ImageView hintImage = viewGroup.findViewById(R.id.hintview_image);
        hintImage.setImageResource(resId);
        viewGroup.setVisibility(View.VISIBLE);
        viewGroup.setOnClickListener(listener);
    }


    public void hideHintView() {
        RelativeLayout viewGroup = dialog.findViewById(R.id.hintview);
        viewGroup.setVisibility(View.GONE);
    }


    /**
     * Cycles the tapped column NONE to ASC, ASC to DESC, and DESC back to ASC, and resets every
     * other column to NONE with the default icon. For example, tapping the quiz column twice gives
     * ASC then DESC; tapping the flower column next resets quiz to NONE and sets flower to ASC.
     */
    private void updateSortMap() {
        for (Map.Entry<String, Byte> entry : sortPropMap.entrySet()) {
            ImageView iv = propImageViewMap.get(entry.getKey());
            if (entry.getKey().equals(currentSortProp)) {
                switch (entry.getValue()) {
                    case SORT_NONE:
                    case SORT_DESC:
                        entry.setValue(SORT_ASC);
                        iv.setImageResource(R.drawable.icon_sort_asc);
                        break;
                    case SORT_ASC:
                        iv.setImageResource(R.drawable.icon_sort_desc);
                        entry.setValue((byte) SORT_DESC);
                        break;
                }
            } else {
                iv.setImageResource(R.drawable.icon_sort_default);
                entry.setValue((byte) SORT_NONE);
            }
        }
        // Re-sorts right away, so each tap reorders the rows.
        sortIMUserList();
    }


    /**
     * For the two rate columns, students with a null or zero count sort after all others whatever
     * the direction. Remaining pairs are compared as doubles of the reflected field value. Any
     * exception, such as a null field becoming the text "null" and failing to parse, is logged,
     * and the pair is treated as equal.
     */
    private void sortIMUserList() {
        Collections.sort(imUserList, new Comparator<IMUser>() {
            @Override
            public int compare(IMUser o1, IMUser o2) {
                try {
                    if (currentSortProp.equals("quizCorrectRate")) {
                        // Two students without any quiz compare equal. One without quizzes goes
                        // after one with quizzes, so they stay at the bottom in both ascending and
                        // descending order.
                        if (isIntegerEmpty(o1.quizCount) && isIntegerEmpty(o2.quizCount)) {
                            return 0;
                        } else if (o1.quizCount == null || o1.quizCount == 0) {
                            return 1;
                        } else if (o2.quizCount == null || o2.quizCount == 0) {
                            return -1;
                        }
                    }
                    if (currentSortProp.equals("battleCorrectRate")) {
                        if (isIntegerEmpty(o1.battleCount) && isIntegerEmpty(o2.battleCount)) {
                            return 0;
                        } else if (o1.battleCount == null || o1.battleCount == 0) {
                            return 1;
                        } else if (o2.battleCount == null || o2.battleCount == 0) {
                            return -1;
                        }
                    }
                    // getField finds only public fields, so every sort key must name a public
                    // IMUser field.
                    Field f = IMUser.class.getField(currentSortProp);
                    String f1Str = String.valueOf(f.get(o1));
                    String f2Str = String.valueOf(f.get(o2));
                    double f1 = Double.valueOf(f1Str);
                    double f2 = Double.valueOf(f2Str);
                    // Direction is read from the map at compare time; DESC and any other value
                    // both take the reversed subtraction.
                    byte sort = sortPropMap.get(currentSortProp);
                    double result = 0;
                    if (sort == SORT_ASC) {
                        result = f1 - f2;
                    } else {
                        result = f2 - f1;
                    }
                    // Maps the double difference to its sign rather than casting it, so small
                    // fractional differences in rates are not truncated to zero.
                    if (result > 0) {
                        return 1;
                    } else if (result < 0) {
                        return -1;
                    } else return 0;
                } catch (Exception e) {
                    e.printStackTrace();

                }
                return 0;
            }

            private boolean isIntegerEmpty(Integer i) {
                return i == null || i == 0;
            }
        });
        // The sort rearranges the list the adapter holds, so a full refresh is enough to redraw.
        classStatisticsAdapter.notifyDataSetChanged();
    }


    /**
     * Mutates the received classroom, filling open end times with the current time. It builds a
     * seven-tick time axis, loads the students, places the planned and actual end markers, and
     * fills the attendance and duration summary.
     */
    private void updateView(Classroom classroom) {
        //如果最后结束时间为0那么以当前时间作为结束时间
        if (classroom.stopTime == 0) {
            classroom.stopTime = System.currentTimeMillis();
        }

        // Open periods, those with an end time of zero, are closed at the current time so the
        // duration bars have a finite right edge.
        for (int i = 0; i < classroom.students.size(); i++) {
            ActiveTime at = classroom.students.get(i).activeTime;
            //当结束时间为0的时候以当前时间作为结束时间
            if (at == null || DataUtils.isListEmpty(at.periods)) {
                continue;
            }
            for (int j = 0; j < at.periods.size(); j++) {
                Period p = at.periods.get(j);
                if (p.endTime == 0) {
                    p.endTime = System.currentTimeMillis();
                }
            }
        }

        //如果实际结束时间大于计划结束时间那就使用实际结束时间，否则使用计划结束时间
        long stopTime = classroom.startTime;
        // The axis must reach whichever end is later, so both end markers fall inside it.
        long endTime = classroom.stopTime > classroom.estimateStopTime ? classroom.stopTime : classroom.estimateStopTime;

        //起始时间向下取整到5分钟，作为刻度起点
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(stopTime);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int millisecond = calendar.get(Calendar.MILLISECOND);
        // Milliseconds past the last 5-minute mark; for a start of 10:07:30.250 it is 2*60000 +
        // 30000 + 250 = 150250, and subtracting it gives 10:05:00.000.
        long curMillis = minute % 5 * 60 * 1000 + second * 1000 + millisecond;
        calendar.add(Calendar.MILLISECOND, (int) (curMillis * -1));
        graduationStartTime = calendar.getTimeInMillis();
        //终点时间取整，再按总时长选择刻度间隔
        long diff = 0;
        int splitCount = 0;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(endTime);
        int stopMinute = c.get(Calendar.MINUTE);
        int stopSecond = c.get(Calendar.SECOND);
        int stopMillisecond = c.get(Calendar.MILLISECOND);
        // Rounds the end up to the next 5-minute mark unless it is already on one; for
        // 11:02:10.000 the offset is 130000 ms, so 300000 - 130000 = 170000 ms is added, giving
        // 11:05:00.
        if (stopSecond != 0 || stopMillisecond != 0 || stopMinute % 5 != 0) {
            int stopCurMillis = stopMinute % 5 * 60 * 1000 + stopSecond * 1000 + stopMillisecond;
            long nextFiveMinuteMillis = 5 * 60 * 1000;
            c.add(Calendar.MILLISECOND, (int) (nextFiveMinuteMillis - stopCurMillis));
            endTime = c.getTimeInMillis();
        }
        // The step is picked so six steps cover the rounded span. A span up to 1 h gets 10 min, up
        // to 1.5 h gets 15, up to 2 h gets 20, up to 3 h gets 30, up to 4.5 h gets 45, and
        // anything longer gets 60. For 10:05 to 11:05 the step is 10 min. From here on diff holds
        // the step, not the span.
        diff = endTime - graduationStartTime;
        if (diff <= 1 * 60 * 60 * 1000) {
            splitCount = 6;
            diff = 10 * 60 * 1000;
        } else if (diff > 1 * 60 * 60 * 1000 && diff <= 1.5 * 60 * 60 * 1000) {
            splitCount = 6;
            diff = 15 * 60 * 1000;
        } else if (diff > 1.5 * 60 * 60 * 1000 && diff <= 2 * 60 * 60 * 1000) {
            splitCount = 6;
            diff = 20 * 60 * 1000;
        } else if (diff > 2 * 60 * 60 * 1000 && diff <= 3 * 60 * 60 * 1000) {
            splitCount = 6;
            diff = 30 * 60 * 1000;
        } else if (diff > 3 * 60 * 60 * 1000 && diff <= 4.5 * 60 * 60 * 1000) {
            splitCount = 6;
            diff = 45 * 60 * 1000;
        } else {
            splitCount = 6;
            diff = 60 * 60 * 1000;
        }
        //最后的结束时间
        graduationEndTime = graduationStartTime + diff * splitCount;
        // Draws seven ticks, from i = 0 to 6, at i/6 of the width. Each label sits in a 1dp-wide
        // container at its tick with clipping turned off, so the 200dp label can draw outside it.
        // The small tick bar goes into a separate layout at the same percentage.
        for (int i = 0; i < 7; i++) {
            float eachPercent = 1.f / 6;
            LinearLayout ll = new LinearLayout(activity);
            ll.setClipChildren(false);
            ll.setClipToPadding(false);
            ll.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            PercentRelativeLayout.LayoutParams llp = new PercentRelativeLayout.LayoutParams(ViewUtils.dp2px(activity, 1), PercentRelativeLayout.LayoutParams.WRAP_CONTENT);
            llp.getPercentLayoutInfo().leftMarginPercent = eachPercent * i;
            ll.setLayoutParams(llp);
            time_graduation_text_prl.addView(ll);

            TextView tv = new TextView(activity);
            // Tick i shows start + i * step; in the 10-minute example the labels run 10:05, 10:15,
            // and so on up to 11:05.
            tv.setText(CommonUtils.GetCommonDateAndTimeString(graduationStartTime + i * diff, "HH:mm"));
            tv.setTextSize(12);
            tv.setSingleLine(true);
            tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            tv.setTextColor(ContextCompat.getColor(activity, R.color.blue_q));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewUtils.dp2px(activity, 200), PercentRelativeLayout.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(lp);
            ll.addView(tv);


            View hr = new View(activity);
            hr.setBackgroundColor(ContextCompat.getColor(activity, R.color.blue_q));
            PercentRelativeLayout.LayoutParams prlp = new PercentRelativeLayout.LayoutParams(ViewUtils.dp2px(activity, 1), ViewUtils.dp2px(activity, 2));
            prlp.topMargin = ViewUtils.dp2px(activity, 1);
            prlp.getPercentLayoutInfo().leftMarginPercent = eachPercent * i;
            hr.setLayoutParams(prlp);
            time_graduation_prl.addView(hr);
        }

        // Added only after graduationStartTime and graduationEndTime are set, so the rows bind
        // with the final axis.
        imUserList.addAll(classroom.students);
        classStatisticsAdapter.notifyDataSetChanged();


        //设置指示条
        planEndTv.setText(CommonUtils.GetCommonDateAndTimeString(classroom.estimateStopTime, "HH:mm"));
        realEndTv.setText(CommonUtils.GetCommonDateAndTimeString(classroom.stopTime, "HH:mm"));

        /*----------------布局数值修正布局-----------------*/
        PercentRelativeLayout.LayoutParams planEndLlParams = (PercentRelativeLayout.LayoutParams) planEndLl.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo pleppli = planEndLlParams.getPercentLayoutInfo();
        // The marker's left margin is its time as a fraction of the axis length; a planned end of
        // 11:00 on a 10:05 to 11:05 axis gives 55/60, about 0.917.
        pleppli.leftMarginPercent = ((classroom.estimateStopTime - graduationStartTime) * 1.0f) / (diff * splitCount);
        planEndLl.setLayoutParams(planEndLlParams);


        PercentRelativeLayout.LayoutParams realEndLlParams = (PercentRelativeLayout.LayoutParams) realEndLl.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo realEndLlppli = realEndLlParams.getPercentLayoutInfo();
        realEndLlppli.leftMarginPercent = ((classroom.stopTime - graduationStartTime) * 1.0f) / (diff * splitCount);
        realEndLl.setLayoutParams(realEndLlParams);

        //如果结束时间重合
        float timeWidth = planEndTv.getPaint().measureText(CommonUtils.GetCommonDateAndTimeString(classroom.estimateStopTime, "HH:mm"));
        timeWidth += ViewUtils.dp2px(activity, 5);
        float compWidth = (int) timeWidth;
        compWidth *= 1.0f;
        float widthPercent = compWidth / (getResources().getDisplayMetrics().widthPixels - ViewUtils.dp2px(activity, 387));
        // When the two markers are closer than one label width, the earlier marker's time label is
        // moved to sit one label width left of the later marker, so the texts do not overlap.
        if (Math.abs(realEndLlParams.getPercentLayoutInfo().leftMarginPercent - planEndLlParams.getPercentLayoutInfo().leftMarginPercent) < widthPercent) {
            if (classroom.stopTime > classroom.estimateStopTime) {
                PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) planEndTimeLl.getLayoutParams();
                // The ALIGN_LEFT rule would tie the label to its marker and override the new
                // percentage margin, so it is removed first.
                params.removeRule(RelativeLayout.ALIGN_LEFT);//要取消这个属性
                PercentLayoutHelper.PercentLayoutInfo info = params.getPercentLayoutInfo();
                info.leftMarginPercent = realEndLlParams.getPercentLayoutInfo().leftMarginPercent - widthPercent;
                planEndTimeLl.setLayoutParams(params);
            } else {
                PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) realEndTimeLl.getLayoutParams();
                params.removeRule(RelativeLayout.ALIGN_LEFT);//要取消这个属性
                PercentLayoutHelper.PercentLayoutInfo info = params.getPercentLayoutInfo();
                info.leftMarginPercent = planEndLlParams.getPercentLayoutInfo().leftMarginPercent - widthPercent;
                realEndTimeLl.setLayoutParams(params);
            }
        }
        /*----------------布局数值修正布局-----------------*/

        //上课人数等信息
        int on = 0;
        // A student counts as present when they have at least one active period; the text shows
        // present/total, for example 12/15.
        int total = classroom.students.size();
        for (int i = 0; i < total; i++) {
            IMUser u = classroom.students.get(i);
            if (u.activeTime == null || DataUtils.isListEmpty(u.activeTime.periods)) {
                continue;
            }
            on++;
        }
        studentCountTv.setText(Utils.getApp().getString(R.string.st_string_id1007) + on + "/" + total);
        // Duration runs from start to stop, with stop already replaced by now if it was zero, and
        // is truncated to whole minutes. For example, 5430 s gives hour 1 and min 30, shown as
        // 01:30; hours of 100 or more print three digits.
        long total_seconds = (classroom.stopTime - classroom.startTime) / 1000;
        int hour = (int) (total_seconds / 3600);
        int min = (int) ((total_seconds - hour * 60 * 60) / 60);
        String durationStr = "";
        durationStr += hour < 10 ? "0" : "";
        durationStr += hour + ":";
        durationStr += min < 10 ? "0" : "";
        durationStr += min;
        liveDurationTv.setText(Utils.getApp().getString(R.string.st_string_id1008) + durationStr);
    }


    /**
     * Shows the overlay before the request. On success the view is updated only while the fragment
     * is still added. On failure the hint's tap hides the hint and calls this method again, so
     * retries can repeat without limit.
     */
    private void getClassroomDetail() {
        showLoading();
        activity.getNetworkManager().getClassroomDetail(classroomId, new RequestListener<ClassroomDetailResponse>() {
            @Override
            public void onSuccess(ClassroomDetailResponse data) {
                hideLoading();
                if (isAdded()) {
                    updateView(data.classroom);
                }
            }


            @Override
            public void onFailure(BaseException e, Throwable t) {
                hideLoading();
                activity.getNetworkManager().handleNetworkFailure(e, t);
                showHintView(R.drawable.bg_nonenet, view -> {
                    hideHintView();
                    getClassroomDetail();
                });
            }
        });
    }


    /**
     * Lets the host react when the user closes the dialog with the close icon.
     */
    public interface ClassStatisticsDialogListener {

        void onStatisticsDialogClose();

    }


    /**
     * Inner class so it can read the host activity for colours and the shared axis bounds for each
     * row's duration bar.
     */
    public class ClassStatisticsAdapter extends BaseQuickAdapter<IMUser, BaseViewHolder> {

        public ClassStatisticsAdapter(int layoutResId, List<IMUser> data) {
            super(layoutResId, data);
        }


        @Override
        protected void convert(BaseViewHolder baseViewHolder, IMUser user) {
            RoundedImageView studentPortraitRiv = baseViewHolder.getView(R.id.student_portrait_riv);
            LiveStatisticsView studentDurationLsv = baseViewHolder.getView(R.id.student_duration_lsv);
            TextView raisehandCountTv = baseViewHolder.getView(R.id.raisehand_count_tv);
            TextView flowerCountTv = baseViewHolder.getView(R.id.flower_count_tv);
            TextView studentNameTv = baseViewHolder.getView(R.id.student_name_tv);
            TextView answerCorrectRateTv = baseViewHolder.getView(R.id.answer_correct_rate_tv);
            TextView pkCorrectRateTv = baseViewHolder.getView(R.id.pk_correct_rate_tv);

            ImageManager.GetInstance().displayPortrait(user.portraitUrl, studentPortraitRiv);
            studentNameTv.setText(user.name);
            // Counts are turned into text by concatenation; a null count shows as "null".
            flowerCountTv.setText(user.flowerCount + "");
            raisehandCountTv.setText(user.respondQuestionCount + "");
            // A rate is shown only when its count is positive. The fraction is multiplied by 100
            // and rounded, then coloured green from 80, yellow from 60 and red below. For example,
            // 0.62 shows 62% in yellow; no quizzes shows a white dash.
            if (user.quizCount != null && user.quizCount != 0) {
                long answerRate = Math.round(user.quizCorrectRate * 100.0);
                if (answerRate >= 80) {
                    answerCorrectRateTv.setTextColor(ContextCompat.getColor(activity, R.color.green_a));
                } else if (answerRate >= 60) {
                    answerCorrectRateTv.setTextColor(ContextCompat.getColor(activity, R.color.yellow_f));
                } else {
                    answerCorrectRateTv.setTextColor(ContextCompat.getColor(activity, R.color.red_c));
                }
                answerCorrectRateTv.setText(answerRate + "%");
            } else {
                answerCorrectRateTv.setTextColor(ContextCompat.getColor(activity, R.color.white));
                answerCorrectRateTv.setText("-");
            }
            if (user.battleCount != null && user.battleCount != 0) {
                long pkRate = Math.round(user.battleCorrectRate * 100.0);
                if (pkRate >= 80) {
                    pkCorrectRateTv.setTextColor(ContextCompat.getColor(activity, R.color.green_a));
                } else if (pkRate >= 60) {
                    pkCorrectRateTv.setTextColor(ContextCompat.getColor(activity, R.color.yellow_f));
                } else {
                    pkCorrectRateTv.setTextColor(ContextCompat.getColor(activity, R.color.red_c));
                }
                pkCorrectRateTv.setText(pkRate + "%");
            } else {
                pkCorrectRateTv.setTextColor(ContextCompat.getColor(activity, R.color.white));
                pkCorrectRateTv.setText("-");
            }

            // Every row gets the same axis bounds so the bars line up with the ticks above;
            // students without periods get a null list.
            studentDurationLsv.setStartTime(graduationStartTime);
            studentDurationLsv.setEndTime(graduationEndTime);
            if (user.activeTime == null || DataUtils.isListEmpty(user.activeTime.periods)) {
                studentDurationLsv.setPeriodList(null);
            } else {
                studentDurationLsv.setPeriodList(user.activeTime.periods);
            }

        }
    }


}
