/*
 * Collects a date, a time slot and an optional classroom, teachers and students, then turns them
 * into one request item per lesson. The lessons arrive as JSON in the intent and are parsed in
 * onCreate. The picker screens return their choices through onEvent, which replaces the matching
 * field and calls updateView to redraw all five rows. save() checks lessons, date and time slot in
 * that order and builds each lesson's item with its own day offset. It then splits the items into
 * created and updated arrays by whether the lesson already had a start time. All state lives in
 * fields changed by click handlers and by the main-thread event handler.
 */
package com.zalbevia.teacher.activity.courseschedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.ClassroomBrief;
import com.zalbevia.teacher.response.vo.Student;
import com.zalbevia.teacher.response.vo.Teacher;
import com.zalbevia.teacher.response.vo.courseplan.CourseplanLesson;
import com.zalbevia.teacher.response.vo.courseplan.TimeSlot;
import com.zalbevia.teacher.utils.DialogUtils;
import com.zalbevia.teacher.view.InfoOptionView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Schedules course lessons of a class: the date, the time slot, the classroom, the teacher and
 * the students. MODE_SINGLE schedules (or reschedules, when editLesson is given) one lesson on the
 * chosen date; MODE_BATCH schedules the chosen lessons one per week from that date on, all at the
 * same time slot. Each pick is made on InfoSelectActivity / SelectTeacherActivity and comes back
 * as a SelectInfoEvent. Saving sends the lessons in one batch and posts
 * ClassScheduleActivity.ScheduleChangeEvent.
 */
public class ScheduleActivity extends BaseActivity {

    /**
     * Any mode value other than MODE_BATCH behaves as single for the title, the date label and the
     * day offset in save().
     */
    public static final byte MODE_SINGLE = 1;
    public static final byte MODE_BATCH = 2;

    private static final String INTENT_CLASS_ID = "intent_class_id";
    private static final String INTENT_ORG_ID = "intent_org_id";
    private static final String INTENT_COURSE_ID = "intent_course_id";
    private static final String INTENT_MODE = "intent_mode";
    private static final String INTENT_EDIT_LESSON = "intent_edit_lesson";
    private static final String INTENT_LESSON_LIST = "intent_lesson_list";

    /**
     * One day in milliseconds as a long, so products such as 365 * DAY_MS stay in long arithmetic.
     */
    private static final long DAY_MS = 24L * 3600 * 1000;

    private int classId;
    private int orgId;
    private long courseId;
    private byte mode;
    private CourseplanLesson editLesson;
    private List<CourseplanLesson> lessonList;

    /**
     * Local midnight of the chosen day; boxed so that null means no date has been picked or
     * prefilled yet.
     */
    private Long dateMillis;
    /**
     * The single chosen slot; save() adds its startSec and endSec, as seconds, to the day's
     * midnight.
     */
    private TimeSlot timeSlot;
    /**
     * Only the first classroom is shown and sent, while every chosen teacher and student id is
     * sent.
     */
    private List<ClassroomBrief> classroomList = new ArrayList<>();
    private List<Teacher> teacherList = new ArrayList<>();
    private List<Student> studentList = new ArrayList<>();

    private InfoOptionView dateIov;
    private InfoOptionView timeSlotIov;
    private InfoOptionView classroomIov;
    private InfoOptionView teacherIov;
    private InfoOptionView studentIov;

    /** What InfoSelectActivity or SelectTeacherActivity picked, of InfoSelectActivity's select types. */
    public static class SelectInfoEvent extends EventConsts.BaseEvent {
        public List infoList;
        public byte selectType;
    }

    public static void start(Context context, int classId, int orgId, long courseId, byte mode,
                             CourseplanLesson editLesson, List<CourseplanLesson> lessonList) {
        Intent intent = new Intent(context, ScheduleActivity.class);
        intent.putExtra(INTENT_CLASS_ID, classId);
        intent.putExtra(INTENT_ORG_ID, orgId);
        intent.putExtra(INTENT_COURSE_ID, courseId);
        intent.putExtra(INTENT_MODE, mode);
        intent.putExtra(INTENT_EDIT_LESSON, DataUtils.Obj2JsonStr(editLesson));
        intent.putExtra(INTENT_LESSON_LIST, DataUtils.Obj2JsonStr(lessonList));
        context.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unchecked")
    public void onEvent(SelectInfoEvent event) {
        // A null list means the picker returned nothing, so the current choice is kept; an empty
        // list still clears the matching field.
        if (event.infoList == null) {
            return;
        }
        switch (event.selectType) {
            case InfoSelectActivity.SELECT_TYPE_STUDENT:
                // Copied into a new ArrayList so that later changes to the event's list do not
                // alter this screen's selection.
                studentList = new ArrayList<>((List<Student>) event.infoList);
                break;
            case InfoSelectActivity.SELECT_TYPE_TEACHER:
                teacherList = new ArrayList<>((List<Teacher>) event.infoList);
                break;
            case InfoSelectActivity.SELECT_TYPE_CLASSROOM:
                classroomList = new ArrayList<>((List<ClassroomBrief>) event.infoList);
                break;
            case InfoSelectActivity.SELECT_TYPE_TIMESLOT:
                List<TimeSlot> slots = (List<TimeSlot>) event.infoList;
                // Only the first slot is used; an empty result resets the slot to unset.
                timeSlot = slots.isEmpty() ? null : slots.get(0);
                break;
            default:
                break;
        }
        updateView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_schedule);
        Intent intent = getIntent();
        classId = intent.getIntExtra(INTENT_CLASS_ID, 0);
        orgId = intent.getIntExtra(INTENT_ORG_ID, 0);
        courseId = intent.getLongExtra(INTENT_COURSE_ID, 0);
        // A missing mode extra falls back to MODE_SINGLE.
        mode = intent.getByteExtra(INTENT_MODE, MODE_SINGLE);
        // Both extras are JSON strings from start(); editLesson stays null when start() was given
        // null.
        editLesson = DataUtils.JsonStr2Obj(intent.getStringExtra(INTENT_EDIT_LESSON), CourseplanLesson.class);
        lessonList = DataUtils.Str2ObjList(intent.getStringExtra(INTENT_LESSON_LIST), CourseplanLesson.class);
        if (lessonList == null) {
            lessonList = new ArrayList<>();
        }
        // When only an edit lesson is given, it becomes the list to schedule, so save() has
        // something to send.
        if (editLesson != null && lessonList.isEmpty()) {
            lessonList.add(editLesson);
        }
        // A reschedule starts from the lesson's current day, but the time slot is not prefilled
        // and must be picked again.
        if (editLesson != null && editLesson.startTime != null) {
            dateMillis = startOfDay(editLesson.startTime);
        }

        setTitle(Utils.getApp().getString(mode == MODE_BATCH ? R.string.te_schedule_batch : R.string.te_schedule_single));
        addBackBtn();

        dateIov = findViewById(R.id.as_date_iov);
        timeSlotIov = findViewById(R.id.as_time_slot_iov);
        classroomIov = findViewById(R.id.as_classroom_iov);
        teacherIov = findViewById(R.id.as_teacher_iov);
        studentIov = findViewById(R.id.as_student_iov);

        dateIov.setViewStyle(Utils.getApp().getString(mode == MODE_BATCH ? R.string.te_schedule_start_date : R.string.te_schedule_date),
                Utils.getApp().getString(R.string.te_select_date_tip), true, true);
        timeSlotIov.setViewStyle(Utils.getApp().getString(R.string.te_courseplan_select_time_slot), Utils.getApp().getString(R.string.te_select_time_tip), true, true);
        classroomIov.setViewStyle(Utils.getApp().getString(R.string.te_courseplan_select_classroom), "", false, true);
        teacherIov.setViewStyle(Utils.getApp().getString(R.string.te_courseplan_teach_teacher), Utils.getApp().getString(R.string.te_courseplan_teach_teacher_hint), false, true);
        studentIov.setViewStyle(Utils.getApp().getString(R.string.te_string_id1303), "", false, false);

        dateIov.setOnClickListener(v -> {
            long now = System.currentTimeMillis();
            // The picker allows dates from the start of today to a year ahead; the pick is cut to
            // midnight so that adding the slot's seconds gives the exact time.
            DialogUtils.showDatePickerDialog(mActivity, startOfDay(now), now + 365 * DAY_MS, (date, view) -> {
                dateMillis = startOfDay(date.getTime());
                updateView();
            });
        });
        // The time slot picker always opens with nothing preselected, while the other pickers
        // receive the current choices.
        timeSlotIov.setOnClickListener(v -> InfoSelectActivity.start(mActivity, classId, InfoSelectActivity.SELECT_TYPE_TIMESLOT, orgId, new ArrayList<>()));
        classroomIov.setOnClickListener(v -> InfoSelectActivity.start(mActivity, classId, InfoSelectActivity.SELECT_TYPE_CLASSROOM, orgId, classroomList));
        teacherIov.setOnClickListener(v -> SelectTeacherActivity.start(mActivity, classId, orgId, teacherList));
        studentIov.setOnClickListener(v -> InfoSelectActivity.start(mActivity, classId, InfoSelectActivity.SELECT_TYPE_STUDENT, orgId, studentList));
        findViewById(R.id.as_confirm_tv).setOnClickListener(v -> save());

        // Shows the titles of the lessons being scheduled, one per line.
        StringBuilder lessonTitles = new StringBuilder();
        for (CourseplanLesson lesson : lessonList) {
            if (lessonTitles.length() > 0) lessonTitles.append("\n");
            lessonTitles.append(lesson.title);
        }
        ((android.widget.TextView) findViewById(R.id.as_lesson_tv)).setText(lessonTitles.toString());
        updateView();
    }

    /**
     * Clears the time of day in the default time zone, e.g. 14:20 on a day becomes 00:00 on that
     * same day.
     */
    private static long startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Hours and minutes from seconds since midnight: 30600 gives 30600/3600 = 8 and (30600 %
     * 3600)/60 = 30, i.e. "08:30"; leftover seconds are dropped.
     */
    private static String secToClock(int sec) {
        return String.format(Locale.getDefault(), "%02d:%02d", sec / 3600, (sec % 3600) / 60);
    }

    /**
     * Redraws all five rows from the fields; an unset value shows as an empty string.
     */
    private void updateView() {
        dateIov.setValue(dateMillis == null ? "" : CommonUtils.GetDateString(dateMillis));
        timeSlotIov.setValue(timeSlot == null ? "" : secToClock(timeSlot.startSec) + "-" + secToClock(timeSlot.endSec));
        classroomIov.setValue(classroomList.isEmpty() ? "" : classroomList.get(0).name);
        teacherIov.setValue(teacherList.isEmpty() ? "" : teacherList.get(0).name);
        studentIov.setValue(studentList.isEmpty() ? "" : Utils.getApp().getString(R.string.te_schedule_student_count, studentList.size()));
    }

    private void save() {
        // Checked in this order and stops at the first missing item with its tip; classroom,
        // teachers and students may be left empty.
        if (lessonList.isEmpty()) {
            showText(Utils.getApp().getString(R.string.te_courseplan_select_lesson_tip));
            return;
        }
        if (dateMillis == null) {
            showText(Utils.getApp().getString(R.string.te_select_date_tip));
            return;
        }
        if (timeSlot == null) {
            showText(Utils.getApp().getString(R.string.te_select_time_tip));
            return;
        }
        JSONArray createList = new JSONArray();
        JSONArray updateList = new JSONArray();
        try {
            for (int i = 0; i < lessonList.size(); i++) {
                CourseplanLesson lesson = lessonList.get(i);
                // In batch mode each lesson falls one week after the previous one: lesson i = 2
                // lands on dateMillis + 14 days. In single mode every lesson uses dateMillis
                // itself.
                long day = dateMillis + (mode == MODE_BATCH ? i * 7 * DAY_MS : 0);
                JSONObject item = new JSONObject();
                item.put("courseplanLessonId", lesson.id);
                item.put("classId", classId);
                item.put("courseId", courseId);
                // Absolute millisecond times: a slot with startSec 30600 gives day + 30,600,000
                // ms, i.e. 08:30 local time.
                item.put("startTime", day + timeSlot.startSec * 1000L);
                item.put("endTime", day + timeSlot.endSec * 1000L);
                item.put("timeSlotId", timeSlot.id);
                // The classroom key is left out entirely when none is chosen.
                if (!classroomList.isEmpty()) {
                    item.put("classroomId", classroomList.get(0).id);
                }
                // The teacher and student id arrays are always present, even when empty.
                JSONArray teacherIds = new JSONArray();
                for (Teacher teacher : teacherList) teacherIds.put(teacher.id);
                item.put("teacherIds", teacherIds);
                JSONArray studentIds = new JSONArray();
                for (Student student : studentList) studentIds.put(student.id);
                item.put("studentIds", studentIds);
                // a lesson that already has a time is rescheduled, the others are created
                if (lesson.startTime != null) {
                    updateList.put(item);
                } else {
                    createList.put(item);
                }
            }
        } catch (JSONException e) {
            // A JSON error shows its message and sends nothing.
            showText(e.getMessage());
            return;
        }
        showLoading("", STYLE_TRANSPARENT);
        // An empty array is sent as null, and both arrays go in one request. On success the change
        // event is posted before finish(); on failure the screen stays open with every choice
        // kept.
        networkManager.createUpdateLessonBatch(orgId, createList.length() > 0 ? createList : null,
                updateList.length() > 0 ? updateList : null, new RequestListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        hideLoading();
                        EventManager.GetInstance().post(new ClassScheduleActivity.ScheduleChangeEvent());
                        finish();
                    }

                    @Override
                    public void onFailure(BaseException exception, Throwable throwable) {
                        hideLoading();
                        networkManager.handleNetworkFailure(exception, throwable);
                    }
                });
    }
}
