/*
 * Shows a full-screen, non-cancelable statistics dialog for one classroom: a time axis with
 * planned and actual end markers, and a sortable list of students with their scores and active
 * periods. show() packs the classroom id and end flag into arguments. onCreateDialog sets up the
 * window, then runs initData, initView and getClassroomDetail in that order. The network reply
 * goes to updateView, which fixes open-ended times, builds the axis and fills the shared
 * imUserList that the adapter renders. Clicking a column header runs updateSortMap, then
 * sortIMUserList, which re-sorts that same list in place.
 */
package com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.TICClassMainLandScopeActivity;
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
import java.util.List;
import java.util.Map;

/**
 * The host activity must be a TICClassMainLandScopeActivity, because onAttach casts the context to
 * it.
 */
public class ClassStatisticsDialog extends DialogFragment {
    // 传递的参数
    public static final String PARAMS_CLASSROOM_ID = "PARAMS_CLASSROOM_ID";
    public static final String PARAMS_IS_END = "PARAMS_IS_END";

    /**
     * Set in onAttach and used for the dialog, colours, views and the network manager, so none of
     * these work before the fragment is attached.
     */
    private TICClassMainLandScopeActivity activity = null;
    private Dialog dialog;
    /**
     * The same list instance is handed to the adapter in initView, so filling or sorting it here
     * and then calling notifyDataSetChanged updates the rows.
     */
    private List<IMUser> imUserList;

    private ClassStatisticsAdapter classStatisticsAdapter;

    private long classroomId;
    private boolean isEnd;

    /**
     * Sort states kept boxed in sortPropMap. Clicking a header moves NONE or DESC to ASC and ASC
     * to DESC.
     */
    private static final byte SORT_NONE = 0x01;
    private static final byte SORT_ASC = 0x02;
    private static final byte SORT_DESC = 0x03;

    /**
     * Keys are IMUser field names read by reflection in sortIMUserList, so each key must match a
     * public field of IMUser exactly.
     */
    private HashMap<String, Byte> sortPropMap;

    /**
     * Null until the first header click. sortIMUserList only runs after a click sets it.
     */
    private String currentSortProp;

    /**
     * Axis bounds in epoch milliseconds, set by updateView. The adapter passes both to every row's
     * LiveStatisticsView so its bars line up with the tick labels.
     */
    private long graduationStartTime, graduationEndTime;

//    class划过区控件
    private IconFontTextView closeIftv;
    private DashView planEndIndicatorDv, realEndIndicatorDv;
    private LinearLayout titleLl, planEndTimeLl, planEndLl, realEndTimeLl, realEndLl;
    private RecyclerView classStatisticsListRv;
    private PercentRelativeLayout time_graduation_text_prl, time_graduation_prl;
    private TextView planEndTv, realEndTv, studentCountTv, liveDurationTv;
    private DashView planEndDv, realEndDv;
    private LinearLayout answerCorrectRateContainerLl, pkCorrectRateContainerLl, raisehandCountContainerLl, flowerCountContainerLl;
    private ImageView answerCorrectRateSortIv, pkCorrectRateSortIv, raisehandCountSortIv, flowerCountSortIv;
    /**
     * Holds the same four keys as sortPropMap, so updateSortMap can find the arrow icon for every
     * entry.
     */
    private HashMap<String, ImageView> propImageViewMap;
    public AnimationDrawable 	 loadingAnimationDrawable;
    protected View 			 loadingView;


    /**
     * Returns the dialog even when it is not shown, so the caller can still attach a listener. If
     * the parent is already destroyed, nothing is shown. If show throws IllegalStateException, for
     * example after the activity state is saved, the error is swallowed.
     */
    public static ClassStatisticsDialog show(BaseActivity parent, long classroomId, boolean isEnd) {

        ClassStatisticsDialog dialog = new ClassStatisticsDialog();

        Bundle bundle = new Bundle();
        bundle.putLong(PARAMS_CLASSROOM_ID, classroomId);
        bundle.putBoolean(PARAMS_IS_END, isEnd);
        dialog.setArguments(bundle);

        if(parent.isDestroyedCompatible()) {
            return dialog;
        }
        try {
            dialog.show(parent.getSupportFragmentManager(), "ClassStatisticsDialog");
        } catch (IllegalStateException ignored) {

        }
        return dialog;
    }

    /**
     * Optional. It is read only when the close icon is clicked, so it may be set after show().
     */
    private ClassStatisticsDialogListener listener;

    public void setListener(ClassStatisticsDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (TICClassMainLandScopeActivity) context;
    }

    /**
     * Builds the dialog by hand from the activity instead of inflating a fragment view, so every
     * view lookup in this class goes through dialog.findViewById.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        dialog = new Dialog(activity, R.style.dialog);

        // With cancel disabled, back and outside taps do nothing. The close icon is the only way
        // out, and it is what notifies the listener.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.te_dialog_class_statistics);
        Window win = dialog.getWindow();
        win.setGravity(Gravity.BOTTOM);

        // The fullscreen flag together with MATCH_PARENT width and height makes the bottom-gravity
        // dialog cover the whole screen.
        win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams params = win.getAttributes();

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        win.setAttributes(params);

        // Order matters here. initView stores into propImageViewMap and gives imUserList to the
        // adapter, and both are created in initData. getClassroomDetail needs the dialog views for
        // its loading overlay and the adapter for updateView.
        initData();
        initView();
        getClassroomDetail();

        return dialog;
    }

    private void initData() {
        imUserList = new ArrayList<>();
        // Reads back the values show() put into the arguments. A missing end flag defaults to
        // false.
        isEnd = getArguments().getBoolean(PARAMS_IS_END, false);
        classroomId = getArguments().getLong(PARAMS_CLASSROOM_ID);

        // Every sortable column starts unsorted. The keys are IMUser field names and must match
        // those used in propImageViewMap and the click handlers.
        sortPropMap = new HashMap<>();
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
        // The adapter gets a reference to imUserList, not a copy, so it is still empty here and
        // fills only after updateView adds the students.
        classStatisticsAdapter = new ClassStatisticsAdapter(R.layout.te_item_class_statistics, imUserList);
        classStatisticsListRv.setAdapter(classStatisticsAdapter);

        // Dismisses first, then notifies the listener, so the host sees the close after the dialog
        // is already gone.
        closeIftv.setOnClickListener(v -> {
            dismiss();
            if(listener != null) {
                listener.onStatisticsDialogClose();
            }
        });


        planEndIndicatorDv.setDashColor(ContextCompat.getColor(activity, R.color.te_blue_c));
        planEndDv.setDashColor(ContextCompat.getColor(activity, R.color.te_blue_c));
        // Passes orientation 0 to DashView for the planned and actual end dashes. The indicator
        // dashes keep DashView's default.
        planEndDv.setOrientation((byte) 0);

        realEndIndicatorDv.setDashColor(ContextCompat.getColor(activity, R.color.te_red_e));
        realEndDv.setDashColor(ContextCompat.getColor(activity, R.color.te_red_e));
        realEndDv.setOrientation((byte) 0);

        TextView realEndIndicatorTv = dialog.findViewById(R.id.real_end_indicator_tv);
        // The actual-end legend text depends on whether the class has ended, so the same marker
        // can stand for a finished or a still-running class.
        realEndIndicatorTv.setText(isEnd ? Utils.getApp().getString(R.string.te_string_id1273) : Utils.getApp().getString(R.string.te_string_id1344));

        answerCorrectRateSortIv = dialog.findViewById(R.id.answer_correct_rate_sort_iv);
        answerCorrectRateContainerLl = dialog.findViewById(R.id.answer_correct_rate_container_ll);

        pkCorrectRateSortIv = dialog.findViewById(R.id.pk_correct_rate_sort_iv);
        pkCorrectRateContainerLl = dialog.findViewById(R.id.pk_correct_rate_container_ll);

        raisehandCountSortIv = dialog.findViewById(R.id.raisehand_count_sort_iv);
        raisehandCountContainerLl = dialog.findViewById(R.id.raisehand_count_container_ll);

        flowerCountSortIv = dialog.findViewById(R.id.flower_count_sort_iv);
        flowerCountContainerLl = dialog.findViewById(R.id.flower_count_container_ll);

        // Each header click only sets which field to sort by. updateSortMap decides the direction
        // from the stored state for that field.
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

        // Pairs each field key with its header arrow. This must match the keys set in initData, or
        // updateSortMap would get null for an icon.
        propImageViewMap.put("quizCorrectRate", answerCorrectRateSortIv);
        propImageViewMap.put("battleCorrectRate", pkCorrectRateSortIv);
        propImageViewMap.put("respondQuestionCount", raisehandCountSortIv);
        propImageViewMap.put("flowerCount", flowerCountSortIv);
    }

    /**
     * Adds a loading overlay on top of the dialog's root layout, with a spinning image and no
     * title text.
     */
    public void showLoading(){

        // Clears any earlier overlay first, so repeated calls never stack two loading views.
        hideLoading();

        loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.te_dialog_loading, null);

        View root = loadingView.findViewById(R.id.root);
        View container = loadingView.findViewById(R.id.dialog_loading_container);
        TextView text = loadingView.findViewById(R.id.dialog_loading_title);
        ImageView img = loadingView.findViewById(R.id.dialog_loading_img);

        // The overlay background is fully transparent. Only the rounded black box with the
        // animation is visible, but the overlay still covers the content while loading.
        root.setBackgroundColor(getResources().getColor(R.color.te_full_trans));
        container.setBackground(getResources().getDrawable(R.drawable.te_shape_fiveradius_black));
        text.setVisibility(View.GONE);

        // The loading image's drawable must be an AnimationDrawable for this cast to work.
        loadingAnimationDrawable = (AnimationDrawable) img.getDrawable();
        loadingAnimationDrawable.start();

        RelativeLayout parent = dialog.findViewById(R.id.root);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        loadingView.setLayoutParams(rl);
        parent.addView(loadingView);
    }

    /**
     * Can be called when no overlay is showing. Both the animation and the view are null-checked,
     * and loadingView is cleared so a second call does nothing.
     */
    public void hideLoading()
    {
        if (loadingAnimationDrawable != null)
            loadingAnimationDrawable.stop();

        if (loadingView != null)
        {
            RelativeLayout parent = dialog.findViewById(R.id.root);
            parent.removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * Shows the hint panel with the given image, and the given listener handles a click anywhere
     * on the panel. getClassroomDetail uses it for the retry screen.
     */
    public void showHintView(int resId, View.OnClickListener listener) {
        RelativeLayout hintview =  dialog.findViewById(R.id.hintview);
        ImageView image = hintview.findViewById(R.id.hintview_image);
        image.setImageResource(resId);
        hintview.setVisibility(View.VISIBLE);
        hintview.setOnClickListener(listener);
    }

    public void hideHintView() {
        RelativeLayout hintview = dialog.findViewById(R.id.hintview);
        hintview.setVisibility(View.GONE);
    }

    /**
     * Updates every column's state and arrow in one pass, then re-sorts. The clicked column shows
     * an ascending or descending arrow, and all others reset to NONE with the default icon.
     */
    private void updateSortMap() {

        for(Map.Entry<String, Byte> entry : sortPropMap.entrySet()) {
            ImageView imageView = propImageViewMap.get(entry.getKey());
            if(entry.getKey().equals(currentSortProp)) {
                imageView.setVisibility(View.VISIBLE);
                Byte value = entry.getValue();
                // NONE and DESC both lead to ASC, so the first click on a column always sorts
                // ascending and later clicks alternate.
                if(value == SORT_NONE || value == SORT_DESC) {
                    entry.setValue(SORT_ASC);
                    imageView.setImageResource(R.drawable.icon_sort_asc);
                } else {
                    imageView.setImageResource(R.drawable.icon_sort_desc);
                    entry.setValue(SORT_DESC);
                }
            } else {
                // Resetting the other columns means switching columns always starts ascending,
                // rather than picking up where that column was last left.
                imageView.setImageResource(R.drawable.icon_sort_default);
                entry.setValue(SORT_NONE);
            }
        }

        // Sorts only after all states are updated, because the comparator reads the direction from
        // sortPropMap.
        sortIMUserList();
    }

    /**
     * Sorts imUserList in place by the public IMUser field named in currentSortProp, in the
     * direction stored for it, then refreshes the list.
     */
    private void sortIMUserList() {
        Collections.sort(imUserList, new Comparator<IMUser>() {
            @Override
            public int compare(IMUser imUser1, IMUser imUser2) {
                try {
//                    针对答题成绩、抢答成绩，没有做过答题的同学排最后
                    if(currentSortProp.equals("quizCorrectRate")) {
                        // Students with no quiz, meaning a null or zero count, always go last in
                        // either direction, because this check runs before the direction is
                        // applied. Two such students compare equal.
                        if(isIntegerEmpty(imUser1.quizCount) && isIntegerEmpty(imUser2.quizCount)) {
                            return 0;
                        } else if(imUser1.quizCount == null || imUser1.quizCount == 0) {
                            return 1;
                        } else if(imUser2.quizCount == null || imUser2.quizCount == 0) {
                            return -1;
                        }
                    }
                    // Same rule as for quizzes, applied to battle counts for the battle rate
                    // column.
                    if(currentSortProp.equals("battleCorrectRate")) {
                        if(isIntegerEmpty(imUser1.battleCount) && isIntegerEmpty(imUser2.battleCount)) {
                            return 0;
                        } else if(imUser1.battleCount == null || imUser1.battleCount == 0) {
                            return 1;
                        } else if(imUser2.battleCount == null || imUser2.battleCount == 0) {
                            return -1;
                        }
                    }
                    // getField finds only public fields, so every sort key must be a public field
                    // of IMUser.
                    Field field = IMUser.class.getField(currentSortProp);
                    // Converts the field to text and then to double, so both integer counts and
                    // rates compare numerically. A null value gives the text "null", which makes
                    // Double.valueOf throw. The catch below then treats the pair as equal.
                    double num1 = Double.valueOf(String.valueOf(field.get(imUser1)));
                    double num2 = Double.valueOf(String.valueOf(field.get(imUser2)));
                    double result;
                    // Ascending uses num1 - num2 and descending reverses it. For example, rates
                    // 0.8 and 0.5 in DESC give -0.3, so the 0.8 student comes first.
                    if(sortPropMap.get(currentSortProp) == SORT_ASC) {
                        result = num1 - num2;
                    } else {
                        result = num2 - num1;
                    }
                    // The sign of the double difference is turned into -1, 0 or 1. Casting a small
                    // difference such as 0.3 to int would give 0 and wrongly report the two as
                    // equal.
                    if(result > 0) {
                        return 1;
                    } else if(result < 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                }catch (Exception e){
                    // Any reflection or parse failure is only printed, and the pair is reported as
                    // equal.
                    e.printStackTrace();
                }
                return 0;
            }

            private boolean isIntegerEmpty(Integer num) {
                return num == null || num == 0;
            }
        });

        // The adapter shares imUserList, so this redraw shows the new order.
        classStatisticsAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the dialog from the classroom reply. The stop and period end times are fixed first,
     * because the end of the axis, the markers and the live duration below all read them.
     */
    private void updateView(Classroom classroom) {
//        如果已经结束的课程，结束时间为空，则结束时间设定为当前时间
        if(classroom.stopTime == 0) {
            // This also changes the response object itself, so the actual-end marker and the
            // duration treat an open class as ending now.
            classroom.stopTime = System.currentTimeMillis();
        }

//        遍历学生的互动区间，区间结束时间为空，则结束时间设定为当前时间
        for(int i = 0; i < classroom.students.size(); i++) {
            // Students with no active time or no periods are skipped here. They are also left out
            // of the active count further down.
            ActiveTime activeTime = classroom.students.get(i).activeTime;
            if(activeTime == null || DataUtils.isListEmpty(activeTime.periods)) {
                continue;
            }
            for(int j = 0; j < activeTime.periods.size(); j++) {
                Period period = activeTime.periods.get(j);
                // An open period is closed at the current time, which changes the period objects
                // the adapter later hands to LiveStatisticsView.
                if(period.endTime == 0) {
                    period.endTime = System.currentTimeMillis();
                }
            }
        }
//        设定有效结束时间
        long validEndTime = classroom.stopTime > classroom.estimateStopTime ? classroom.stopTime : classroom.estimateStopTime;

//        开始时间的当前刻度点
        Calendar startCal = Calendar.getInstance();
        // The axis start is moved back to the previous 5-minute mark. For 10:13:25.500, remainder
        // is 3, so 3*60000+25000+500 = 205500 ms are taken off, giving 10:10:00.000.
        startCal.setTimeInMillis(classroom.startTime);

        int minute = startCal.get(Calendar.MINUTE);
        int second = startCal.get(Calendar.SECOND);
        int millis = startCal.get(Calendar.MILLISECOND);
        int remainder = minute % 5;
        startCal.add(Calendar.MILLISECOND, -(remainder * 60 * 1000 + second * 1000 + millis));
        // The axis end below is built from validEndTime, the later of the actual and estimated
        // stop, so both markers fall inside the axis.
        graduationStartTime = startCal.getTimeInMillis();

//        结束时间的当前刻度点
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(validEndTime);

        // These values are reused for the end time, which is moved up to the next 5-minute mark.
        minute = endCal.get(Calendar.MINUTE);
        second = endCal.get(Calendar.SECOND);
        millis = endCal.get(Calendar.MILLISECOND);

        // A time already on a mark is left as it is. For 11:07:30.000, 300000 - (2*60000 + 30000)
        // = 150000 ms are added, giving 11:10:00.
        if(second != 0 || millis != 0 || minute % 5 != 0 ) {
            // One whole 5-minute step in milliseconds; less the part already past the last mark,
            // it moves the end to the next mark. At minute 57 Calendar carries into the next hour.
            int newMinute = 5 * 60 * 1000;
            endCal.add(Calendar.MILLISECOND, newMinute - (minute % 5 * 60 * 1000 + second * 1000 + millis));
        }

        // 按总时长选择刻度间隔
        long graduationDuration = endCal.getTimeInMillis() - graduationStartTime;
        // The one-hour interval is used only when the rounded span is more than 16200000 ms. Every
        // shorter span gets a smaller interval from the chain below.
        long intervalTime = 3600000L;
        // A span from 10:10 to 11:10 is exactly 3600000, so it gets 10-minute steps. A span of
        // 4800000 falls in the second range and gets 15-minute steps.
        if(graduationDuration <= 3600000L) {
            intervalTime = 600000L;
        } else if(graduationDuration > 3600000L && graduationDuration <= 5400000L) {
            intervalTime = 900000L;
        } else if(graduationDuration > 5400000L && graduationDuration <= 7200000L) {
            intervalTime = 1200000L;
        } else if(graduationDuration > 7200000L && graduationDuration <= 10800000L) {
            intervalTime = 1800000L;
        } else if(graduationDuration > 10800000L && graduationDuration <= 16200000L) {
            intervalTime = 2700000L;
        }
        // The axis always has six equal steps, so its length replaces the rounded span. For spans
        // up to 16200000 ms, six steps are at least as long as the span. For 4800000, the axis
        // becomes 5400000, or 90 minutes.
        graduationDuration = intervalTime * 6;
        graduationEndTime = graduationStartTime + graduationDuration;

        // Seven ticks mark the six steps. Each tick is placed by left-margin percent i/6: 0, 0.167
        // and so on up to 1.0.
        for(int i = 0; i < 7; i++) {
            LinearLayout containerLl = new LinearLayout(activity);
            // The container is only 1dp wide. Turning off clipping lets the 200dp centred label
            // spill out on both sides, so the text stays centred over the tick point.
            containerLl.setClipChildren(false);
            containerLl.setClipToPadding(false);
            containerLl.setGravity(Gravity.CENTER);
            PercentRelativeLayout.LayoutParams params = new PercentRelativeLayout.LayoutParams(ViewUtils.dp2px(activity, 1), ViewGroup.LayoutParams.WRAP_CONTENT);
            float percent = i * (1 / 6F);
            params.getPercentLayoutInfo().leftMarginPercent = percent;
            containerLl.setLayoutParams(params);

            time_graduation_text_prl.addView(containerLl);

            TextView textView = new TextView(activity);
            // Each label is the axis start plus i intervals. With a 10:10 start and 10-minute
            // steps, the labels run from 10:10 to 11:10.
            textView.setText(CommonUtils.GetTimeString(graduationStartTime + i * intervalTime));
            textView.setTextSize(12F);
            textView.setSingleLine(true);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(ContextCompat.getColor(activity, R.color.te_blue_h));
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.dp2px(activity, 200), ViewGroup.LayoutParams.WRAP_CONTENT));

            containerLl.addView(textView);

            View btView = new View(activity);
            btView.setBackgroundColor(ContextCompat.getColor(activity, R.color.te_blue_h));
            // A 1dp by 2dp tick mark on the second layout, using the same percent as its label so
            // the two line up.
            params = new PercentRelativeLayout.LayoutParams(ViewUtils.dp2px(activity, 1), ViewUtils.dp2px(activity, 2));
            params.topMargin = ViewUtils.dp2px(activity, 1);
            params.getPercentLayoutInfo().leftMarginPercent = percent;
            btView.setLayoutParams(params);
            time_graduation_prl.addView(btView);
        }

        // Adds to the list the adapter already holds. Each successful load appends the students
        // again, so the list is only built once per success.
        imUserList.addAll(classroom.students);
        classStatisticsAdapter.notifyDataSetChanged();

        planEndTv.setText(CommonUtils.GetTimeString(classroom.estimateStopTime));
        realEndTv.setText(CommonUtils.GetTimeString(classroom.stopTime));

        PercentRelativeLayout.LayoutParams planEndLp = (PercentRelativeLayout.LayoutParams) planEndLl.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo info = planEndLp.getPercentLayoutInfo();
        // The marker position is the fraction of the axis elapsed at that time. With a 10:10
        // start, a 60-minute axis and an estimated stop at 11:00, this gives 50/60 = 0.833.
        float percent = (classroom.estimateStopTime - graduationStartTime) * 1F / graduationDuration;
        info.leftMarginPercent = percent;
        planEndLl.setLayoutParams(planEndLp);

        PercentRelativeLayout.LayoutParams realEndLp = (PercentRelativeLayout.LayoutParams) realEndLl.getLayoutParams();
        percent = (classroom.stopTime - graduationStartTime) * 1F / graduationDuration;
        realEndLp.getPercentLayoutInfo().leftMarginPercent = percent;
        realEndLl.setLayoutParams(realEndLp);

        // The width of the planned-end label in pixels, plus 5dp of spacing, is used to tell
        // whether the two end labels would overlap.
        float planEndTextWidth = planEndTv.getPaint().measureText(CommonUtils.GetTimeString(classroom.estimateStopTime)) + ViewUtils.dp2px(activity, 5);
        // Turns that pixel width into a fraction of the screen width minus 387dp, the same unit as
        // the marker percents. It is cast to int first, so fractional pixels are dropped.
        float threshold = (int)planEndTextWidth * 1F / (getResources().getDisplayMetrics().widthPixels - ViewUtils.dp2px(activity, 387));
        // If the markers are closer than one label width, the label of the earlier marker is moved
        // left. It then starts one label width before the later marker and ends where the later
        // label begins.
        if(Math.abs(realEndLp.getPercentLayoutInfo().leftMarginPercent - planEndLp.getPercentLayoutInfo().leftMarginPercent) < threshold) {
            if(classroom.stopTime > classroom.estimateStopTime) {
                PercentRelativeLayout.LayoutParams planEndTimeLp = (PercentRelativeLayout.LayoutParams) planEndTimeLl.getLayoutParams();
                // Removing the left alignment lets the percent margin set below take effect
                // instead of the alignment rule.
                planEndTimeLp.removeRule(RelativeLayout.ALIGN_LEFT);
                percent = realEndLp.getPercentLayoutInfo().leftMarginPercent - threshold;
                planEndTimeLp.getPercentLayoutInfo().leftMarginPercent = percent;
                planEndTimeLl.setLayoutParams(planEndTimeLp);
            } else {
                // Here the class stopped no later than planned, so the actual-end label is the one
                // moved left of the planned-end marker.
                PercentRelativeLayout.LayoutParams realEndTimeLp = (PercentRelativeLayout.LayoutParams) realEndTimeLl.getLayoutParams();
                realEndTimeLp.removeRule(RelativeLayout.ALIGN_LEFT);
                percent = planEndLp.getPercentLayoutInfo().leftMarginPercent - threshold;
                realEndTimeLp.getPercentLayoutInfo().leftMarginPercent = percent;
                realEndTimeLl.setLayoutParams(realEndTimeLp);
            }
        }

        // Shows active students over all students. A student counts as active if they have at
        // least one period, so 12 of 15 reads "12/15".
        int amount = classroom.students.size();
        int count = 0;

        for(int i = 0; i < amount; i++) {
            IMUser user = classroom.students.get(i);
            if(user.activeTime == null || DataUtils.isListEmpty(user.activeTime.periods)) {
                continue;
            }
            count++;
        }
        studentCountTv.setText(Utils.getApp().getString(R.string.te_string_id1274) + count + "/" + amount);

        // Uses the stop time set above, so an unfinished class is measured up to now.
        long liveTimeInSecond = (classroom.stopTime - classroom.startTime) / 1000;
        int hour = (int) (liveTimeInSecond / 3600);
        // Subtracts the whole hours and keeps whole minutes, so 5430 seconds gives 1 hour and 30
        // minutes. Leftover seconds are dropped.
        int liveMinute = (int) ((liveTimeInSecond - hour * 60 * 60) / 60);

        String duration = "";
        // Pads hours and minutes to two digits, so that example shows "01:30".
        duration += hour < 10 ? "0" + hour + ":" : hour + ":";
        duration += liveMinute < 10 ? "0" + liveMinute : liveMinute;
        liveDurationTv.setText(Utils.getApp().getString(R.string.te_string_id1275) + duration);
    }

    /**
     * Shows the loading overlay, then asks for the classroom details. Success fills the view, and
     * failure shows a retry hint that calls this method again.
     */
    private void getClassroomDetail() {
        showLoading();

        activity.getNetworkManager().getClassroomDetail(classroomId, new RequestListener<ClassroomDetailResponse>() {
            @Override
            public void onSuccess(ClassroomDetailResponse object) {
                // The overlay is removed before the attachment check, so it goes away even if the
                // fragment has been detached.
                hideLoading();
                // If the fragment is no longer added, it stops here, because updateView needs
                // resources and the activity context.
                if(!isAdded()) {
                    return;
                }
                updateView(object.classroom);
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                hideLoading();
                activity.getNetworkManager().handleNetworkFailure(e, throwable);
                // Clicking the hint hides it and starts a new request, which shows the loading
                // overlay again.
                showHintView(R.drawable.bg_nonenet, new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        hideHintView();
                        getClassroomDetail();
                    }
                });
            }
        });
    }

    public interface ClassStatisticsDialogListener {
        void onStatisticsDialogClose();
    }

    /**
     * An inner, non-static class, because each row reads the activity and the axis bounds from the
     * enclosing dialog.
     */
    public class ClassStatisticsAdapter extends BaseQuickAdapter<IMUser, BaseViewHolder> {

        public ClassStatisticsAdapter(int layoutResId, List<IMUser> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, IMUser item) {
            RoundedImageView avatarRiv = helper.getView(R.id.student_portrait_riv);
            LiveStatisticsView liveStatisticsView = helper.getView(R.id.student_duration_lsv);
            TextView raisehandCoountTv = helper.getView(R.id.raisehand_count_tv);
            TextView flowerCountTv = helper.getView(R.id.flower_count_tv);
            TextView nameTv = helper.getView(R.id.student_name_tv);
            TextView answerCorrectRateTv = helper.getView(R.id.answer_correct_rate_tv);
            TextView pkCorrectRateTv = helper.getView(R.id.pk_correct_rate_tv);

            // Fills one row with the student's portrait, name, flower and hand-raise counts, two
            // colour-coded rates, and an activity bar drawn on the shared time axis.
            ImageManager.GetInstance().displayStudentPortrait(item.portraitUrl, avatarRiv);
            nameTv.setText(item.name);

            // Appending an empty string turns the value into text, and a null boxed count would
            // show as "null".
            flowerCountTv.setText(item.flowerCount + "");
            raisehandCoountTv.setText(item.respondQuestionCount + "");

            // With no quizzes the rate cannot be shown, so the cell shows "-" in white. This
            // matches the sort, which puts these students last.
            if(item.quizCount == null || item.quizCount == 0) {
                answerCorrectRateTv.setTextColor(ContextCompat.getColor(activity, R.color.te_white));
                answerCorrectRateTv.setText("-");
            } else {
                // The fraction is rounded to a whole percent, then coloured: 80 and above green,
                // 60 to 79 yellow, below 60 red. For example, 0.756 becomes 76, shown as "76%" in
                // yellow.
                long rate = Math.round(item.quizCorrectRate * 100.0);
                if(rate >= 80) {
                    answerCorrectRateTv.setTextColor(ContextCompat.getColor(activity, R.color.te_green_a));
                } else if(rate >= 60) {
                    answerCorrectRateTv.setTextColor(ContextCompat.getColor(activity, R.color.te_yellow_f));
                } else {
                    answerCorrectRateTv.setTextColor(ContextCompat.getColor(activity, R.color.te_red_c));
                }
                answerCorrectRateTv.setText(rate + "%");
            }

            // The battle rate uses the same empty check, rounding and colour thresholds as the
            // quiz rate.
            if(item.battleCount == null || item.battleCount == 0) {
                pkCorrectRateTv.setTextColor(ContextCompat.getColor(activity, R.color.te_white));
                pkCorrectRateTv.setText("-");
            } else {
                long rate = Math.round(item.battleCorrectRate * 100.0);
                if(rate >= 80) {
                    pkCorrectRateTv.setTextColor(ContextCompat.getColor(activity, R.color.te_green_a));
                } else if(rate >= 60) {
                    pkCorrectRateTv.setTextColor(ContextCompat.getColor(activity, R.color.te_yellow_f));
                } else {
                    pkCorrectRateTv.setTextColor(ContextCompat.getColor(activity, R.color.te_red_c));
                }
                pkCorrectRateTv.setText(rate + "%");
            }

            // Every row gets the same axis bounds as the tick labels, so the period bars line up
            // with the time scale above.
            liveStatisticsView.setStartTime(graduationStartTime);
            liveStatisticsView.setEndTime(graduationEndTime);
            // Rows with no active periods get null, so LiveStatisticsView draws no periods for
            // that student.
            if(item.activeTime == null || DataUtils.isListEmpty(item.activeTime.periods)){
                liveStatisticsView.setPeriodList(null);
            } else {
                liveStatisticsView.setPeriodList(item.activeTime.periods);
            }

        }
    }
}
