/*
 * Holds the form for a competition event (template type 2) and, on the publishing activity's last
 * step, publishes it. The form edits one EventCreateRequest that is built in onCreateView; a
 * TemplateInitEvent then fills it from a template. Every input, picker and dialog writes into that
 * request and then calls updateView or updateConfirmBtn to redraw from it. Whether the form is
 * locked is always read from the host EventPublishActivity's current step, and a PublishStepChange
 * event redraws the form. The bottom button moves to the next step while the form is unlocked, and
 * it sends fastPublishEvent once the form is locked.
 */
package com.zalbevia.teacher.activity.event.publish;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.compose.ui.event.EventActivity;
import com.zalbevia.teacher.fragment.BaseFragment;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.vo.publish_event.EventCreateRequest;
import com.zalbevia.teacher.response.vo.publish_event.EventTemplate;
import com.zalbevia.teacher.response.vo.publish_event.ParticipateConfig;
import com.zalbevia.teacher.utils.DialogUtils;
import com.zalbevia.teacher.view.EventInfoInputView;
import com.zalbevia.teacher.view.EventInfoOptionView;
import com.zalbevia.teacher.view.InterceptRelativeLayout;
import com.zalbevia.teacher.view.TERoundTextView;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Edit form of a competition event (template type 2), the competition counterpart of
 * StepEventEditFragment: name, start date (the end follows from the template's number of days),
 * judging deadline, introduction, participating classes and whether joining is compulsory. On
 * the last step of EventPublishActivity the same form is shown locked as a confirmation, and its
 * button publishes the event.
 */
public class CompetitionEventEditFragment extends BaseFragment implements View.OnClickListener {

    private InterceptRelativeLayout interceptRL;
    private EventInfoOptionView fceeType, fceeStartDate, fceeJudgeDeadTime, fceeMembers, fceeAuthority;
    private EventInfoInputView fceeTitle, fceeIntroduction;
    private TextView fceeToDate;
    private TERoundTextView nextStepBtn;

    private EventPublishActivity mEventPublishActivity;
    private EventCreateRequest mEventCreateRequest;

    /**
     * Fills the request from the chosen template; updateView returns early if the views have not
     * been built yet.
     */
    @Subscribe
    public void onEvent(EventPublishActivity.TemplateInitEvent e) {
        initByTemplate(e.data);
    }

    /**
     * Redraws the form so the background, cursors and button label follow the new step's lock
     * state.
     */
    @Subscribe
    public void onEvent(EventPublishActivity.PublishStepChange e) {
        updateView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an EventPublishActivity, or this cast throws ClassCastException;
        // isLocked, the pickers and publishing all use this reference.
        mEventPublishActivity = (EventPublishActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.te_fragment_competition_event_edit, container, false);
        mEventCreateRequest = new EventCreateRequest();
        // The class list starts empty and mutable, because the members dialog callback clears it
        // and refills it in place.
        mEventCreateRequest.participateConfig = new ParticipateConfig(Byte.valueOf((byte) 2), new ArrayList<>());
        initView(mView);
        return mView;
    }

    private void initView(View mView) {
        interceptRL = mView.findViewById(R.id.fcee_intercept_rl);
        fceeType = mView.findViewById(R.id.fcee_type);
        fceeTitle = mView.findViewById(R.id.fcee_title);
        fceeStartDate = mView.findViewById(R.id.fcee_start_date);
        fceeToDate = mView.findViewById(R.id.fcee_to_date);
        fceeJudgeDeadTime = mView.findViewById(R.id.fcee_judge_dead_time);
        fceeIntroduction = mView.findViewById(R.id.fcee_introduction);
        fceeMembers = mView.findViewById(R.id.fcee_members);
        fceeAuthority = mView.findViewById(R.id.fcee_authority);
        nextStepBtn = mView.findViewById(R.id.fcee_next_step_btn);

        // on the confirmation step the form can't be changed
        interceptRL.setInterceptListener(ev -> ev.getAction() == MotionEvent.ACTION_UP && isLocked());

        fceeType.setViewStyle(Utils.getApp().getString(R.string.te_activity_type), "");
        fceeType.setValue(Utils.getApp().getString(R.string.te_activity_competition));
        // Caps the name at 40 characters; turning single-line off lets a long name wrap.
        fceeTitle.getInfoValueEt().setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
        fceeTitle.getInfoValueEt().setSingleLine(false);
        fceeTitle.setViewStyle(Utils.getApp().getString(R.string.te_activity_name), Utils.getApp().getString(R.string.te_activity_name_input_tip), true);
        fceeTitle.setInputListener(new EventInfoInputView.InputListener() {
            @Override
            public void onComplete(String value) {
            }

            @Override
            public void onInput(String value) {
                // Trimming makes a name of only spaces count as empty in canConfirm, so the button
                // stays pale.
                mEventCreateRequest.title = value.trim();
                updateConfirmBtn();
            }
        });
        fceeStartDate.setViewStyle(Utils.getApp().getString(R.string.te_start_date), Utils.getApp().getString(R.string.te_select_date_tip));
        fceeStartDate.setOnClickListener(this);
        fceeJudgeDeadTime.setViewStyle(Utils.getApp().getString(R.string.te_judge_dead_date), Utils.getApp().getString(R.string.te_judge_dead_date_select_tip));
        fceeJudgeDeadTime.setOnClickListener(this);
        fceeIntroduction.setViewStyle(Utils.getApp().getString(R.string.te_activity_introduction), Utils.getApp().getString(R.string.te_event_input_introduction_hint), true);
        fceeIntroduction.getInfoValueEt().setSingleLine(false);
        fceeIntroduction.setInputListener(new EventInfoInputView.InputListener() {
            @Override
            public void onComplete(String value) {
            }

            @Override
            public void onInput(String value) {
                mEventCreateRequest.introduction = value.trim();
                updateConfirmBtn();
            }
        });
        fceeMembers.setViewStyle(Utils.getApp().getString(R.string.te_join_members), Utils.getApp().getString(R.string.te_join_members_select_tip));
        fceeMembers.setOnClickListener(this);
        fceeAuthority.setViewStyle(Utils.getApp().getString(R.string.te_string_id2124), Utils.getApp().getString(R.string.te_permission_set_tip));
        fceeAuthority.setOnClickListener(this);
        nextStepBtn.setOnClickListener(this);
        // Gives the button its first colour and label; with every field empty, canConfirm is false
        // and the colour is the pale one.
        updateConfirmBtn();
    }

    /**
     * Replaces title, introduction, formConfig (the source of the day count) and template id, and
     * resets the chosen classes to an empty list. The start date, deadline and forceJoin keep
     * their values.
     */
    private void initByTemplate(EventTemplate template) {
        mEventCreateRequest.ruleType = template.ruleType;
        mEventCreateRequest.title = template.eventContent.title;
        mEventCreateRequest.introduction = template.eventContent.introduction;
        mEventCreateRequest.formConfig = template.eventContent.formConfig;
        mEventCreateRequest.participateConfig = new ParticipateConfig(Byte.valueOf((byte) 2), new ArrayList<>());
        mEventCreateRequest.templateId = template.id;
        updateView();
    }

    /** Days the competition lasts, from the template; 0 while unknown. */
    private int getDayAmount() {
        // Any missing link in formConfig → formCompetitionConfig → dayAmount yields 0, which
        // updateView treats as "no end date to show".
        if (mEventCreateRequest.formConfig == null || mEventCreateRequest.formConfig.formCompetitionConfig == null
                || mEventCreateRequest.formConfig.formCompetitionConfig.dayAmount == null) {
            return 0;
        }
        return mEventCreateRequest.formConfig.formCompetitionConfig.dayAmount;
    }

    private void updateView() {
        if (fceeTitle == null) {
            return;
        }
        // Only the type row changes colour: #FAFAFA while the form can be edited, white on the
        // locked confirmation step.
        int bg = !isLocked() ? Color.parseColor("#FAFAFA") : Color.parseColor("#FFFFFF");
        fceeType.setBackgroundColor(bg);
        fceeTitle.getInfoValueEt().setCursorVisible(!isLocked());
        fceeTitle.setValue(mEventCreateRequest.title);
        fceeStartDate.setValue(mEventCreateRequest.startTime == null ? "" : CommonUtils.GetDateString(mEventCreateRequest.startTime));
        String toDate = Utils.getApp().getString(R.string.te_string_id410);
        // With no start date or a day count of 0, only the label is shown. Otherwise
        // CommonUtils.changeDay derives the end date from the start date and the template's day
        // count.
        if (mEventCreateRequest.startTime == null || getDayAmount() == 0) {
            fceeToDate.setText(toDate);
        } else {
            fceeToDate.setText(toDate + "    " + CommonUtils.GetDateString(CommonUtils.changeDay(mEventCreateRequest.startTime, getDayAmount())));
        }
        // The judging deadline is stored as a day count (1 to 5 from the picker) and shown through
        // the same days string the picker uses.
        fceeJudgeDeadTime.setValue(mEventCreateRequest.deadlineDayAmount == null ? ""
                : String.format(Utils.getApp().getString(R.string.te_activity_end_days_tip), mEventCreateRequest.deadlineDayAmount));
        fceeIntroduction.getInfoValueEt().setCursorVisible(!isLocked());
        fceeIntroduction.setValue(mEventCreateRequest.introduction);
        List<Integer> memberIdList = mEventCreateRequest.participateConfig.classIds;
        // Shows the number of chosen classes, not their names; an empty list leaves the field
        // blank so the hint shows.
        fceeMembers.setValue(DataUtils.isListEmpty(memberIdList) ? "" : String.format(Utils.getApp().getString(R.string.te_total_class_count), memberIdList.size()));
        fceeAuthority.setValue(mEventCreateRequest.forceJoin ? Utils.getApp().getString(R.string.te_all_students_force_join) : Utils.getApp().getString(R.string.te_all_students_allow_join));
        updateConfirmBtn();
    }

    private void updateConfirmBtn() {
        // Only the colour reflects canConfirm; the button still receives clicks, so onClick checks
        // canConfirm again.
        nextStepBtn.setSolidColor(canConfirm() ? Color.parseColor("#56C5FF") : Color.parseColor("#B3E6F9"));
        nextStepBtn.setText(isLocked() ? Utils.getApp().getString(R.string.te_confirm_publish) : Utils.getApp().getString(R.string.te_string_id1780));
    }

    /**
     * All five parts are required: non-empty name, start date, judging deadline, non-empty
     * introduction and at least one class. The 200-character limit on the introduction is checked
     * only when publishing.
     */
    private boolean canConfirm() {
        if (StringUtils.isEmpty(mEventCreateRequest.title))
            return false;
        if (mEventCreateRequest.startTime == null)
            return false;
        if (mEventCreateRequest.deadlineDayAmount == null)
            return false;
        if (StringUtils.isEmpty(mEventCreateRequest.introduction))
            return false;
        return mEventCreateRequest.participateConfig != null && !DataUtils.isListEmpty(mEventCreateRequest.participateConfig.classIds);
    }

    private boolean isLocked() {
        // Locked means the host is on its last step (curStep equals STEP_COUNT); before onAttach
        // this is false.
        return mEventPublishActivity != null && mEventPublishActivity.curStep == mEventPublishActivity.STEP_COUNT;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.fcee_start_date) {
            long minDate = System.currentTimeMillis();
            // The last factor is a long literal, so 365*1000*24*60 = 525,600,000 is computed in
            // int and fits, then times 60 gives 31,536,000,000 ms, one 365-day year after now.
            long maxDate = minDate + 365 * 1000 * 24 * 60 * 60L;
            DialogUtils.showDatePickerDialog(mEventPublishActivity, minDate, maxDate, (date, v) -> {
                // The chosen date is cut to the start of its day, so the stored start time does
                // not depend on when the picker was opened.
                mEventCreateRequest.startTime = CommonUtils.getStartOfDay(date).getTime();
                updateView();
            });
        } else if (id == R.id.fcee_judge_dead_time) {
            List<String> data = new ArrayList<>();
            // Offers five choices: the days string formatted with 1 to 5.
            for (int i = 0; i < 5; ++i)
                data.add(String.format(Utils.getApp().getString(R.string.te_activity_end_days_tip), i + 1));
            DialogUtils.showStringPickerDialog(mEventPublishActivity, data, (options1, option2, options3, v) -> {
                // The picker index is 0-based, so picking the third entry stores 3.
                mEventCreateRequest.deadlineDayAmount = options1 + 1;
                updateView();
            });
        } else if (id == R.id.fcee_members) {
            // The current class ids are passed in so the dialog can start with them selected.
            SelectClazzDialog.Start(mEventPublishActivity, mEventPublishActivity.orgId, mEventCreateRequest.participateConfig.classIds, (byte) 1,
                    (classIdList, clazzList) -> {
                        // The list is changed in place rather than replaced, so participateConfig
                        // keeps the same list object.
                        mEventCreateRequest.participateConfig.classIds.clear();
                        mEventCreateRequest.participateConfig.classIds.addAll(classIdList);
                        updateView();
                    });
        } else if (id == R.id.fcee_authority) {
            List<String> stringList = Arrays.asList(Utils.getApp().getString(R.string.te_all_students_force_join), Utils.getApp().getString(R.string.te_all_students_allow_join));
            DialogUtils.showStringPickerDialog(mEventPublishActivity, stringList, (options1, option2, options3, v) -> {
                mEventCreateRequest.forceJoin = options1 == 0;
                updateView();
            });
        } else if (id == R.id.fcee_next_step_btn) {
            if (!canConfirm())
                return;
            // Before the last step the button only advances the activity, so the introduction
            // length is not checked there.
            if (!isLocked()) {
                mEventPublishActivity.nextStep();
                return;
            }
            // An introduction over 200 characters blocks publishing with a message; the form stays
            // on the confirmation step.
            if (mEventCreateRequest.introduction.length() > 200) {
                showText(Utils.getApp().getString(R.string.te_introduction_more_than_200_char_message));
                return;
            }
            showFragLoading(null, STYLE_TRANSPARENT.intValue());
            // Sends the whole request together with the host's orgId. On success it opens
            // EventActivity with true; on failure it only hides the loading view and passes the
            // error to handleNetworkFailure.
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
    }
}
