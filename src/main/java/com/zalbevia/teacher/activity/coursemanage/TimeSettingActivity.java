/*
 * Lets a teacher set when tasks are published and when they are due, either for one lesson module
 * or, for a whole course plan, for the preview, review and exam module types at once. The static
 * start methods pack the mode, the organization id and either a course plan id or a JSON-encoded
 * module brief into the Intent, and onCreate then runs initData, initView and getTimeOffset in
 * that order. The editable state lives in moduleTimeOffset in module mode, or in three
 * ModuleTypeTimeOffset fields filled from the server in course plan mode. updateView binds the day
 * pickers, clock pickers and hour fields straight onto those objects, so each edit changes them in
 * place. The confirm button's update sends the changed objects back and closes the screen on
 * success.
 */
package com.zalbevia.teacher.activity.coursemanage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.CourseplanTimeOffsetConfigResponse;
import com.zalbevia.teacher.response.vo.courseplan.CourseplanLessonModuleBrief;
import com.zalbevia.teacher.response.vo.courseplan.ModuleTimeOffset;
import com.zalbevia.teacher.response.vo.courseplan.ModuleTypeTimeOffset;
import com.zalbevia.teacher.response.vo.courseplan.TimeOffset;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.DialogUtils;
import com.zalbevia.teacher.view.TERoundRelativeLayout;
import com.zalbevia.teacher.view.TERoundTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One activity serves both modes. The mode byte read in initData decides which container is
 * visible, which objects back the inputs, and which endpoint update calls when saving.
 */
public class TimeSettingActivity extends BaseActivity {

    /**
     * Mode values carried in the Intent under INTENT_MODE. initData falls back to MODE_MODULE when
     * the extra is missing, so a launch without it is treated as a module launch.
     */
    public static final byte MODE_MODULE = 1;
    public static final byte MODE_COURSEPLAN = 2;

    /**
     * Intent extra keys. Each launch writes only one of INTENT_COURSEPLAN_LESSON_MODULE and
     * INTENT_COURSEPLAN_ID, chosen by the mode. The module extra holds a JSON string, not a
     * parcelable object.
     */
    public static final String INTENT_MODE = "intent_mode";
    public static final String INTENT_ORG_ID = "intent_org_id";
    public static final String INTENT_COURSEPLAN_LESSON_MODULE = "intent_courseplan_lesson_module";
    public static final String INTENT_COURSEPLAN_ID = "intent_courseplan_id";

    /**
     * Set once in initData and read by nearly every method to choose between the two layouts, the
     * two state sources and the two save requests.
     */
    private byte mode;
    /**
     * Organization id passed with every fetch and save request. It is 0 when the extra is absent.
     */
    private int orgId;
    /**
     * Read only in course plan mode, where it names the plan whose per-module-type settings are
     * fetched and saved. It stays 0 in module mode.
     */
    private long courseplanId;
    /**
     * Module mode's editable state. initData makes sure that it and both of its TimeOffset members
     * are non-null, so the listeners in updateView can assign into them directly. It stays null in
     * course plan mode.
     */
    private ModuleTimeOffset moduleTimeOffset;

    /**
     * Two selectable cards for the configuration type. updateTimeTypeCheckStyle gives one the
     * selected look and the other the unselected look, based on the stored timeConfigType.
     */
    private TERoundRelativeLayout settingByTimeRrl;
    private TERoundRelativeLayout settingByTimeOffsetRrl;
    private ImageView settingByTimeCheckIv;
    private TextView settingByTimeTitleTv;
    private TextView settingByTimeTipTv;
    private ImageView settingByTimeOffsetCheckIv;
    private TextView settingByTimeOffsetTitleTv;
    private TextView settingByTimeOffsetTipTv;
    private TERoundTextView confirmRtv;

    /**
     * Only one of these containers is visible, chosen by mode in initView. updateView looks up the
     * row controls inside whichever one matches the mode.
     */
    private LinearLayout moduleTimeSettingLl;
    private LinearLayout courseplanTimeSettingLl;

    //这里选项是发布时间day
    private List<String> pubDayOptionsItems;
    //这里选择是截至时间day
    private List<String> deadlineDayOptionsItems;
    //小测验Test的选项是截至时间day
    private List<String> examDeadlineDayOptionsItems;

    /**
     * Course plan mode's state, one object per module type. They stay null until getTimeOffset
     * succeeds. That method then replaces any missing config or TimeOffset with an empty one, so
     * updateView and the listeners can dereference them without checks.
     */
    private ModuleTypeTimeOffset previewConfig;
    private ModuleTypeTimeOffset reviewConfig;
    private ModuleTypeTimeOffset examConfig;

    /**
     * Opens the screen in course plan mode for the given plan. No module brief is passed.
     */
    public static void start(Context context, int orgId, Long courseplanId) {
        start(context, MODE_COURSEPLAN, orgId, courseplanId, null);
    }

    /**
     * Opens the screen in module mode for a single lesson module. The brief is serialized to JSON
     * here and parsed back in initData.
     */
    public static void start(Context context, int orgId, CourseplanLessonModuleBrief courseplanLessonModuleBrief) {
        start(context, MODE_MODULE, orgId, null, courseplanLessonModuleBrief);
    }

    /**
     * Writes only the extra that matches the mode. initData must read with the same mode to find
     * its data.
     */
    private static void start(Context context, byte mode, int orgId, Long courseplanId, CourseplanLessonModuleBrief courseplanLessonModuleBrief) {
        Intent intent = new Intent(context, TimeSettingActivity.class);
        intent.putExtra(INTENT_MODE, mode);
        intent.putExtra(INTENT_ORG_ID, orgId);
        if (mode == MODE_MODULE) {
            intent.putExtra(INTENT_COURSEPLAN_LESSON_MODULE, DataUtils.Obj2JsonStr(courseplanLessonModuleBrief));
        } else {
            intent.putExtra(INTENT_COURSEPLAN_ID, courseplanId);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_time_setting);
        // initData has to run before initView. In module mode, initView renders at once from
        // moduleTimeOffset and the option lists that initData builds, and would find them null
        // otherwise.
        initData();
        initView();
        // In course plan mode this fetches the settings from the server. In module mode it only
        // redraws from the data already parsed from the Intent.
        getTimeOffset();
    }

    private void initData() {
        Intent intent = getIntent();
        // A missing mode extra means module mode. That path then needs the JSON module extra to be
        // present and parseable.
        mode = intent.getByteExtra(INTENT_MODE, MODE_MODULE);
        orgId = intent.getIntExtra(INTENT_ORG_ID, 0);
        if (mode == MODE_COURSEPLAN) {
            courseplanId = intent.getLongExtra(INTENT_COURSEPLAN_ID, 0);
        } else {
            // The module's saved settings arrive inside the brief's timeOffset. A module with no
            // saved offset starts from a blank ModuleTimeOffset.
            CourseplanLessonModuleBrief courseplanLessonModuleBrief = DataUtils.JsonStr2Obj(intent.getStringExtra(INTENT_COURSEPLAN_LESSON_MODULE), CourseplanLessonModuleBrief.class);
            moduleTimeOffset = courseplanLessonModuleBrief.timeOffset;
            if (moduleTimeOffset == null) {
                moduleTimeOffset = new ModuleTimeOffset();
            }
            // The id and module type are copied onto the offset object because that object alone
            // is sent by update for this module. The type is also checked below to pick the
            // deadline day range.
            moduleTimeOffset.courseplanLessonModuleId = courseplanLessonModuleBrief.id;
            moduleTimeOffset.moduleType = courseplanLessonModuleBrief.moduleType;

            // Creating both TimeOffset objects up front lets the day, clock and hour listeners
            // write their fields without null checks.
            if (moduleTimeOffset.pubTimeOffset == null) {
                moduleTimeOffset.pubTimeOffset = new TimeOffset();
            }
            if (moduleTimeOffset.deadlineTimeOffset == null) {
                moduleTimeOffset.deadlineTimeOffset = new TimeOffset();
            }
        }
        // Each list puts an empty-label entry at index 0, so picker index 0 means no day and index
        // n holds the nth number. Publish days run from -30 to 30: index 1 holds -30 (i = 0),
        // index 31 holds 0 and index 61 holds 30.
        pubDayOptionsItems = new ArrayList<>();
        pubDayOptionsItems.add(Utils.getApp().getString(R.string.te_empty));
        for (int i = 0; i < 61; i++) {
            pubDayOptionsItems.add(i - 30 + "");
        }
        // Deadline days run from 0 to 30, 31 numbers after the empty entry. Index 1 holds 0 and
        // index 31 holds 30.
        deadlineDayOptionsItems = new ArrayList<>();
        deadlineDayOptionsItems.add(Utils.getApp().getString(R.string.te_empty));
        for (int i = 0; i < 31; i++) {
            deadlineDayOptionsItems.add(i + "");
        }
        // Exam deadline days run from 0 to 7, so index 8 holds the largest choice, 7.
        examDeadlineDayOptionsItems = new ArrayList<>();
        examDeadlineDayOptionsItems.add(Utils.getApp().getString(R.string.te_empty));
        for (int i = 0; i < 8; i++) {
            examDeadlineDayOptionsItems.add(i + "");
        }
        // module type 6 is the exam module
        if (mode == TimeSettingActivity.MODE_MODULE && moduleTimeOffset.moduleType == CourseplanLessonModuleBrief.MODULE_TYPE_EXAM) {
            // After this swap both fields point to the same list, so the general deadline picker
            // in module mode offers only the shorter exam range. Course plan mode keeps the full
            // list and uses showExamDeadlineDaySelectDialog for its exam row instead.
            deadlineDayOptionsItems = examDeadlineDayOptionsItems;
        }
    }

    private void initView() {
        setTitle(Utils.getApp().getString(R.string.te_time_setting));
        addBackBtn();
        // These ids must exist in te_activity_time_setting. The per-row controls are looked up
        // later, inside each row container, in updateView.
        settingByTimeRrl = findViewById(R.id.setting_by_time_rrl);
        settingByTimeOffsetRrl = findViewById(R.id.setting_by_time_offset_rrl);
        settingByTimeCheckIv = findViewById(R.id.setting_by_time_check_iv);
        settingByTimeTitleTv = findViewById(R.id.setting_by_time_title_tv);
        settingByTimeTipTv = findViewById(R.id.setting_by_time_tip_tv);
        settingByTimeOffsetCheckIv = findViewById(R.id.setting_by_time_offset_check_iv);
        settingByTimeOffsetTitleTv = findViewById(R.id.setting_by_time_offset_title_tv);
        settingByTimeOffsetTipTv = findViewById(R.id.setting_by_time_offset_tip_tv);
        moduleTimeSettingLl = findViewById(R.id.module_time_setting_ll);
        courseplanTimeSettingLl = findViewById(R.id.courseplan_time_setting_ll);
        confirmRtv = findViewById(R.id.confirm_rtv);

        // time config type 2: by time, 1: by offset
        settingByTimeRrl.setOnClickListener(view -> {
            // In course plan mode all three configs are switched together. This keeps them on one
            // type, which is the condition getTimeOffset checks when loading. The three configs
            // are null until that load succeeds.
            if (mode == MODE_COURSEPLAN) {
                previewConfig.timeConfigType = ModuleTypeTimeOffset.TIME_CONFIG_TYPE_DAY_OFFSET_PLUS_TIME;
                reviewConfig.timeConfigType = ModuleTypeTimeOffset.TIME_CONFIG_TYPE_DAY_OFFSET_PLUS_TIME;
                examConfig.timeConfigType = ModuleTypeTimeOffset.TIME_CONFIG_TYPE_DAY_OFFSET_PLUS_TIME;
            } else {
                moduleTimeOffset.timeConfigType = ModuleTimeOffset.TIME_CONFIG_TYPE_DAY_OFFSET_PLUS_TIME;
            }
            // Restyles the two cards and then rebuilds the rows so the matching controls appear.
            // Values stored for the other type, such as an hourOffset after switching to days,
            // stay in the objects and are sent by update.
            updateTimeTypeCheckStyle();
            updateView();
        });

        // Mirrors the handler above, selecting hour offsets for every config in course plan mode
        // or for the single module offset.
        settingByTimeOffsetRrl.setOnClickListener(view -> {
            if (mode == MODE_COURSEPLAN) {
                previewConfig.timeConfigType = ModuleTypeTimeOffset.TIME_CONFIG_TYPE_HOUR_OFFSET;
                reviewConfig.timeConfigType = ModuleTypeTimeOffset.TIME_CONFIG_TYPE_HOUR_OFFSET;
                examConfig.timeConfigType = ModuleTypeTimeOffset.TIME_CONFIG_TYPE_HOUR_OFFSET;
            } else {
                moduleTimeOffset.timeConfigType = ModuleTimeOffset.TIME_CONFIG_TYPE_HOUR_OFFSET;
            }
            updateTimeTypeCheckStyle();
            updateView();
        });

        // Course plan mode shows three module rows. Module mode shows a single publish row and
        // deadline row.
        if (mode == MODE_COURSEPLAN) {
            courseplanTimeSettingLl.setVisibility(View.VISIBLE);
            moduleTimeSettingLl.setVisibility(View.GONE);
        } else {
            courseplanTimeSettingLl.setVisibility(View.GONE);
            moduleTimeSettingLl.setVisibility(View.VISIBLE);
        }

        // Saving reads the changed state objects directly. There is no separate step that copies
        // form fields into a model.
        confirmRtv.setOnClickListener(view -> update());
        // Only module mode has data to draw at this point. Course plan mode waits for the network
        // response, which calls these same two methods.
        if (mode == MODE_MODULE) {
            updateTimeTypeCheckStyle();
            updateView();
        }
    }

    /**
     * 更新选中的样式
     */
    private void updateTimeTypeCheckStyle() {
        // Course plan mode reads only previewConfig's type to set the cards, relying on the three
        // configs sharing one type. In both modes any value other than the hour-offset type
        // highlights the by-time card.
        if (mode == MODE_COURSEPLAN) {
            if (previewConfig.timeConfigType == ModuleTypeTimeOffset.TIME_CONFIG_TYPE_HOUR_OFFSET) {
                setTimeSetTypeUncheck(settingByTimeRrl, settingByTimeCheckIv, settingByTimeTitleTv, settingByTimeTipTv);
                setTimeSetTypeCheck(settingByTimeOffsetRrl, settingByTimeOffsetCheckIv, settingByTimeOffsetTitleTv, settingByTimeOffsetTipTv);
            } else {
                setTimeSetTypeCheck(settingByTimeRrl, settingByTimeCheckIv, settingByTimeTitleTv, settingByTimeTipTv);
                setTimeSetTypeUncheck(settingByTimeOffsetRrl, settingByTimeOffsetCheckIv, settingByTimeOffsetTitleTv, settingByTimeOffsetTipTv);
            }
        } else {
            if (moduleTimeOffset.timeConfigType == ModuleTimeOffset.TIME_CONFIG_TYPE_HOUR_OFFSET) {
                setTimeSetTypeUncheck(settingByTimeRrl, settingByTimeCheckIv, settingByTimeTitleTv, settingByTimeTipTv);
                setTimeSetTypeCheck(settingByTimeOffsetRrl, settingByTimeOffsetCheckIv, settingByTimeOffsetTitleTv, settingByTimeOffsetTipTv);
            } else {
                setTimeSetTypeCheck(settingByTimeRrl, settingByTimeCheckIv, settingByTimeTitleTv, settingByTimeTipTv);
                setTimeSetTypeUncheck(settingByTimeOffsetRrl, settingByTimeOffsetCheckIv, settingByTimeOffsetTitleTv, settingByTimeOffsetTipTv);
            }
        }
    }

    /**
     * Unselected look: muted border, the unchecked icon and muted title and tip text.
     */
    private void setTimeSetTypeUncheck(TERoundRelativeLayout rrl, ImageView iconIv, TextView titleTv, TextView tipTv) {
        rrl.setBorderColor(ContextCompat.getColor(mActivity, R.color.te_black_o));
        iconIv.setImageResource(R.drawable.ic_weixuanzhong);
        titleTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_black_n));
        tipTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_black_n));
    }

    /**
     * Selected look: highlighted border, the checked icon and darker title and tip text.
     */
    private void setTimeSetTypeCheck(TERoundRelativeLayout rrl, ImageView iconIv, TextView titleTv, TextView tipTv) {
        rrl.setBorderColor(ContextCompat.getColor(mActivity, R.color.te_blue_c));
        iconIv.setImageResource(R.drawable.ic_xuanzhong);
        titleTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_black_h));
        tipTv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_black_h));
    }

    /**
     * Rebuilds the visible rows from the current state at load and after each type switch. For
     * each module it finds the shared row layout's controls, shows either the day picker with a
     * clock time or the hour field according to timeConfigType, attaches listeners that write into
     * the matching TimeOffset, and pre-fills stored values. Calling setOnClickListener again
     * replaces the listener set by an earlier call.
     */
    private void updateView() {
        if (mode == MODE_COURSEPLAN) {
            //预覆盖模块
            View pareModuleContainer = courseplanTimeSettingLl.findViewById(R.id.preview_module_container);

            // All three modules share one row layout, so the name label is set separately in each
            // container.
            TextView moduleNameTv = pareModuleContainer.findViewById(R.id.item_module_name_tv);
            moduleNameTv.setText(Utils.getApp().getString(R.string.te_string_id607));

            // Each module has a publish container and a deadline container. The controls inside
            // both are found by the same ids, so only the container reference tells them apart.
            View publishContainer = pareModuleContainer.findViewById(R.id.item_module_publish_time_container);
            //title 不需要
            TextView pubDayTv = publishContainer.findViewById(R.id.item_timesetting_day_tv);
            TextView pubHourTimeTv = publishContainer.findViewById(R.id.item_timesetting_hour_time_tv);
            TextView pubDayUnitTv = publishContainer.findViewById(R.id.item_timesetting_day_unit_tv);
            TextView pubHourUnitTv = publishContainer.findViewById(R.id.item_timesetting_hour_unit_tv);
            EditText pubHourEt = publishContainer.findViewById(R.id.item_timesetting_hour_time_et);

            View deadlineContainer = pareModuleContainer.findViewById(R.id.item_module_deadline_time_container);
            TextView deadlineTitleTv = deadlineContainer.findViewById(R.id.item_timesetting_title_tv);
            TextView deadlineDayTv = deadlineContainer.findViewById(R.id.item_timesetting_day_tv);
            TextView deadlineHourTimeTv = deadlineContainer.findViewById(R.id.item_timesetting_hour_time_tv);
            TextView deadlineDayUnitTv = deadlineContainer.findViewById(R.id.item_timesetting_day_unit_tv);
            TextView deadlineHourUnitTv = deadlineContainer.findViewById(R.id.item_timesetting_hour_unit_tv);
            EditText deadlineHourEt = deadlineContainer.findViewById(R.id.item_timesetting_hour_time_et);
            // Only the deadline row gets a title in course plan mode. The publish row keeps
            // whatever title text the layout provides.
            deadlineTitleTv.setText(Utils.getApp().getString(R.string.te_after_publish_task));


            // By-time layout: a day number plus a clock time are shown, and the free hour field
            // with its unit is hidden.
            if (previewConfig.timeConfigType == ModuleTypeTimeOffset.TIME_CONFIG_TYPE_DAY_OFFSET_PLUS_TIME) {
                pubDayUnitTv.setVisibility(View.VISIBLE);
                pubDayTv.setVisibility(View.VISIBLE);
                pubHourTimeTv.setVisibility(View.VISIBLE);
                pubHourUnitTv.setVisibility(View.GONE);
                pubHourEt.setVisibility(View.GONE);

                deadlineDayUnitTv.setVisibility(View.VISIBLE);
                deadlineDayTv.setVisibility(View.VISIBLE);
                deadlineHourTimeTv.setVisibility(View.VISIBLE);
                deadlineHourUnitTv.setVisibility(View.GONE);
                deadlineHourEt.setVisibility(View.GONE);


                // The picker returns the chosen index, and index 0 is the empty entry. For
                // example, picking index 31 parses the list entry 0 and stores a publish day
                // offset of 0.
                pubDayTv.setOnClickListener(v -> showPubDaySelectDialog((options1, option2, options3, v1) -> {
                    if (options1 == 0) {
                        //第一项是空
                        previewConfig.pubTimeOffset.dayOffset = null;
                        //切换day清楚该时间
                        previewConfig.pubTimeOffset.msTime = 0;
                        pubDayTv.setText("");
                        pubHourTimeTv.setText("");
                    } else {
                        // The index is parsed from pubDayOptionsItems, the same list the dialog
                        // showed, so the stored number matches what was shown. Choosing a new day
                        // keeps any clock time already set; only the empty choice resets it.
                        previewConfig.pubTimeOffset.dayOffset = Integer.parseInt(pubDayOptionsItems.get(options1));
                        pubDayTv.setText(previewConfig.pubTimeOffset.dayOffset + "");
                    }
                }));
                // A clock time means nothing without a day. Until a day is chosen, this shows a
                // prompt instead of opening the time dialog.
                pubHourTimeTv.setOnClickListener(v -> {
                    if (previewConfig.pubTimeOffset.dayOffset == null) {
                        showText(Utils.getApp().getString(R.string.te_please_select_day));
                        return;
                    }
                    // The chosen value is stored as msTime and displayed through getMsTimeStr,
                    // which reads it as milliseconds.
                    DialogUtils.showSelectHourMinuteDialog(mActivity, time -> {
                        previewConfig.pubTimeOffset.msTime = time;
                        pubHourTimeTv.setText(getMsTimeStr(previewConfig.pubTimeOffset.msTime));
                    });
                });
                // Preview deadlines use deadlineDayOptionsItems. In course plan mode that list is
                // never swapped, so it offers 0 to 30 days.
                deadlineDayTv.setOnClickListener(v -> showPubDeadlineDaySelectDialog((options1, option2, options3, v1) -> {
                    if (options1 == 0) {
                        //第一项是空
                        previewConfig.deadlineTimeOffset.dayOffset = null;
                        //切换day清楚该时间
                        previewConfig.deadlineTimeOffset.msTime = 0;
                        deadlineDayTv.setText("");
                        deadlineHourTimeTv.setText("");
                    } else {
                        // parseInt cannot fail here, because index 0, the only entry that is not a
                        // number, is handled above.
                        previewConfig.deadlineTimeOffset.dayOffset = Integer.parseInt(deadlineDayOptionsItems.get(options1));
                        deadlineDayTv.setText(previewConfig.deadlineTimeOffset.dayOffset + "");
                    }
                }));

                // Same guard as for the publish time: the deadline clock can be set only after a
                // deadline day exists.
                deadlineHourTimeTv.setOnClickListener(v -> {
                    if (previewConfig.deadlineTimeOffset.dayOffset == null) {
                        showText(Utils.getApp().getString(R.string.te_please_select_day));
                        return;
                    }
                    DialogUtils.showSelectHourMinuteDialog(mActivity, time -> {
                        previewConfig.deadlineTimeOffset.msTime = time;
                        deadlineHourTimeTv.setText(getMsTimeStr(previewConfig.deadlineTimeOffset.msTime));
                    });
                });

                // Pre-fills only when a day is stored. The clock text is then shown even if msTime
                // is still 0, as 00:00.
                if (previewConfig.pubTimeOffset.dayOffset != null) {
                    pubDayTv.setText(previewConfig.pubTimeOffset.dayOffset + "");
                    pubHourTimeTv.setText(getMsTimeStr(previewConfig.pubTimeOffset.msTime));
                }
                if (previewConfig.deadlineTimeOffset.dayOffset != null) {
                    deadlineDayTv.setText(previewConfig.deadlineTimeOffset.dayOffset + "");
                    deadlineHourTimeTv.setText(getMsTimeStr(previewConfig.deadlineTimeOffset.msTime));
                }
            } else {
                // Hour-offset layout: the day and clock controls are hidden and a free numeric
                // hour field with its unit takes their place.
                pubDayUnitTv.setVisibility(View.GONE);
                pubDayTv.setVisibility(View.GONE);
                pubHourTimeTv.setVisibility(View.GONE);
                pubHourUnitTv.setVisibility(View.VISIBLE);
                pubHourEt.setVisibility(View.VISIBLE);

                deadlineDayUnitTv.setVisibility(View.GONE);
                deadlineDayTv.setVisibility(View.GONE);
                deadlineHourTimeTv.setVisibility(View.GONE);
                deadlineHourUnitTv.setVisibility(View.VISIBLE);
                deadlineHourEt.setVisibility(View.VISIBLE);

                // Each text change reparses the whole field into hourOffset, so the object always
                // reflects the current text.
                pubHourEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Empty text clears the offset. Text that is not a valid int, such as a
                        // lone minus sign or a number beyond the int range, also stores null
                        // instead of keeping the last good value.
                        if (editable.length() == 0) {
                            previewConfig.pubTimeOffset.hourOffset = null;
                        } else {
                            try {
                                previewConfig.pubTimeOffset.hourOffset = Integer.parseInt(editable.toString());
                            } catch (NumberFormatException e) {
                                previewConfig.pubTimeOffset.hourOffset = null;
                            }
                        }
                    }
                });

                // Same parsing rule, writing the deadline hour offset of the preview config.
                deadlineHourEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (editable.length() == 0) {
                            previewConfig.deadlineTimeOffset.hourOffset = null;
                        } else {
                            try {
                                previewConfig.deadlineTimeOffset.hourOffset = Integer.parseInt(editable.toString());
                            } catch (NumberFormatException e) {
                                previewConfig.deadlineTimeOffset.hourOffset = null;
                            }
                        }
                    }
                });

                // The watcher is already attached, so this setText runs afterTextChanged once and
                // stores the same number back. The cursor is then moved after the pre-filled
                // digits so typing appends to them.
                if (previewConfig.pubTimeOffset.hourOffset != null) {
                    pubHourEt.setText(previewConfig.pubTimeOffset.hourOffset + "");
                    pubHourEt.setSelection(pubHourEt.getText().length());
                }
                if (previewConfig.deadlineTimeOffset.hourOffset != null) {
                    deadlineHourEt.setText(previewConfig.deadlineTimeOffset.hourOffset + "");
                    deadlineHourEt.setSelection(deadlineHourEt.getText().length());
                }
            }
            //第一个结束
            //复习模块
            View reviewModuleContainer = courseplanTimeSettingLl.findViewById(R.id.review_module_container);
            // The review row repeats the preview row's pattern but is bound to reviewConfig. It
            // uses the same day lists and the same row layout ids.
            TextView reviewModuleNameTv = reviewModuleContainer.findViewById(R.id.item_module_name_tv);
            reviewModuleNameTv.setText(Utils.getApp().getString(R.string.te_string_id606));

            View reviewPublishContainer = reviewModuleContainer.findViewById(R.id.item_module_publish_time_container);
            //title 不需要
            TextView reviewPubDayTv = reviewPublishContainer.findViewById(R.id.item_timesetting_day_tv);
            TextView reviewPubHourTimeTv = reviewPublishContainer.findViewById(R.id.item_timesetting_hour_time_tv);
            TextView reviewPubDayUnitTv = reviewPublishContainer.findViewById(R.id.item_timesetting_day_unit_tv);
            TextView reviewPubHourUnitTv = reviewPublishContainer.findViewById(R.id.item_timesetting_hour_unit_tv);
            EditText reviewPubHourEt = reviewPublishContainer.findViewById(R.id.item_timesetting_hour_time_et);

            View reviewDeadlineContainer = reviewModuleContainer.findViewById(R.id.item_module_deadline_time_container);
            TextView reviewDeadlineTitleTv = reviewDeadlineContainer.findViewById(R.id.item_timesetting_title_tv);
            TextView reviewDeadlineDayTv = reviewDeadlineContainer.findViewById(R.id.item_timesetting_day_tv);
            TextView reviewDeadlineHourTimeTv = reviewDeadlineContainer.findViewById(R.id.item_timesetting_hour_time_tv);
            TextView reviewDeadlineDayUnitTv = reviewDeadlineContainer.findViewById(R.id.item_timesetting_day_unit_tv);
            TextView reviewDeadlineHourUnitTv = reviewDeadlineContainer.findViewById(R.id.item_timesetting_hour_unit_tv);
            EditText reviewDeadlineHourEt = reviewDeadlineContainer.findViewById(R.id.item_timesetting_hour_time_et);
            // As with preview, only the deadline row's title is set.
            reviewDeadlineTitleTv.setText(Utils.getApp().getString(R.string.te_after_publish_task));
            // The review row checks its own config's type. The card handlers keep it equal to the
            // preview type.
            if (reviewConfig.timeConfigType == ModuleTypeTimeOffset.TIME_CONFIG_TYPE_DAY_OFFSET_PLUS_TIME) {
                reviewPubDayTv.setVisibility(View.VISIBLE);
                reviewPubHourTimeTv.setVisibility(View.VISIBLE);
                reviewPubDayUnitTv.setVisibility(View.VISIBLE);
                reviewPubHourUnitTv.setVisibility(View.GONE);
                reviewPubHourEt.setVisibility(View.GONE);
                reviewDeadlineDayTv.setVisibility(View.VISIBLE);
                reviewDeadlineHourTimeTv.setVisibility(View.VISIBLE);
                reviewDeadlineDayUnitTv.setVisibility(View.VISIBLE);
                reviewDeadlineHourUnitTv.setVisibility(View.GONE);
                reviewDeadlineHourEt.setVisibility(View.GONE);

                // Review publish days also come from the -30 to 30 list. Picking index 61 stores
                // 30.
                reviewPubDayTv.setOnClickListener(v -> showPubDaySelectDialog((options1, option2, options3, v1) -> {
                    if (options1 == 0) {
                        //第一项是空
                        reviewConfig.pubTimeOffset.dayOffset = null;
                        //切换day清楚该时间
                        reviewConfig.pubTimeOffset.msTime = 0;
                        reviewPubDayTv.setText("");
                        reviewPubHourTimeTv.setText("");
                    } else {
                        reviewConfig.pubTimeOffset.dayOffset = Integer.parseInt(pubDayOptionsItems.get(options1));
                        reviewPubDayTv.setText(reviewConfig.pubTimeOffset.dayOffset + "");
                    }
                }));
                // The time dialog opens only once reviewConfig has a publish day.
                reviewPubHourTimeTv.setOnClickListener(v -> {
                    if (reviewConfig.pubTimeOffset.dayOffset == null) {
                        showText(Utils.getApp().getString(R.string.te_please_select_day));
                        return;
                    }
                    DialogUtils.showSelectHourMinuteDialog(mActivity, time -> {
                        reviewConfig.pubTimeOffset.msTime = time;
                        reviewPubHourTimeTv.setText(getMsTimeStr(reviewConfig.pubTimeOffset.msTime));
                    });
                });
                // The review deadline also uses the 0 to 30 deadline list, and the same list is
                // parsed below.
                reviewDeadlineDayTv.setOnClickListener(v -> showPubDeadlineDaySelectDialog((options1, option2, options3, v1) -> {
                    if (options1 == 0) {
                        //第一项是空
                        reviewConfig.deadlineTimeOffset.dayOffset = null;
                        //切换day清楚该时间
                        reviewConfig.deadlineTimeOffset.msTime = 0;
                        reviewDeadlineDayTv.setText("");
                        reviewDeadlineHourTimeTv.setText("");
                    } else {
                        reviewConfig.deadlineTimeOffset.dayOffset = Integer.parseInt(deadlineDayOptionsItems.get(options1));
                        reviewDeadlineDayTv.setText(reviewConfig.deadlineTimeOffset.dayOffset + "");
                    }
                }));

                // The deadline clock requires a review deadline day first.
                reviewDeadlineHourTimeTv.setOnClickListener(v -> {
                    if (reviewConfig.deadlineTimeOffset.dayOffset == null) {
                        showText(Utils.getApp().getString(R.string.te_please_select_day));
                        return;
                    }
                    DialogUtils.showSelectHourMinuteDialog(mActivity, time -> {
                        reviewConfig.deadlineTimeOffset.msTime = time;
                        reviewDeadlineHourTimeTv.setText(getMsTimeStr(reviewConfig.deadlineTimeOffset.msTime));
                    });
                });

                // Restores saved review values into the day and clock texts when a day exists.
                if (reviewConfig.pubTimeOffset.dayOffset != null) {
                    reviewPubDayTv.setText(reviewConfig.pubTimeOffset.dayOffset + "");
                    reviewPubHourTimeTv.setText(getMsTimeStr(reviewConfig.pubTimeOffset.msTime));
                }
                if (reviewConfig.deadlineTimeOffset.dayOffset != null) {
                    reviewDeadlineDayTv.setText(reviewConfig.deadlineTimeOffset.dayOffset + "");
                    reviewDeadlineHourTimeTv.setText(getMsTimeStr(reviewConfig.deadlineTimeOffset.msTime));
                }
            } else {
                reviewPubDayTv.setVisibility(View.GONE);
                reviewPubHourTimeTv.setVisibility(View.GONE);
                reviewPubDayUnitTv.setVisibility(View.GONE);
                reviewPubHourUnitTv.setVisibility(View.VISIBLE);
                reviewPubHourEt.setVisibility(View.VISIBLE);

                reviewDeadlineDayTv.setVisibility(View.GONE);
                reviewDeadlineHourTimeTv.setVisibility(View.GONE);
                reviewDeadlineDayUnitTv.setVisibility(View.GONE);
                reviewDeadlineHourUnitTv.setVisibility(View.VISIBLE);
                reviewDeadlineHourEt.setVisibility(View.VISIBLE);

                // These watchers write only into reviewConfig, so typing in one module row never
                // changes another row's values.
                reviewPubHourEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Empty or unparseable text stores null, as in the preview row.
                        if (editable.length() == 0) {
                            reviewConfig.pubTimeOffset.hourOffset = null;
                        } else {
                            try {
                                reviewConfig.pubTimeOffset.hourOffset = Integer.parseInt(editable.toString());
                            } catch (NumberFormatException e) {
                                reviewConfig.pubTimeOffset.hourOffset = null;
                            }
                        }
                    }
                });

                reviewDeadlineHourEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (editable.length() == 0) {
                            reviewConfig.deadlineTimeOffset.hourOffset = null;
                        } else {
                            try {
                                reviewConfig.deadlineTimeOffset.hourOffset = Integer.parseInt(editable.toString());
                            } catch (NumberFormatException e) {
                                reviewConfig.deadlineTimeOffset.hourOffset = null;
                            }
                        }
                    }
                });

                // Pre-filling runs the watcher once and stores the same value back.
                if (reviewConfig.pubTimeOffset.hourOffset != null) {
                    reviewPubHourEt.setText(reviewConfig.pubTimeOffset.hourOffset + "");
                    reviewPubHourEt.setSelection(reviewPubHourEt.getText().length());
                }
                if (reviewConfig.deadlineTimeOffset.hourOffset != null) {
                    reviewDeadlineHourEt.setText(reviewConfig.deadlineTimeOffset.hourOffset + "");
                    reviewDeadlineHourEt.setSelection(reviewDeadlineHourEt.getText().length());
                }
            }
            //第二个结束
            //小测验模块
            View examModuleContainer = courseplanTimeSettingLl.findViewById(R.id.exam_module_container);
            // The exam row is bound to examConfig. Its deadline picker is the only one in course
            // plan mode that uses the 0 to 7 exam list.
            TextView examModuleNameTv = examModuleContainer.findViewById(R.id.item_module_name_tv);
            examModuleNameTv.setText(Utils.getApp().getString(R.string.te_courseplan_module_unit_test));

            View examPublishContainer = examModuleContainer.findViewById(R.id.item_module_publish_time_container);
            //title 不需要
            TextView examPubDayTv = examPublishContainer.findViewById(R.id.item_timesetting_day_tv);
            TextView examPubHourTimeTv = examPublishContainer.findViewById(R.id.item_timesetting_hour_time_tv);
            TextView examPubDayUnitTv = examPublishContainer.findViewById(R.id.item_timesetting_day_unit_tv);
            TextView examPubHourUnitTv = examPublishContainer.findViewById(R.id.item_timesetting_hour_unit_tv);
            EditText examPubHourEt = examPublishContainer.findViewById(R.id.item_timesetting_hour_time_et);

            View examDeadlineContainer = examModuleContainer.findViewById(R.id.item_module_deadline_time_container);
            TextView examDeadlineTitleTv = examDeadlineContainer.findViewById(R.id.item_timesetting_title_tv);
            TextView examDeadlineDayTv = examDeadlineContainer.findViewById(R.id.item_timesetting_day_tv);
            TextView examDeadlineHourTimeTv = examDeadlineContainer.findViewById(R.id.item_timesetting_hour_time_tv);
            TextView examDeadlineDayUnitTv = examDeadlineContainer.findViewById(R.id.item_timesetting_day_unit_tv);
            TextView examDeadlineHourUnitTv = examDeadlineContainer.findViewById(R.id.item_timesetting_hour_unit_tv);
            EditText examDeadlineHourEt = examDeadlineContainer.findViewById(R.id.item_timesetting_hour_time_et);
            examDeadlineTitleTv.setText(Utils.getApp().getString(R.string.te_after_publish_task));
            // The exam row's layout is chosen from its own config type, like the other two rows.
            if (examConfig.timeConfigType == ModuleTypeTimeOffset.TIME_CONFIG_TYPE_DAY_OFFSET_PLUS_TIME) {
                examPubDayTv.setVisibility(View.VISIBLE);
                examPubHourTimeTv.setVisibility(View.VISIBLE);
                examPubDayUnitTv.setVisibility(View.VISIBLE);
                examPubHourUnitTv.setVisibility(View.GONE);
                examPubHourEt.setVisibility(View.GONE);
                examDeadlineDayTv.setVisibility(View.VISIBLE);
                examDeadlineHourTimeTv.setVisibility(View.VISIBLE);
                examDeadlineDayUnitTv.setVisibility(View.VISIBLE);
                examDeadlineHourUnitTv.setVisibility(View.GONE);
                examDeadlineHourEt.setVisibility(View.GONE);

                // Exam publish days use the shared -30 to 30 list, the same as preview and review.
                examPubDayTv.setOnClickListener(v -> showPubDaySelectDialog((options1, option2, options3, v1) -> {
                    if (options1 == 0) {
                        //第一项是空
                        examConfig.pubTimeOffset.dayOffset = null;
                        //切换day清楚该时间
                        examConfig.pubTimeOffset.msTime = 0;
                        examPubDayTv.setText("");
                        examPubHourTimeTv.setText("");
                    } else {
                        examConfig.pubTimeOffset.dayOffset = Integer.parseInt(pubDayOptionsItems.get(options1));
                        examPubDayTv.setText(examConfig.pubTimeOffset.dayOffset + "");
                    }
                }));
                // The exam publish time also needs a day chosen first.
                examPubHourTimeTv.setOnClickListener(v -> {
                    if (examConfig.pubTimeOffset.dayOffset == null) {
                        showText(Utils.getApp().getString(R.string.te_please_select_day));
                        return;
                    }
                    DialogUtils.showSelectHourMinuteDialog(mActivity, time -> {
                        examConfig.pubTimeOffset.msTime = time;
                        examPubHourTimeTv.setText(getMsTimeStr(examConfig.pubTimeOffset.msTime));
                    });
                });
                // Exam deadlines use showExamDeadlineDaySelectDialog, so index 8 is the largest
                // choice and stores 7.
                examDeadlineDayTv.setOnClickListener(v -> showExamDeadlineDaySelectDialog((options1, option2, options3, v1) -> {
                    if (options1 == 0) {
                        //第一项是空
                        examConfig.deadlineTimeOffset.dayOffset = null;
                        //切换day清楚该时间
                        examConfig.deadlineTimeOffset.msTime = 0;
                        examDeadlineDayTv.setText("");
                        examDeadlineHourTimeTv.setText("");
                    } else {
                        // Parses from examDeadlineDayOptionsItems, the list this dialog showed, so
                        // the index matches the shown entry. Parsing from the longer deadline list
                        // would store a different number.
                        examConfig.deadlineTimeOffset.dayOffset = Integer.parseInt(examDeadlineDayOptionsItems.get(options1));
                        examDeadlineDayTv.setText(examConfig.deadlineTimeOffset.dayOffset + "");
                    }
                }));

                // The deadline time dialog needs an exam deadline day first.
                examDeadlineHourTimeTv.setOnClickListener(v -> {
                    if (examConfig.deadlineTimeOffset.dayOffset == null) {
                        showText(Utils.getApp().getString(R.string.te_please_select_day));
                        return;
                    }
                    DialogUtils.showSelectHourMinuteDialog(mActivity, time -> {
                        examConfig.deadlineTimeOffset.msTime = time;
                        examDeadlineHourTimeTv.setText(getMsTimeStr(examConfig.deadlineTimeOffset.msTime));
                    });
                });

                // Restores saved exam day and clock values when a day exists.
                if (examConfig.pubTimeOffset.dayOffset != null) {
                    examPubDayTv.setText(examConfig.pubTimeOffset.dayOffset + "");
                    examPubHourTimeTv.setText(getMsTimeStr(examConfig.pubTimeOffset.msTime));
                }
                if (examConfig.deadlineTimeOffset.dayOffset != null) {
                    examDeadlineDayTv.setText(examConfig.deadlineTimeOffset.dayOffset + "");
                    examDeadlineHourTimeTv.setText(getMsTimeStr(examConfig.deadlineTimeOffset.msTime));
                }
            } else {
                examPubDayTv.setVisibility(View.GONE);
                examPubHourTimeTv.setVisibility(View.GONE);
                examPubDayUnitTv.setVisibility(View.GONE);
                examPubHourUnitTv.setVisibility(View.VISIBLE);
                examPubHourEt.setVisibility(View.VISIBLE);

                examDeadlineDayTv.setVisibility(View.GONE);
                examDeadlineHourTimeTv.setVisibility(View.GONE);
                examDeadlineDayUnitTv.setVisibility(View.GONE);
                examDeadlineHourUnitTv.setVisibility(View.VISIBLE);
                examDeadlineHourEt.setVisibility(View.VISIBLE);

                // Hour watchers for the exam row, writing into examConfig only.
                examPubHourEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (editable.length() == 0) {
                            examConfig.pubTimeOffset.hourOffset = null;
                        } else {
                            try {
                                examConfig.pubTimeOffset.hourOffset = Integer.parseInt(editable.toString());
                            } catch (NumberFormatException e) {
                                examConfig.pubTimeOffset.hourOffset = null;
                            }
                        }
                    }
                });

                examDeadlineHourEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (editable.length() == 0) {
                            examConfig.deadlineTimeOffset.hourOffset = null;
                        } else {
                            try {
                                examConfig.deadlineTimeOffset.hourOffset = Integer.parseInt(editable.toString());
                            } catch (NumberFormatException e) {
                                examConfig.deadlineTimeOffset.hourOffset = null;
                            }
                        }
                    }
                });

                // Pre-fill as for the other rows; the cursor ends after the digits.
                if (examConfig.pubTimeOffset.hourOffset != null) {
                    examPubHourEt.setText(examConfig.pubTimeOffset.hourOffset + "");
                    examPubHourEt.setSelection(examPubHourEt.getText().length());
                }
                if (examConfig.deadlineTimeOffset.hourOffset != null) {
                    examDeadlineHourEt.setText(examConfig.deadlineTimeOffset.hourOffset + "");
                    examDeadlineHourEt.setSelection(examDeadlineHourEt.getText().length());
                }
            }

        } else {
            // Module mode has one publish row and one deadline row, both bound to moduleTimeOffset
            // and found inside moduleTimeSettingLl.
            View pubContainer = moduleTimeSettingLl.findViewById(R.id.module_publish_time_container);
            TextView pubDayTv = pubContainer.findViewById(R.id.item_timesetting_day_tv);
            TextView pubTitleTv = pubContainer.findViewById(R.id.item_timesetting_title_tv);
            TextView pubDayUnitTv = pubContainer.findViewById(R.id.item_timesetting_day_unit_tv);
            TextView pubHourTimeTv = pubContainer.findViewById(R.id.item_timesetting_hour_time_tv);
            TextView pubHourUnitTv = pubContainer.findViewById(R.id.item_timesetting_hour_unit_tv);
            EditText pubHourEt = pubContainer.findViewById(R.id.item_timesetting_hour_time_et);

            View deadlineContainer = moduleTimeSettingLl.findViewById(R.id.module_deadline_time_container);
            TextView deadlineTitleTv = deadlineContainer.findViewById(R.id.item_timesetting_title_tv);
            TextView deadlineDayTv = deadlineContainer.findViewById(R.id.item_timesetting_day_tv);
            TextView deadlineDayUnitTv = deadlineContainer.findViewById(R.id.item_timesetting_day_unit_tv);
            TextView deadlineHourTimeTv = deadlineContainer.findViewById(R.id.item_timesetting_hour_time_tv);
            TextView deadlineHourUnitTv = deadlineContainer.findViewById(R.id.item_timesetting_hour_unit_tv);
            EditText deadlineHourEt = deadlineContainer.findViewById(R.id.item_timesetting_hour_time_et);

            // Unlike the course plan rows, both row titles are set here from string resources.
            pubTitleTv.setText(Utils.getApp().getString(R.string.te_after_unlock_lesson));
            deadlineTitleTv.setText(Utils.getApp().getString(R.string.te_after_publish_task));

            // Layout is chosen from the module's own timeConfigType.
            if (moduleTimeOffset.timeConfigType == ModuleTimeOffset.TIME_CONFIG_TYPE_DAY_OFFSET_PLUS_TIME) {
                pubDayUnitTv.setVisibility(View.VISIBLE);
                pubDayTv.setVisibility(View.VISIBLE);
                pubHourTimeTv.setVisibility(View.VISIBLE);
                pubHourUnitTv.setVisibility(View.GONE);
                pubHourEt.setVisibility(View.GONE);

                deadlineDayUnitTv.setVisibility(View.VISIBLE);
                deadlineDayTv.setVisibility(View.VISIBLE);
                deadlineHourTimeTv.setVisibility(View.VISIBLE);
                deadlineHourUnitTv.setVisibility(View.GONE);
                deadlineHourEt.setVisibility(View.GONE);

                // Index 0 clears the day and the clock time. Any other index stores the parsed
                // day, e.g. index 1 stores -30.
                pubDayTv.setOnClickListener(v -> showPubDaySelectDialog((options1, options2, options3, v1) -> {
                    if (options1 == 0) {
                        //第一项是空
                        moduleTimeOffset.pubTimeOffset.dayOffset = null;
                        pubDayTv.setText("");
                        //切换day清楚该时间
                        moduleTimeOffset.pubTimeOffset.msTime = 0;
                        pubHourTimeTv.setText("");
                    } else {
                        moduleTimeOffset.pubTimeOffset.dayOffset = Integer.parseInt(pubDayOptionsItems.get(options1));
                        pubDayTv.setText(moduleTimeOffset.pubTimeOffset.dayOffset + "");
                    }
                }));
                // The clock dialog requires a publish day, as in the course plan rows.
                pubHourTimeTv.setOnClickListener(v -> {
                    if (moduleTimeOffset.pubTimeOffset.dayOffset == null) {
                        showText(Utils.getApp().getString(R.string.te_please_select_day));
                        return;
                    }
                    DialogUtils.showSelectHourMinuteDialog(mActivity, time -> {
                        moduleTimeOffset.pubTimeOffset.msTime = time;
                        pubHourTimeTv.setText(getMsTimeStr(moduleTimeOffset.pubTimeOffset.msTime));
                    });
                });
                // For an exam module this field holds the exam list because initData swapped it.
                // The dialog and the parse read the same field, so index n still matches the shown
                // entry, e.g. index 8 stores 7.
                deadlineDayTv.setOnClickListener(v -> showPubDeadlineDaySelectDialog((options1, options2, options3, v1) -> {
                    if (options1 == 0) {
                        //第一项是空
                        moduleTimeOffset.deadlineTimeOffset.dayOffset = null;
                        deadlineDayTv.setText("");
                        //切换day清楚该时间
                        moduleTimeOffset.deadlineTimeOffset.msTime = 0;
                        deadlineHourTimeTv.setText("");
                    } else {
                        moduleTimeOffset.deadlineTimeOffset.dayOffset = Integer.parseInt(deadlineDayOptionsItems.get(options1));
                        deadlineDayTv.setText(moduleTimeOffset.deadlineTimeOffset.dayOffset + "");
                    }
                }));

                // The deadline clock requires a deadline day first.
                deadlineHourTimeTv.setOnClickListener(v -> {
                    if (moduleTimeOffset.deadlineTimeOffset.dayOffset == null) {
                        showText(Utils.getApp().getString(R.string.te_please_select_day));
                        return;
                    }
                    DialogUtils.showSelectHourMinuteDialog(mActivity, time -> {
                        moduleTimeOffset.deadlineTimeOffset.msTime = time;
                        deadlineHourTimeTv.setText(getMsTimeStr(moduleTimeOffset.deadlineTimeOffset.msTime));
                    });
                });

                // Pre-fills the stored module values; a stored day with msTime 0 shows 00:00.
                if (moduleTimeOffset.pubTimeOffset.dayOffset != null) {
                    pubDayTv.setText(moduleTimeOffset.pubTimeOffset.dayOffset + "");
                    pubHourTimeTv.setText(getMsTimeStr(moduleTimeOffset.pubTimeOffset.msTime));
                }
                if (moduleTimeOffset.deadlineTimeOffset.dayOffset != null) {
                    deadlineDayTv.setText(moduleTimeOffset.deadlineTimeOffset.dayOffset + "");
                    deadlineHourTimeTv.setText(getMsTimeStr(moduleTimeOffset.deadlineTimeOffset.msTime));
                }
            } else {
                pubDayUnitTv.setVisibility(View.GONE);
                pubDayTv.setVisibility(View.GONE);
                pubHourTimeTv.setVisibility(View.GONE);
                pubHourUnitTv.setVisibility(View.VISIBLE);
                pubHourEt.setVisibility(View.VISIBLE);

                deadlineDayUnitTv.setVisibility(View.GONE);
                deadlineDayTv.setVisibility(View.GONE);
                deadlineHourTimeTv.setVisibility(View.GONE);
                deadlineHourUnitTv.setVisibility(View.VISIBLE);
                deadlineHourEt.setVisibility(View.VISIBLE);

                // Hour watchers keep moduleTimeOffset's hour offsets in step with the text. Empty
                // or invalid text stores null.
                pubHourEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (editable.length() == 0) {
                            moduleTimeOffset.pubTimeOffset.hourOffset = null;
                        } else {
                            try {
                                moduleTimeOffset.pubTimeOffset.hourOffset = Integer.parseInt(editable.toString());
                            } catch (NumberFormatException e) {
                                moduleTimeOffset.pubTimeOffset.hourOffset = null;
                            }
                        }
                    }
                });

                deadlineHourEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (editable.length() == 0) {
                            moduleTimeOffset.deadlineTimeOffset.hourOffset = null;
                        } else {
                            try {
                                moduleTimeOffset.deadlineTimeOffset.hourOffset = Integer.parseInt(editable.toString());
                            } catch (NumberFormatException e) {
                                moduleTimeOffset.deadlineTimeOffset.hourOffset = null;
                            }
                        }
                    }
                });

                // The watcher is attached first, so this pre-fill passes back through it
                // unchanged.
                if (moduleTimeOffset.pubTimeOffset.hourOffset != null) {
                    pubHourEt.setText(moduleTimeOffset.pubTimeOffset.hourOffset + "");
                    pubHourEt.setSelection(pubHourEt.getText().length());
                }
                if (moduleTimeOffset.deadlineTimeOffset.hourOffset != null) {
                    deadlineHourEt.setText(moduleTimeOffset.deadlineTimeOffset.hourOffset + "");
                    deadlineHourEt.setSelection(deadlineHourEt.getText().length());
                }

            }
        }


    }

    /**
     * Each picker helper shows one option list. The caller must parse the chosen index from that
     * same list so the stored value matches the shown entry.
     */
    private void showPubDaySelectDialog(OnOptionsSelectListener listener) {
        DialogUtils.showStringPickerDialog(mActivity, pubDayOptionsItems, listener);
    }

    /**
     * Shows deadlineDayOptionsItems, which is the exam list in module mode for an exam module.
     */
    private void showPubDeadlineDaySelectDialog(OnOptionsSelectListener listener) {
        DialogUtils.showStringPickerDialog(mActivity, deadlineDayOptionsItems, listener);
    }

    /**
     * Used only by the course plan exam row.
     */
    private void showExamDeadlineDaySelectDialog(OnOptionsSelectListener listener) {
        DialogUtils.showStringPickerDialog(mActivity, examDeadlineDayOptionsItems, listener);
    }

    /**
     * Formats milliseconds as hours and minutes, padding each to two digits. Example: 34200000
     * gives hours = 9 and minutes = (34200000 - 32400000) / 60000 = 30, so 09:30. Seconds are
     * dropped, hours are not wrapped at 24 (90000000 gives 25:00), and 0 gives 00:00.
     */
    private String getMsTimeStr(long ms) {
        long hours = ms / 1000 / 60 / 60;
        long minutes = (ms - hours * 60 * 60 * 1000) / 1000 / 60;
        return (hours < 10 ? "0" + hours : ("" + hours)) + (minutes < 10 ? ":0" + minutes : (":" + minutes));
    }

    /**
     * Course plan mode loads the three configs, checks that they agree on one type, fills in what
     * is missing and then draws. Module mode only redraws.
     */
    private void getTimeOffset() {
        if (mode == MODE_COURSEPLAN) {
            // Removes a hint left by an earlier failure before showing the loading indicator, so a
            // retry starts from a clean screen.
            hideHintView();
            showLoading(null);
            networkManager.getCourseplanModuleTimeOffset(orgId, courseplanId, new RequestListener<CourseplanTimeOffsetConfigResponse>() {
                @Override
                public void onSuccess(CourseplanTimeOffsetConfigResponse response) {
                    hideLoading();
                    // Any of the three configs may be absent from the response and is handled
                    // below.
                    previewConfig = response.previewConfig;
                    reviewConfig = response.reviewConfig;
                    examConfig = response.examConfig;
                    // The first present config sets the reference type, and each later present
                    // config must match it.
                    Byte timeOffsetType = null;
                    if (previewConfig != null) {
                        timeOffsetType = previewConfig.timeConfigType;
                    }
                    if (reviewConfig != null) {
                        if (timeOffsetType != null) {
                            // A mismatch stops here with a data-error hint and nothing drawn. For
                            // example, preview and review both set to hour offset with exam set to
                            // by time.
                            if (timeOffsetType != reviewConfig.timeConfigType) {
                                showHintView(R.drawable.bg_nonenet, null);
                                showText(Utils.getApp().getString(R.string.te_data_error));
                                return;
                            }
                        } else {
                            timeOffsetType = reviewConfig.timeConfigType;
                        }
                    }
                    if (examConfig != null) {
                        if (timeOffsetType != null) {
                            if (timeOffsetType != examConfig.timeConfigType) {
                                showHintView(R.drawable.bg_nonenet, null);
                                showText(Utils.getApp().getString(R.string.te_data_error));
                                return;
                            }
                        } else {
                            timeOffsetType = examConfig.timeConfigType;
                        }
                    }
                    //默认是按照时间设置
                    if (timeOffsetType == null) {
                        timeOffsetType = ModuleTypeTimeOffset.TIME_CONFIG_TYPE_DAY_OFFSET_PLUS_TIME;
                    }
                    // module types: 2 preview, 3 review, 6 exam
                    if (previewConfig == null) {
                        // Missing configs are created with their module type and the shared type.
                        // For example, a response with only an hour-offset reviewConfig yields
                        // three hour-offset configs.
                        previewConfig = new ModuleTypeTimeOffset();
                        previewConfig.moduleType = CourseplanLessonModuleBrief.MODULE_TYPE_PREVIEW_HOMEWORK;
                        previewConfig.timeConfigType = timeOffsetType;
                    }
                    if (reviewConfig == null) {
                        reviewConfig = new ModuleTypeTimeOffset();
                        reviewConfig.moduleType = CourseplanLessonModuleBrief.MODULE_TYPE_REVIEW_HOMEWORK;
                        reviewConfig.timeConfigType = timeOffsetType;
                    }

                    if (examConfig == null) {
                        examConfig = new ModuleTypeTimeOffset();
                        examConfig.moduleType = CourseplanLessonModuleBrief.MODULE_TYPE_EXAM;
                        examConfig.timeConfigType = timeOffsetType;
                    }
                    // Every config needs both TimeOffset objects before updateView, whose
                    // listeners write into them directly.
                    if (previewConfig.pubTimeOffset == null) {
                        previewConfig.pubTimeOffset = new TimeOffset();
                    }
                    if (previewConfig.deadlineTimeOffset == null) {
                        previewConfig.deadlineTimeOffset = new TimeOffset();
                    }
                    if (reviewConfig.pubTimeOffset == null) {
                        reviewConfig.pubTimeOffset = new TimeOffset();
                    }
                    if (reviewConfig.deadlineTimeOffset == null) {
                        reviewConfig.deadlineTimeOffset = new TimeOffset();
                    }
                    if (examConfig.pubTimeOffset == null) {
                        examConfig.pubTimeOffset = new TimeOffset();
                    }
                    if (examConfig.deadlineTimeOffset == null) {
                        examConfig.deadlineTimeOffset = new TimeOffset();
                    }
                    // The cards and rows are drawn only now, after the state is complete.
                    updateTimeTypeCheckStyle();
                    updateView();
                }

                @Override
                public void onFailure(BaseException e, Throwable t) {
                    // On failure the hint view offers a retry that reruns the whole fetch,
                    // including the type check.
                    hideLoading();
                    networkManager.handleNetworkFailure(e, t);
                    showHintView(R.drawable.bg_nonenet, view -> getTimeOffset());
                }
            });

        } else {
            // Module data already came from the Intent in initData, so this only redraws.
            updateView();
        }
    }

    private void update() {
        // The transparent loading style covers the screen while the save is in flight.
        showLoading("", STYLE_TRANSPARENT);
        if (mode == MODE_COURSEPLAN) {
            // Sends all three configs in one request. On success the screen simply closes.
            networkManager.updateCourseplanTimeOffset(orgId, courseplanId, previewConfig, reviewConfig, examConfig, new RequestListener<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    hideLoading();
                    finish();
                }

                @Override
                public void onFailure(BaseException e, Throwable t) {
                    hideLoading();
                    // On failure the screen stays open with the edits kept in the state objects,
                    // so confirm can be pressed again.
                    networkManager.handleNetworkFailure(e, t);
                }
            });
        } else {
            // Sends the single module offset, which carries the module id and type that initData
            // copied onto it.
            networkManager.updateCourseplanLessonModuleTimeOffset(orgId, moduleTimeOffset, new RequestListener<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    hideLoading();
                    // Posts CourseManageTimeSettingEvent before closing so EventManager
                    // subscribers can react. Course plan saves post no event.
                    EventManager.GetInstance().post(new EventConsts.CourseManageTimeSettingEvent());
                    finish();
                }

                @Override
                public void onFailure(BaseException e, Throwable t) {
                    hideLoading();
                    networkManager.handleNetworkFailure(e, t);
                }
            });
        }
    }
}
