/*
 * Lets a teacher edit the publishing options of a homework, held in an HwConfig that arrives as a
 * JSON string in the launching intent. Every control writes straight into hwConfig or its nested
 * repeatPublishConfig as it changes: checkbox listeners, the play-count picker, the rating bar and
 * the callbacks of the Compose appointment/republish state holder. When the activity is destroyed,
 * the whole edited config is posted as an UpdateHwSettingEvent through EventManager. The
 * publishType and hwType extras decide which setting rows are visible. onCreate must parse the
 * extras before initSettingView reads them.
 */
package com.zalbevia.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;
import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.compose.ui.appointAndRepublish.AppointAndRepublishScreenKt;
import com.zalbevia.teacher.compose.ui.appointAndRepublish.AppointAndRepublishStateHolder;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.PublishConfigResponse;
import com.zalbevia.teacher.response.vo.HwConfig;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.DatetimeUtil;
import com.willy.ratingbar.BaseRatingBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HWSettingActivity extends BaseActivity {
    private static final String INTENT_HW_CONFIG = "INTENT_HW_CONFIG";
    private static final String INTENT_HW_TYPE = "INTENT_HW_TYPE";
    private static final String INTENT_PUBLISH_TYPE = "INTENT_PUBLISH_TYPE";

    /**
     * Serializes the config to JSON, so the receiver rebuilds its own HwConfig instance rather
     * than sharing the caller's object.
     */
    public static void Start(Activity activity, HwConfig config, Byte hwType, int publishType) {
        Intent intent = new Intent(activity, HWSettingActivity.class);
        intent.putExtra(INTENT_HW_CONFIG, DataUtils.Obj2JsonStr(config));
        intent.putExtra(INTENT_HW_TYPE, hwType);
        intent.putExtra(INTENT_PUBLISH_TYPE, publishType);
        activity.startActivity(intent);
    }

    private HwConfig hwConfig;
    private BaseRatingBar ratingBar;
    private TextView listenCountTV;
    private View ratingBarLayout, listenCountLayout, showOtherTipContainer;
    private OptionsPickerView listenCountPicker;
    private List<String> listenCountList;
    private Byte hwType;
    /**
     * Upper bound of the play-count picker, whose entries run from 1 to this value.
     */
    private static final int MAX_LISTEN_COUNT = 10; // 最大支持的播放次数
    private int publishType;

    private ComposeView appointAndRepublish;
    private View translateDefaultLayout,translateLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_hwsetting);

        // hwConfig is dereferenced right away and throughout, so the intent must carry a parsable
        // config; launching through Start guarantees the extra is present.
        hwConfig = DataUtils.JsonStr2Obj(getIntent().getStringExtra(INTENT_HW_CONFIG), HwConfig.class);

        // teacherEnableHwShow is boxed and is later unboxed for setSettingItem, so a missing value
        // is filled from the stored preference (default true) to keep it non-null.
        if (hwConfig.teacherEnableHwShow == null) {
            hwConfig.teacherEnableHwShow = DataUtils.GetPreference(mActivity, "com_tiantian_teacher_setting", "CONFIG_TEACHER_DEFAULT_ENABLE_SHOW", true);
        }

        // Falls back to type 1 when the extra is absent.
        hwType = getIntent().getByteExtra(INTENT_HW_TYPE, (byte) 1);

        publishType = getIntent().getIntExtra(INTENT_PUBLISH_TYPE, 1);

        addBackBtn();
        setTitle(Utils.getApp().getString(R.string.te_string_id96));

        // Only publishType 4 builds the picker, so the label list is created only for that case.
        if (publishType == 4) {
            initSelectData();
        }

        initSettingView();
    }

    /**
     * Returned by the Compose setContent call; it carries the appointment and republish values
     * both ways between the screen and repeatPublishConfig.
     */
    private AppointAndRepublishStateHolder stateHolder;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Edits are applied to hwConfig in place, so the event carries whatever state the screen
        // holds at destruction, whichever way the user leaves.
        EventConsts.UpdateHwSettingEvent event = new EventConsts.UpdateHwSettingEvent();
        event.setData(hwConfig);
        EventManager.GetInstance().post(event);

        Log.d("test", "onDestroy: hwConfig" + hwConfig.translate);
    }

    /**
     * Index i holds the label for count i + 1, e.g. index 0 is "1" plus the unit suffix; the
     * picker listener depends on this mapping.
     */
    private void initSelectData() {
        listenCountList = new ArrayList<>();
        for (int i = 0; i < MAX_LISTEN_COUNT; i++) {
            listenCountList.add((i + 1) + Utils.getApp().getString(R.string.te_string_id97));
        }
    }

    private void initSettingView() {
        ratingBarLayout = findViewById(R.id.setting_difficulty_layout);
        ratingBar = findViewById(R.id.setting_rating_bar);
        appointAndRepublish = findViewById(R.id.appoint_publishing_time);
        // config is the nested object itself, not a copy, so every state-holder callback below
        // mutates hwConfig.repeatPublishConfig directly.
        var config = hwConfig.repeatPublishConfig;
        stateHolder = AppointAndRepublishScreenKt.setContent(appointAndRepublish, this);
        stateHolder.setOnAppointOpenChanged((open) -> config.reservationPublishSwitch = open);
        stateHolder.setOnAppointTimeChanged((time) -> config.reservationPublishTime = time);
        stateHolder.setOnRepublishOpenChanged((open) -> config.repeatPublishSwitch = open);
        stateHolder.setOnRepublishStartDateChanged((startDate) -> config.repeatPublishStartDayTime = startDate);
        stateHolder.setOnRepublishEndDateChanged((endDate) -> config.repeatPublishEndDayTime = endDate);
        stateHolder.setOnRepublishTimeChanged((repeatTime) -> config.setRepeatTime(repeatTime));
        // -1 marks an unset time; each unset value gets a default here before being pushed into
        // the state holder.
        if (config.reservationPublishTime == -1) {
            config.reservationPublishTime = new Date().getTime();
        }
        if (config.repeatPublishStartDayTime == -1) {
            config.repeatPublishStartDayTime = DatetimeUtil.INSTANCE.getStartOfDay(new Date().getTime());
        }
        if (config.repeatPublishEndDayTime == -1) {
            // The default end is seven days ahead: 7 * 24 * 3600 * 1000 = 604,800,000 ms, which
            // still fits in int before being added to the long timestamp; getEndOfDay then moves
            // it to that day's end.
            config.repeatPublishEndDayTime = DatetimeUtil.INSTANCE.getEndOfDay(new Date().getTime() + 7 * 24 * 3600 * 1000);
        }
        if (config.repeatPublishHour == -1) {
            // The default repeat time is the current local hour and minute, given as seconds since
            // midnight.
            config.setRepeatTime(convertHHMMToLong(new Date().getHours(), new Date().getMinutes()));
        }
        stateHolder.setAppointOpen(config.reservationPublishSwitch);
        stateHolder.setAppointTime(config.reservationPublishTime);
        stateHolder.setRepublishOpen(config.repeatPublishSwitch);
        stateHolder.setRepublishStartDate(config.repeatPublishStartDayTime);
        stateHolder.setRepublishEndDate(config.repeatPublishEndDayTime);
        // Rebuilds the seconds value from the stored hour and minute, e.g. 8:30 gives 8*3600 +
        // 30*60 = 30600.
        stateHolder.setRepublishTime(convertHHMMToLong(config.repeatPublishHour, config.repeatPublishMinute));
        View enableContinuesReadLayout = findViewById(R.id.setting_enable_continues_read_layout);
        View enableContinuesRead = findViewById(R.id.setting_enable_continues_read);
        View audioLayout = findViewById(R.id.setting_audio_layout);
        View audioCanPlay = findViewById(R.id.setting_audio_canplay);
        View audioAutoPlay = findViewById(R.id.setting_audio_autoplay);
        TextView audioAutoPlayTitle = audioAutoPlay.findViewById(R.id.item_setting_title);
        CheckBox audioAutoPlayBox = audioAutoPlay.findViewById(R.id.item_setting_status);
        View translate = findViewById(R.id.setting_translate);
        View translateDefault = findViewById(R.id.setting_translate_default);
        View afterDeadline = findViewById(R.id.tx_setting_is_after_deadline);
        TextView translateDefaultTitle = translateDefault.findViewById(R.id.item_setting_title);
        CheckBox translateDefaultBox = translateDefault.findViewById(R.id.item_setting_status);
        View showOther = findViewById(R.id.setting_showOther);
        translateLayout = findViewById(R.id.setting_translate_layout);
        translateDefaultLayout = findViewById(R.id.setting_translate_default_layout);
        ratingBar.setClickable(true);
        ratingBar.setScrollable(true);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        // The score is mapped onto five stars by integer division, e.g. 100 gives 5 and 60 gives
        // 3, while 70 truncates to 3; a null score shows full stars.
        if (hwConfig.nativeFullScore != null) {
            ratingBar.setRating(hwConfig.nativeFullScore / 20);
        } else {
            ratingBar.setRating(5);
        }
        ratingBar.setOnRatingChangeListener((ratingBar, rating) -> {
            // The reverse mapping multiplies stars by 20, so 3 stars store 60.
            hwConfig.nativeFullScore = (int) (rating * 20);

        });
        listenCountLayout = findViewById(R.id.setting_listenCount_layout);
        listenCountTV = findViewById(R.id.setting_listenCount);

        if (publishType == 4) {
            // A count of 0 is treated as unset and raised to 1, so the label and picker start on a
            // valid entry.
            if (hwConfig.nativePlayCount == 0) {
                hwConfig.nativePlayCount = 1;
            }
            listenCountTV.setText(hwConfig.nativePlayCount + Utils.getApp().getString(R.string.te_string_id97));
            // The picker is assigned a few lines below, before the user can tap the label.
            listenCountTV.setOnClickListener(v -> listenCountPicker.show());

            // 选择器
            PickerOptions configComplete = new PickerOptions(1);
            configComplete.context = mActivity;
            configComplete.decorView = mActivity.findViewById(android.R.id.content);
            configComplete.optionsSelectListener = (option1, option2, option3, v) -> {
                // option1 is the zero-based row, so row 0 stores count 1 and shows
                // listenCountList.get(0).
                hwConfig.nativePlayCount = option1 + 1;
                listenCountTV.setText(listenCountList.get(option1));
            };

            listenCountPicker = new OptionsPickerView(configComplete);
            listenCountPicker.setPicker(listenCountList);

        }

        showOtherTipContainer = findViewById(R.id.setting_showOther_tip_container);

        // Publish types 1 and 6 keep audio and translation rows unless hwType is 11; type 4 shows
        // the play count and hides audio, show-other and default-translation rows; every other
        // type hides audio and both translation rows.
        if (publishType == 1 || publishType == 6) {

            if (hwType == 11) {
                // 该作业类型不显示音频和翻译设置
                audioLayout.setVisibility(View.GONE);
                translateLayout.setVisibility(View.GONE);
                translateDefaultLayout.setVisibility(View.GONE);
            }

        } else if (publishType == 4) {
            listenCountLayout.setVisibility(View.VISIBLE);

            audioLayout.setVisibility(View.GONE);
            showOther.setVisibility(View.GONE);
            showOtherTipContainer.setVisibility(View.GONE);
            translateDefaultLayout.setVisibility(View.GONE);
        } else {
            audioLayout.setVisibility(View.GONE);
            translateLayout.setVisibility(View.GONE);
            translateDefaultLayout.setVisibility(View.GONE);
        }

        // The difficulty row is hidden in every case, so nativeFullScore changes only if the bar
        // is reached some other way.
        ratingBarLayout.setVisibility(View.GONE);

        // Only publishType 1 with hwType 6 asks the server; the loading indicator stays up until
        // one of the callbacks hides it, and a failed request hides the continuous-read row.
        if (publishType == 1 &&
                hwType == 6) {
            // 按服务端配置决定是否显示连读设置
            showLoading("加载中");
            networkManager.getPublishHomeworkConfig(new RequestListener<PublishConfigResponse>() {
                @Override
                public void onSuccess(PublishConfigResponse response) {
                    hideLoading();
                    if (response.isClickReadV2Enabled()) {
                        enableContinuesReadLayout.setVisibility(View.VISIBLE);
                    } else {
                        enableContinuesReadLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(BaseException e, Throwable t) {
                    hideLoading();
                    enableContinuesReadLayout.setVisibility(View.GONE);
                }
            });
        } else {
            enableContinuesReadLayout.setVisibility(View.GONE);
        }

        // play uses 1 for autoplay on, 2 for playable without autoplay and 3 for audio off. This
        // disabled state is set before the auto-play listener is attached, so it doesn't write
        // play.
        if (hwConfig.play == 3) {
            audioAutoPlayTitle.setTextColor(ContextCompat.getColor(HWSettingActivity.this, R.color.te_black_b));
            audioAutoPlayBox.setChecked(false);
            audioAutoPlayBox.setEnabled(false);
        }

        if (publishType == 4 && HomeworkManager.GetInstance().getHomework() != null &&
                (HomeworkManager.GetInstance().getHomework().type == 7
                        || HomeworkManager.GetInstance().getHomework().type == 8
                        || HomeworkManager.GetInstance().getHomework().type == 4)) {
            // 这些作业类型不显示翻译设置
            translateLayout.setVisibility(View.GONE);
            translateDefaultLayout.setVisibility(View.GONE);
        }

        // Turning playback on checks the auto-play box and stores 1. Turning it off unchecks that
        // box, whose listener first stores 2; the assignment of 3 after it wins.
        setSettingItem(audioCanPlay, Utils.getApp().getString(R.string.te_string_id106), (buttonView, isChecked) -> {
            if (isChecked) {
                audioAutoPlayTitle.setTextColor(ContextCompat.getColor(HWSettingActivity.this, R.color.te_black_d));
                audioAutoPlayBox.setEnabled(true);
                audioAutoPlayBox.setChecked(true);
                hwConfig.play = 1;
            } else {
                audioAutoPlayTitle.setTextColor(ContextCompat.getColor(HWSettingActivity.this, R.color.te_black_b));
                audioAutoPlayBox.setChecked(false);
                audioAutoPlayBox.setEnabled(false);
                hwConfig.play = 3;
            }
        }, hwConfig.play != 3);

        // A null enableContinuesClickReading would fail when unboxed for the status argument.
        setSettingItem(enableContinuesRead, "连读模式", (buttonView, isChecked) -> {
            if (isChecked) {
                hwConfig.enableContinuesClickReading = true;
            } else {
                hwConfig.enableContinuesClickReading = false;
            }
        }, hwConfig.enableContinuesClickReading);

        setSettingItem(audioAutoPlay, Utils.getApp().getString(R.string.te_string_id107), (buttonView, isChecked) -> {

            if (isChecked) {
                hwConfig.play = 1;
            } else {
                hwConfig.play = 2;
            }
        }, hwConfig.play == 1);

        // translate uses 1 for on without default display, 2 for on with default display and 3 for
        // off.
        if (hwConfig.translate == 3) {
            translateDefaultBox.setChecked(false);
            translateDefaultBox.setEnabled(false);
            translateDefaultTitle.setTextColor(ContextCompat.getColor(HWSettingActivity.this, R.color.te_black_b));
        }

        // Turning translation off unchecks the default box, whose listener first stores 1; the
        // following assignment leaves 3. Turning it on checks that box, which already stores 2.
        setSettingItem(translate, Utils.getApp().getString(R.string.te_string_id108), (buttonView, isChecked) -> {
            if (isChecked) {
                translateDefaultTitle.setTextColor(ContextCompat.getColor(HWSettingActivity.this, R.color.te_black_d));
                translateDefaultBox.setChecked(true);
                translateDefaultBox.setEnabled(true);
                hwConfig.translate = 2;
            } else {
                translateDefaultTitle.setTextColor(ContextCompat.getColor(HWSettingActivity.this, R.color.te_black_b));
                translateDefaultBox.setChecked(false);
                translateDefaultBox.setEnabled(false);
                hwConfig.translate = 3;
            }
        }, hwConfig.translate != 3);

        setSettingItem(translateDefault, Utils.getApp().getString(R.string.te_string_id109), (buttonView, isChecked) -> {
            if (isChecked) {
                hwConfig.translate = 2;
            } else {
                hwConfig.translate = 1;
            }
        }, hwConfig.translate == 2);

        // The box starts from the stored value.
        // hwConfig.isAfterDeadlineAnsweringAllowed is written only when the teacher toggles it.
        setSettingItem(afterDeadline, "允许完成已截止任务", (buttonView, isChecked) -> {
            hwConfig.isAfterDeadlineAnsweringAllowed = isChecked;
        }, hwConfig.isAfterDeadlineAnsweringAllowed);

        // showOther stores 1 when checked and 2 when unchecked.
        setSettingItem(showOther, Utils.getApp().getString(R.string.te_string_id110), (buttonView, isChecked) -> {
            if (isChecked) {
                hwConfig.showOther = 1;
            } else {
                hwConfig.showOther = 2;
            }
        }, hwConfig.showOther == 1);
        // Runs last, after all other rows are bound, and may hide its container and return early.
        updateTeacherEnableView();
    }

    // 更新 老师端显示
    private void updateTeacherEnableView() {
        View container = findViewById(R.id.setting_enableTeacherShow_container);
        // && binds tighter than ||, so the row shows for publishType 1 with hwType 6, 1, 10 or 4,
        // and for publishType 6 with any hwType.
        boolean enableShow = (publishType == 1 &&
                (hwType == 6
                        || hwType == 1
                        || hwType == 10
                        || hwType == 4)
                || (publishType == 6));
        if (enableShow) {
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
            // When hidden, the toggle is never bound, and teacherEnableHwShow keeps the value
            // filled in onCreate.
            return;
        }
        View teacherEnableShow = findViewById(R.id.setting_enableTeacherShow);

        setSettingItem(teacherEnableShow, Utils.getApp().getString(R.string.te_string_id112), (buttonView, isChecked) -> {
            hwConfig.teacherEnableHwShow = isChecked;
        }, hwConfig.teacherEnableHwShow);
    }

    /**
     * Each item view contains a title and a checkbox under shared ids. The checked state is set
     * before the listener is attached, so showing the stored value never fires the listener.
     */
    private void setSettingItem(View view, String title, CompoundButton.OnCheckedChangeListener listener, boolean status) {
        ((TextView) view.findViewById(R.id.item_setting_title)).setText(title);
        CheckBox checkBox = view.findViewById(R.id.item_setting_status);
        checkBox.setChecked(status);
        checkBox.setOnCheckedChangeListener(listener);
    }


    /**
     * Returns seconds since midnight, not milliseconds, e.g. hour 14 and minute 5 give 50400 + 300
     * = 50700.
     */
    private long convertHHMMToLong(long hour, long minute) {
        return hour * 60 * 60 + minute * 60;
    }

}
