/*
 * Lets the user pick teachers for a class and hands the choice back to the schedule screen. The
 * caller passes a class id, an org id and the current selection, and the selection travels as a
 * JSON string that initData parses back into Teacher objects. Tapping the option row opens
 * InfoSelectActivity with that selection. A SelectTeacherEvent delivered on the main thread
 * replaces the list and refreshes the row. Confirm posts a ScheduleActivity.SelectInfoEvent with
 * select type 2 and the current list, then closes the screen.
 */
package com.zalbevia.teacher.activity.courseschedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.response.vo.Teacher;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.view.InfoOptionView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择老师
 */
public class SelectTeacherActivity extends BaseActivity {

    /**
     * Extra keys written by start and read back by initData, so both sides must use the same
     * constants.
     */
    private static final String INTENT_CLASS_ID = "intent_class_id";
    private static final String INTENT_ORG_ID = "intent_org_id";
    private static final String INTENT_SELECT_TEACHER = "intent_select_teacher";

    private int classId;
    private int orgId;
    private List<Teacher> selectTeacherList;
    private InfoOptionView selectTeacherIov;
    private TextView confirmTv;

    public static void start(Context context, int classId, int orgId, List<Teacher> selectTeacherList) {
        Intent starter = new Intent(context, SelectTeacherActivity.class);
        starter.putExtra(INTENT_CLASS_ID, classId);
        starter.putExtra(INTENT_ORG_ID, orgId);
        // The list goes in as a JSON string rather than as objects, so Teacher must survive a
        // round trip through DataUtils' JSON conversion.
        starter.putExtra(INTENT_SELECT_TEACHER, DataUtils.Obj2JsonStr(selectTeacherList));
        context.startActivity(starter);
    }

    /**
     * MAIN delivery lets the handler touch views directly. The event's list replaces the selection
     * outright, even when it is null or empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectTeacherEvent event) {
        selectTeacherList = event.teacherList;
        updateTeacherInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_select_teacher);

        // initData must run before initView, because the click listeners and the first
        // updateTeacherInfo read classId, orgId and selectTeacherList.
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        // Missing extras fall back to 0.
        classId = intent.getIntExtra(INTENT_CLASS_ID, 0);
        orgId = intent.getIntExtra(INTENT_ORG_ID, 0);
        selectTeacherList = DataUtils.Str2ObjList(intent.getStringExtra(INTENT_SELECT_TEACHER), Teacher.class);
    }

    private void initView() {
        setTitle(Utils.getApp().getString(R.string.te_courseplan_select_teacher));
        addBackBtn();

        selectTeacherIov = findViewById(R.id.select_teacher_iov);
        confirmTv = findViewById(R.id.confirm_tv);

        selectTeacherIov.setViewStyle(Utils.getApp().getString(R.string.te_courseplan_teach_teacher), Utils.getApp().getString(R.string.te_courseplan_teach_teacher_hint), false, false);
        // select type 2: teacher
        selectTeacherIov.setOnClickListener((view) -> {
            InfoSelectActivity.start(mActivity, classId, (byte) 2, orgId, selectTeacherList);
        });
        confirmTv.setOnClickListener((view) -> {
            ScheduleActivity.SelectInfoEvent selectInfoEvent = new ScheduleActivity.SelectInfoEvent();
            selectInfoEvent.selectType = 2;
            selectInfoEvent.infoList = selectTeacherList;
            // The event carries the same list reference held here. The screen finishes right after
            // posting.
            EventManager.GetInstance().post(selectInfoEvent);
            finish();
        });

        // Shows the selection that was passed in before any picking happens.
        updateTeacherInfo();
    }

    /**
     * Only the first teacher's name is shown: for [A, B] the row reads "A". A null or empty list
     * clears the row.
     */
    private void updateTeacherInfo() {
        if (DataUtils.isListNotEmpty(selectTeacherList)) {
            selectTeacherIov.setValue(selectTeacherList.get(0).name);
        } else {
            selectTeacherIov.setValue("");
        }
    }

    /**
     * 选择老师事件
     */
    public static class SelectTeacherEvent extends EventConsts.BaseEvent {
        /**
         * The list the picker sends back; it becomes the whole new selection.
         */
        public List<Teacher> teacherList;
    }
}
