/*
 * Runs the step-event editing page of the event publishing flow. It builds an EventCreateRequest
 * from a template delivered over EventBus, and each picker, input or dialog writes one field back
 * into that request. After every change, updateView() redraws all rows from the request and
 * updateConfirmBtn() recolours the next button from canConfirm(). On earlier steps the next button
 * uploads the chosen sign-in pictures and advances the activity. On the last step the page is
 * read-only and the button publishes the request. The fragment must be attached to an
 * EventPublishActivity, and initByTemplate must fill formConfig and participateConfig before the
 * rows can be drawn.
 */
package com.zalbevia.teacher.activity.event.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.IntentCompat;
import androidx.lifecycle.ViewModelProvider;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.compose.ui.event.EventActivity;
import com.zalbevia.teacher.fragment.BaseFragment;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.vo.publish_event.EventCreateRequest;
import com.zalbevia.teacher.response.vo.publish_event.EventTemplate;
import com.zalbevia.teacher.response.vo.publish_event.ParticipateConfig;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.DialogUtils;
import com.zalbevia.teacher.view.EventInfoInputView;
import com.zalbevia.teacher.view.EventInfoOptionView;
import com.zalbevia.teacher.view.InterceptRelativeLayout;
import com.zalbevia.teacher.view.TERoundTextView;
import com.zalbevia.teacher.viewmodel.event.PictureViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;

import org.greenrobot.eventbus.Subscribe;

/**
 * Handles its own row clicks through onClick; every clickable row registers this fragment as its
 * listener in initView.
 */
public class StepEventEditFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "StepEventEditFragment";

    /**
     * Wraps the form so that taps can be checked against isLocked() before they reach the rows.
     */
    private InterceptRelativeLayout interceptRL;
    private EventInfoOptionView fseeType, fseeStartDate, fseePerDayPublishTime, fseePerDayDeadTime, fseeJudgeDeadTime, fseeStatisticsDeadTime, fseeRemedyDayCount, fseeMembers, fseeAuthority, fseeQuestionSwitchWay, fseeTeacherEnableHomeworkShow, fseeDayCount;
    private EventInfoOptionView mEnableSignIn, mSignInPicture;
    private EventInfoInputView fseeTitle, fseeIntroduction;
    private TextView fseeToDate;
    private TERoundTextView nextStepBtn;

    /**
     * The hosting activity, set in onAttach; it supplies curStep, STEP_COUNT, orgId and
     * nextStep().
     */
    private EventPublishActivity mEventPublishActivity;
    /**
     * The one request every row reads from and writes to; a new instance is made each time the
     * view is created.
     */
    private EventCreateRequest mEventCreateRequest;

    /**
     * Bundle key for the list of server image URLs returned with the sign-in picture result.
     */
    public static final String SELECT_SERVER_IMAGE_KEY = "selectServerImage";
    /**
     * Fragment result key, also used as the bundle key for the boolean that says whether the
     * sign-in picture is on.
     */
    public static final String IS_SHARE_PICTURE_ENABLE_KEY = "isSharePictureEnabled";

    /**
     * Server images from the last fragment result; if the request has no share picture URLs, the
     * publish path sends this list.
     */
    private ArrayList<String> serverSelectImages = new ArrayList<>();

    /**
     * Created on first getValue() and scoped to this fragment, so the local, server and default
     * picture selections survive between picker launches.
     */
    private final Lazy<PictureViewModel> pictureViewModel = LazyKt.lazy(() -> new ViewModelProvider(this).get(PictureViewModel.class));

    /**
     * Fills the request from the template that the activity posts, then redraws the form.
     */
    @Subscribe
    public void onEvent(EventPublishActivity.TemplateInitEvent e) {
        initByTemplate(e.data);
    }

    /**
     * Redraws on step changes because isLocked() depends on the activity's current step.
     */
    @Subscribe
    public void onEvent(EventPublishActivity.PublishStepChange e) {
        updateView();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not an EventPublishActivity; later
        // code calls it without a null check.
        mEventPublishActivity = (EventPublishActivity) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.te_fragment_step_event_edit, container, false);
        mEventCreateRequest = new EventCreateRequest();
        initView(mView);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData(view.getContext());
    }

    /**
     * Binds every row, sets its label and hint, and routes clicks to onClick; no values come from
     * the request yet.
     */
    private void initView(View mView) {
        interceptRL = mView.findViewById(R.id.fsee_intercept_rl);
        fseeType = mView.findViewById(R.id.fsee_type);
        fseeTitle = mView.findViewById(R.id.fsee_title);
        fseeDayCount = mView.findViewById(R.id.fsee_day_count);
        fseeStartDate = mView.findViewById(R.id.fsee_start_date);
        fseeToDate = mView.findViewById(R.id.fsee_to_date);
        fseePerDayPublishTime = mView.findViewById(R.id.fsee_per_day_publish_time);
        fseePerDayDeadTime = mView.findViewById(R.id.fsee_per_day_dead_time);
        fseeJudgeDeadTime = mView.findViewById(R.id.fsee_judge_dead_time);
        fseeStatisticsDeadTime = mView.findViewById(R.id.fsee_statistics_dead_time);
        fseeRemedyDayCount = mView.findViewById(R.id.fsee_remedy_day_count);
        fseeIntroduction = mView.findViewById(R.id.fsee_introduction);
        fseeMembers = mView.findViewById(R.id.fsee_members);
        fseeAuthority = mView.findViewById(R.id.fsee_authority);
        fseeQuestionSwitchWay = mView.findViewById(R.id.fsee_question_switch_way);
        fseeTeacherEnableHomeworkShow = mView.findViewById(R.id.fsee_teacher_enable_homework_show);
        nextStepBtn = mView.findViewById(R.id.next_step_btn);

        mEnableSignIn = mView.findViewById(R.id.fsee_teacher_enable_sign_in);
        mSignInPicture = mView.findViewById(R.id.fsee_teacher_sign_in_picture);

        // The listener answers true only for an ACTION_UP while the last step is showing; every
        // other event gets false.
        interceptRL.setInterceptListener(ev -> ev.getAction() == MotionEvent.ACTION_UP && isLocked());

        fseeType.setViewStyle(Utils.getApp().getString(R.string.te_activity_type), "");
        fseeType.setValue(Utils.getApp().getString(R.string.te_activity_step));
        // Caps the title at 40 characters as typed.
        InputFilter[] filters = {new InputFilter.LengthFilter(40)};
        fseeTitle.getInfoValueEt().setFilters(filters);
        fseeTitle.getInfoValueEt().clearFocus();
        fseeTitle.getInfoValueEt().setSingleLine(false);
        fseeTitle.setViewStyle(Utils.getApp().getString(R.string.te_activity_name), Utils.getApp().getString(R.string.te_activity_name_input_tip), true);
        fseeTitle.setInputListener(new EventInfoInputView.InputListener() {
            @Override
            public void onInput(String s) {
                // The title is stored trimmed, so a title of only spaces stays empty and
                // canConfirm() rejects it.
                mEventCreateRequest.title = s.trim();
                updateConfirmBtn();
            }

            @Override
            public void onComplete(String s) {

            }
        });

        fseeDayCount.setViewStyle(Utils.getApp().getString(R.string.te_activity_day_count), "");
        fseeStartDate.setViewStyle(Utils.getApp().getString(R.string.te_start_date), Utils.getApp().getString(R.string.te_select_date_tip));
        fseeStartDate.setOnClickListener(this);
        fseePerDayPublishTime.setViewStyle(Utils.getApp().getString(R.string.te_daily_publish_time), Utils.getApp().getString(R.string.te_select_time_tip));
        fseePerDayPublishTime.setOnClickListener(this);
        fseePerDayDeadTime.setViewStyle(Utils.getApp().getString(R.string.te_daily_dead_time), Utils.getApp().getString(R.string.te_select_time_tip));
        fseePerDayDeadTime.setOnClickListener(this);
        fseeJudgeDeadTime.setViewStyle(Utils.getApp().getString(R.string.te_judge_dead_date), Utils.getApp().getString(R.string.te_judge_dead_date_select_tip));
        fseeJudgeDeadTime.setOnClickListener(this);
        fseeStatisticsDeadTime.setViewStyle(Utils.getApp().getString(R.string.te_stat_dead_date), Utils.getApp().getString(R.string.te_stat_dead_date_select_tip));
        fseeStatisticsDeadTime.setOnClickListener(this);
        fseeRemedyDayCount.setViewStyle(Utils.getApp().getString(R.string.te_remedy), Utils.getApp().getString(R.string.te_remedy_select_tip));
        fseeRemedyDayCount.setOnClickListener(this);
        fseeIntroduction.setViewStyle(Utils.getApp().getString(R.string.te_activity_introduction), Utils.getApp().getString(R.string.te_event_input_introduction_hint), true);
        fseeIntroduction.getInfoValueEt().setSingleLine(false);
        fseeIntroduction.setInputListener(new EventInfoInputView.InputListener() {
            @Override
            public void onInput(String s) {
                mEventCreateRequest.introduction = s.trim();
                updateConfirmBtn();
            }

            @Override
            public void onComplete(String s) {

            }
        });

        fseeMembers.setViewStyle(Utils.getApp().getString(R.string.te_join_members), Utils.getApp().getString(R.string.te_join_members_select_tip));
        fseeMembers.setOnClickListener(this);
        fseeAuthority.setViewStyle(Utils.getApp().getString(R.string.te_string_id2124), Utils.getApp().getString(R.string.te_permission_set_tip));
        fseeAuthority.setOnClickListener(this);
        // These rows and the sign-in rows below use literal label strings, not string resources.
        fseeQuestionSwitchWay.setViewStyle("学生做题方式", "请选择学生做题方式");
        fseeQuestionSwitchWay.setOnClickListener(this);
        fseeTeacherEnableHomeworkShow.setViewStyle("结果加入口语秀", "请选择结果是否加入口语秀");
        fseeTeacherEnableHomeworkShow.setOnClickListener(this);
        nextStepBtn.setOnClickListener(this);

        // 设置默认值
        mEnableSignIn.setViewStyle("日签图设置", "开启日签图");
        // The sign-in rows start as enabled with three pictures until a fragment result or a
        // picker choice replaces the text.
        mEnableSignIn.setValue("开启日签图");
        mSignInPicture.setViewStyle("日签图片", "共3张日签图");
        mSignInPicture.setValue("共3张日签图");


        mEnableSignIn.setOnClickListener(this);
        mSignInPicture.setOnClickListener(this);
    }

    /**
     * Loads the default pictures and listens for the sign-in picture result; the listener is tied
     * to this fragment's lifecycle through the "this" owner.
     */
    private void initData(Context context) {

        // 初始化默认图片
        pictureViewModel.getValue().initDefaultData(context);

        // Order matters: index 0 is the enabled label and index 1 the disabled one, matching the
        // boolean below.
        List<String> sharePictureStrList = List.of("开启日签图", "关闭日签图");
        getParentFragmentManager().setFragmentResultListener(IS_SHARE_PICTURE_ENABLE_KEY, this, (key, bundle) -> {
            boolean isEnabled = bundle.getBoolean(IS_SHARE_PICTURE_ENABLE_KEY);
            mEnableSignIn.setValue(sharePictureStrList.get(isEnabled ? 0 : 1));
            // A missing list becomes an empty list, so the size is 0, never null; the same list is
            // handed to the view model as its default selection.
            serverSelectImages = Optional.ofNullable(bundle.getStringArrayList(SELECT_SERVER_IMAGE_KEY)).orElse(new ArrayList<>());
            pictureViewModel.getValue().setDefaultServerSelectImage(serverSelectImages);
            // For example, a bundle list of 4 URLs shows the 4-picture label; when disabled, the
            // picture row is hidden but its count is still updated.
            mSignInPicture.setValue(String.format(Locale.getDefault(), "共%d张日签图", serverSelectImages.size()));
            mSignInPicture.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        });
    }

    /**
     * Registered while the fragment is being built, which meets the rule that launchers exist
     * before the fragment starts; it receives the chooser result launched from the sign-in picture
     * row.
     */
    private final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        // Cancelled or empty results leave the current picks and label unchanged.
        if (result != null && result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {

                List<Uri> localImages = IntentCompat.getParcelableArrayListExtra(data, "localImageKey", Uri.class);
                List<String> serverImages = data.getStringArrayListExtra("serverImageKey");

                Log.i(TAG, String.format(Locale.getDefault(), "localImages: %s, serverImages: %s", localImages, serverImages));

                // Missing extras count as 0, so 2 local URIs and no server list show a total of 2.
                int localSize = Optional.ofNullable(localImages).map(List::size).orElse(0);
                int serverSize = Optional.ofNullable(serverImages).map(List::size).orElse(0);
                mSignInPicture.setValue(String.format(Locale.getDefault(), "共%d张日签图", localSize + serverSize));


                // Null lists are stored as empty lists so later getters return a usable list.
                pictureViewModel.getValue().setLocalPickImages(Optional.ofNullable(localImages).orElse(Collections.emptyList()));
                pictureViewModel.getValue().setServerPickImages(Optional.ofNullable(serverImages).orElse(Collections.emptyList()));
            }
        }

    });

    /**
     * The template's dayAmount also seeds remedyTimes; for example, a 21-day template sets
     * remedyTimes to 21 and shows 21 in the day count row.
     */
    private void initByTemplate(EventTemplate template) {
        mEventCreateRequest.ruleType = template.ruleType;
        mEventCreateRequest.title = template.eventContent.title;
        mEventCreateRequest.introduction = template.eventContent.introduction;
        mEventCreateRequest.formConfig = template.eventContent.formConfig;
        // Class IDs start empty, so members must be chosen before canConfirm() can pass.
        mEventCreateRequest.participateConfig = new ParticipateConfig(Byte.valueOf((byte) 2), new ArrayList<>());
        mEventCreateRequest.templateId = template.id;
        mEventCreateRequest.remedyTimes = mEventCreateRequest.formConfig.formDailyStepConfig.dayAmount;
        fseeDayCount.setValue(String.valueOf(mEventCreateRequest.formConfig.formDailyStepConfig.dayAmount));
        updateView();
    }

    /**
     * Redraws every row from mEventCreateRequest, so the pickers only need to change the request
     * and call this; it reads formConfig and participateConfig without null checks.
     */
    private void updateView() {
        // Editable steps get the grey background and the read-only last step gets white.
        fseeType.setBackgroundColor(!isLocked() ? Color.parseColor("#FAFAFA") : Color.parseColor("#FFFFFF"));

        fseeTitle.getInfoValueEt().setCursorVisible(!isLocked());
        fseeTitle.setValue(mEventCreateRequest.title);

        fseeDayCount.setBackgroundColor(!isLocked() ? Color.parseColor("#FAFAFA") : Color.parseColor("#FFFFFF"));
        fseeStartDate.setValue(mEventCreateRequest.startTime == null ? "" : CommonUtils.GetDateString(mEventCreateRequest.startTime));

        String toDate = Utils.getApp().getString(R.string.te_string_id410);
        if (mEventCreateRequest.startTime == null)
            fseeToDate.setText(toDate);
        else
            fseeToDate.setText(toDate + "    " + CommonUtils.GetDateString(CommonUtils.changeDay(mEventCreateRequest.startTime, mEventCreateRequest.formConfig.formDailyStepConfig.dayAmount)));

        Long publishTimeMillis = mEventCreateRequest.formConfig.formDailyStepConfig.stepStartTimeOffsetMillis;
        Long deadTimeMillis = mEventCreateRequest.formConfig.formDailyStepConfig.stepEndTimeOffsetMillis;
        // Offsets are kept in milliseconds and formatted in seconds; 28,800,000 ms becomes 28,800
        // before formatting.
        fseePerDayPublishTime.setValue(publishTimeMillis == null ? "" : CommonUtils.getOffsetTimeStr(publishTimeMillis / 1000));
        fseePerDayDeadTime.setValue(deadTimeMillis == null ? "" : CommonUtils.getOffsetTimeStr(deadTimeMillis / 1000));

        // Both deadline rows show the same text because they share the single deadlineDayAmount
        // field.
        String deadlineMsg = mEventCreateRequest.deadlineDayAmount == null ? "" : String.format(Utils.getApp().getString(R.string.te_activity_end_days_tip), mEventCreateRequest.deadlineDayAmount);
        fseeJudgeDeadTime.setValue(deadlineMsg);
        fseeStatisticsDeadTime.setValue(deadlineMsg);

        // Zero is a valid remedy count and shows as "0"; only null shows blank.
        fseeRemedyDayCount.setValue(mEventCreateRequest.remedyTimes == null ? "" : String.valueOf(mEventCreateRequest.remedyTimes));


        fseeIntroduction.getInfoValueEt().setCursorVisible(!isLocked());
        fseeIntroduction.setValue(mEventCreateRequest.introduction);

        List<Integer> memberIdList = mEventCreateRequest.participateConfig.classIds;
        // An empty or missing class list shows blank; otherwise the row shows how many classes are
        // chosen.
        String memberText = DataUtils.isListEmpty(memberIdList) ? "" : String.format(Utils.getApp().getString(R.string.te_total_class_count), memberIdList.size());
        fseeMembers.setValue(memberText);
        fseeAuthority.setValue(mEventCreateRequest.forceJoin ? Utils.getApp().getString(R.string.te_all_students_force_join) : Utils.getApp().getString(R.string.te_all_students_allow_join));
        // Only type 1 shows the manual-switch label; any other value, including the 3 set by the
        // picker, shows the automatic one.
        fseeQuestionSwitchWay.setValue(mEventCreateRequest.questionSwitchType == 1 ? "自由手动切题" : "做完自动切到下一题");
        fseeTeacherEnableHomeworkShow.setValue(mEventCreateRequest.teacherEnableHomeworkShow ? "是" : "否");

        updateConfirmBtn();
    }

    /**
     * The dark colour marks a request that passes canConfirm(); the label switches to the publish
     * text on the last step.
     */
    private void updateConfirmBtn() {
        nextStepBtn.setSolidColor(canConfirm() ? Color.parseColor("#56C5FF") : Color.parseColor("#B3E6F9"));
        nextStepBtn.setText(isLocked() ? Utils.getApp().getString(R.string.te_confirm_publish) : Utils.getApp().getString(R.string.te_string_id1780));
    }

    /**
     * Checks fields in order and stops at the first missing one: title, start date, both daily
     * offsets, deadline, remedy count, introduction, then at least one class.
     */
    private boolean canConfirm() {
        if (StringUtils.isEmpty(mEventCreateRequest.title))
            return false;
        if (mEventCreateRequest.startTime == null)
            return false;
        if (mEventCreateRequest.formConfig.formDailyStepConfig.stepStartTimeOffsetMillis == null)
            return false;
        if (mEventCreateRequest.formConfig.formDailyStepConfig.stepEndTimeOffsetMillis == null)
            return false;
        if (mEventCreateRequest.deadlineDayAmount == null)
            return false;
        if (mEventCreateRequest.remedyTimes == null)
            return false;
        if (StringUtils.isEmpty(mEventCreateRequest.introduction))
            return false;
        return !DataUtils.isListEmpty(mEventCreateRequest.participateConfig.classIds);
    }

    /**
     * True only on the final step, which makes the form read-only and turns the button into
     * publish.
     */
    private boolean isLocked() {
        return mEventPublishActivity.curStep == mEventPublishActivity.STEP_COUNT;
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fsee_start_date) {
            // Dates can be picked from now up to one year ahead.
            long minDate = System.currentTimeMillis();
            // 365*1000*24*60 stays an int at 525,600,000, and the final 60L makes the product a
            // long of 31,536,000,000 ms.
            long maxDate = minDate + 365 * 1000 * 24 * 60 * 60L;
            DialogUtils.showDatePickerDialog(mEventPublishActivity, minDate, maxDate, (date, v) -> {
                // Stored as midnight of the picked day, so the end date and offsets are measured
                // from the start of the day.
                mEventCreateRequest.startTime = CommonUtils.getStartOfDay(date).getTime();
                updateView();
            });
        } else if (view.getId() == R.id.fsee_per_day_publish_time) {
            DialogUtils.showSelectHourMinuteDialog(mEventPublishActivity, stepStartTimeOffsetMillis -> {
                mEventCreateRequest.formConfig.formDailyStepConfig.stepStartTimeOffsetMillis = stepStartTimeOffsetMillis;
                updateView();
            });
        } else if (view.getId() == R.id.fsee_per_day_dead_time) {
            DialogUtils.showSelectHourMinuteDialog(mEventPublishActivity, stepEndTimeOffsetMillis -> {
                mEventCreateRequest.formConfig.formDailyStepConfig.stepEndTimeOffsetMillis = stepEndTimeOffsetMillis;
                updateView();
            });
        } else if (view.getId() == R.id.fsee_judge_dead_time || view.getId() == R.id.fsee_statistics_dead_time) {
            List<String> data = new ArrayList<>();
            // Offers 1 to 5 days; the picker index is zero-based, so the third entry stores 3.
            for (int i = 0; i < 5; ++i)
                data.add(String.format(Utils.getApp().getString(R.string.te_activity_end_days_tip), i + 1));
            DialogUtils.showStringPickerDialog(mEventPublishActivity, data, (options1, option2, options3, v) -> {
                mEventCreateRequest.deadlineDayAmount = options1 + 1;
                updateView();
            });
        } else if (view.getId() == R.id.fsee_remedy_day_count) {
            List<String> data = new ArrayList<>();
            // Offers 0 up to dayAmount inclusive, so the index equals the value; dayAmount 7 gives
            // eight entries, 0 to 7.
            for (int i = 0; i < mEventCreateRequest.formConfig.formDailyStepConfig.dayAmount + 1; ++i)
                data.add(String.valueOf(i));
            DialogUtils.showStringPickerDialog(mEventPublishActivity, data, (options1, option2, options3, v) -> {
                mEventCreateRequest.remedyTimes = options1;
                updateView();
            });
        } else if (view.getId() == R.id.fsee_members) {
            // The dialog gets the current class IDs so it can show them as picked.
            SelectClazzDialog.Start(mEventPublishActivity, mEventPublishActivity.orgId, mEventCreateRequest.participateConfig.classIds, (byte) 1,
                    (classIdList, toast) -> {
                        // The list is cleared and refilled in place rather than replaced, so the
                        // request keeps the same list object.
                        mEventCreateRequest.participateConfig.classIds.clear();
                        mEventCreateRequest.participateConfig.classIds.addAll(classIdList);
                        updateView();
                    });
        } else if (view.getId() == R.id.fsee_authority) {
            List<String> stringList = Arrays.asList(Utils.getApp().getString(R.string.te_all_students_force_join), Utils.getApp().getString(R.string.te_all_students_allow_join));
            DialogUtils.showStringPickerDialog(mEventPublishActivity, stringList, (options1, option2, options3, v) -> {
                // Index 0 is the force-join entry, so only that choice sets forceJoin.
                mEventCreateRequest.forceJoin = options1 == 0;
                updateView();
            });

        } else if (view.getId() == R.id.fsee_question_switch_way) {
            List<String> stringList = Arrays.asList("做完自动切到下一题", "自由手动切题");
            DialogUtils.showStringPickerDialog(mEventPublishActivity, stringList, (options1, option2, options3, v) -> {
                // The first entry (automatic switch) stores type 3 and the second (manual) stores
                // type 1, matching the check in updateView.
                mEventCreateRequest.questionSwitchType = options1 == 0 ? 3 : 1;
                updateView();
            });
        } else if (view.getId() == R.id.fsee_teacher_enable_homework_show) {
            List<String> stringList = Arrays.asList("是", "否");
            DialogUtils.showStringPickerDialog(mEventPublishActivity, stringList, (options1, option2, options3, v) -> {
                // Index 0 is the yes entry.
                mEventCreateRequest.teacherEnableHomeworkShow = options1 == 0;
                updateView();
            });
        } else if (view.getId() == R.id.next_step_btn) {
            // The button stays clickable while incomplete but does nothing until every required
            // field is set.
            if (!canConfirm())
                return;
            if (isLocked()) {
                // The 200-character limit on the introduction is enforced only when publishing,
                // not while typing.
                if (mEventCreateRequest.introduction.length() > 200) {
                    showText(Utils.getApp().getString(R.string.te_introduction_more_than_200_char_message));
                    return;
                }

                showFragLoading(null, STYLE_TRANSPARENT.intValue());
                // Empty here means the earlier upload step set no URLs, so the server images from
                // the fragment result are sent instead.
                final List<String> sharePictureUrls = mEventCreateRequest.getSharePictureUrls();

                Log.i(TAG, String.format(Locale.getDefault(), "sharePictureUrls: %s, size: %d", sharePictureUrls.toString(), sharePictureUrls.size()) + ", isEmpty: " + sharePictureUrls.isEmpty());

                if (sharePictureUrls.isEmpty()) {
                    mEventCreateRequest.setSharePictureUrls(serverSelectImages);
                    // On success the loading overlay is removed and the event list screen is
                    // opened; on failure the error goes to the network manager's handler.
                    networkManager.fastPublishEvent(mEventCreateRequest, mEventPublishActivity.orgId, new RequestListener<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            hideFragLoading();
                            showText(Utils.getApp().getString(R.string.te_string_id187));
                            EventActivity.Companion.start(mEventPublishActivity, true);
                        }

                        @Override
                        public void onFailure(BaseException e, Throwable t) {
                            hideFragLoading();
                            networkManager.handleNetworkFailure(e, t);
                        }
                    });
                } else {
                    // The request already carries share picture URLs, so it is sent unchanged with
                    // the same success and failure handling.
                    networkManager.fastPublishEvent(mEventCreateRequest, mEventPublishActivity.orgId, new RequestListener<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            hideFragLoading();
                            showText(Utils.getApp().getString(R.string.te_string_id187));
                            EventActivity.Companion.start(mEventPublishActivity, true);
                        }

                        @Override
                        public void onFailure(BaseException e, Throwable t) {
                            hideFragLoading();
                            networkManager.handleNetworkFailure(e, t);
                        }
                    });
                }
            } else {
                // On an editable step, the local pictures are uploaded before moving on, and the
                // overlay stays up until the callback runs.
                showFragLoading(null, STYLE_TRANSPARENT.intValue());
                // Falls back to the application context if the fragment is detached by the time
                // the click runs.
                final Context context = Optional.ofNullable(getContext()).orElse(Utils.getApp());

                pictureViewModel.getValue().uploadImageByJava(context, (status, urlList) -> {
                    if (status){
                        // Uploaded local URLs come first, then the server picks; 2 uploads and 1
                        // server pick give a list of 3.
                        final List<String> combinedUrlList = new ArrayList<>(urlList.size() + pictureViewModel.getValue().getServerPickImages().size());
                        combinedUrlList.addAll(urlList);
                        combinedUrlList.addAll(pictureViewModel.getValue().getServerPickImages());
                        Log.i(TAG, "onClick -> combined: " + combinedUrlList);
                        mEventCreateRequest.setSharePictureUrls(combinedUrlList);
                        // The step advances only after a successful upload; on failure a toast
                        // asks the user to retry and the step stays the same.
                        mEventPublishActivity.nextStep();
                        hideFragLoading();
                    }else {
                        Toast.makeText(context, "照片上传失败, 请重试", Toast.LENGTH_SHORT).show();
                        hideFragLoading();
                    }
                    // The callback is a Kotlin function type, so the Java lambda must return Unit.
                    return Unit.INSTANCE;
                });


            }

        } else if (view.getId() == R.id.fsee_teacher_enable_sign_in) {
            // 开启日签图
            List<String> sharePictureStrList = List.of("开启日签图", "关闭日签图");
            // Picking index 0 turns the sign-in picture on in formConfig and shows the picture
            // row; index 1 turns it off and hides the row.
            DialogUtils.showStringPickerDialog(
                    mEventPublishActivity,
                    sharePictureStrList,
                    (options1, option2, options3, v) -> {
                        mEnableSignIn.setValue(sharePictureStrList.get(options1));
                        mEventCreateRequest.formConfig.setSharePictureEnabled(options1 == 0);
                        // 是否可见
                        mSignInPicture.setVisibility(options1 == 0 ? View.VISIBLE : View.GONE);
                    });


        } else if (view.getId() == R.id.fsee_teacher_sign_in_picture) {
            // Opens the chooser with the current local, server and default picks so it starts from
            // the existing selection; its answer returns to resultLauncher.
            resultLauncher.launch(ChooseSharePictureActivity.getIntent(
                    mEventPublishActivity,
                    pictureViewModel.getValue().getLocalPickImages(),
                    pictureViewModel.getValue().getServerPickImages(),
                    pictureViewModel.getValue().getDefaultServerSelectImage()
            ));


        }
    }


}
