/*
 * Shows a refreshable list of students, teachers, classrooms or time slots, chosen by a
 * select-type byte passed to start, and lets the user mark entries before posting the choice as an
 * event. start writes any earlier selection into the intent as JSON. onCreate calls initData to
 * read the extras and create the matching list, then initView to set the title and adapter, then
 * refresh to fetch the first page. refresh and loadMore call the same paged endpoint for each type
 * and pass results to shared success and failure handlers. Each adapter keeps its selection in an
 * id-keyed map, which the confirm button reads back and posts before closing.
 */
package com.zalbevia.teacher.activity.courseschedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.OrganizationStudent;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.ClassStudentInfoResponse;
import com.zalbevia.teacher.response.ClassroomBriefListResponse;
import com.zalbevia.teacher.response.TeacherListResponse;
import com.zalbevia.teacher.response.TimeSlotListResponse;
import com.zalbevia.teacher.response.vo.ClassroomBrief;
import com.zalbevia.teacher.response.vo.Student;
import com.zalbevia.teacher.response.vo.Teacher;
import com.zalbevia.teacher.response.vo.courseplan.TimeSlot;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.view.TERoundTextView;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

//查询选择信息页面
public class InfoSelectActivity extends BaseActivity {

    /**
     * Intent extra keys written by start and read back by initData; both sides must use the same
     * key for each value.
     */
    private static final String INTENT_CLASS_ID = "intent_class_id";
    private static final String INTENT_SELECT_TYPE = "intent_select_type";
    private static final String INTENT_ORG_ID = "intent_org_id";
    private static final String INTENT_SELECT_INFO = "intent_select_info";

    /**
     * Select-type values. initData, initView, refresh and loadMore all branch on them, so the
     * value given to start decides the list, the adapter, the title and the endpoint together.
     */
    public static final byte SELECT_TYPE_STUDENT = 1;
    public static final byte SELECT_TYPE_TEACHER = 2;
    public static final byte SELECT_TYPE_CLASSROOM = 3;
    public static final byte SELECT_TYPE_TIMESLOT = 4;

    /**
     * Large enough that one request normally returns the whole list. loadMore also divides by it
     * to work out the next page number.
     */
    private static final int PAGE_SIZE = 10000;

    /**
     * classId is sent only with the student request. orgId is sent with the teacher, classroom and
     * time-slot requests.
     */
    private int classId;
    private int orgId;
    //查询信息的类型 1:学生 2:老师 3:教室 4:时间段
    private byte selectType = SELECT_TYPE_STUDENT;
    //用来接收已经选择的信息
    private List alreadySelectInfoList;
    /**
     * initData creates only the one list that matches selectType and leaves the other three null.
     * The adapter built in initView uses that list as its backing data.
     */
    private List<Student> studentList;
    private List<Teacher> teacherList;
    private List<ClassroomBrief> classroomList;
    private List<TimeSlot> timeSlotList;

    private SmartRefreshLayout infoListSrl;
    private RecyclerView infoListRv;
    private BaseInfoAdapter infoAdapter;
    private TERoundTextView confirmTv;

    /**
     * The element type of alreadySelectInfo must match selectType, because initData parses the
     * JSON back as Student, Teacher or ClassroomBrief. For time slots the extra is written but
     * never parsed.
     */
    public static void start(Context context, int classId, byte selectType, int orgId, List alreadySelectInfo) {
        Intent intent = new Intent(context, InfoSelectActivity.class);
        intent.putExtra(INTENT_CLASS_ID, classId);
        intent.putExtra(INTENT_SELECT_TYPE, selectType);
        intent.putExtra(INTENT_ORG_ID, orgId);
        //如果已经选择了信息，接收已经选择的信息用来设置为默认选择
        intent.putExtra(INTENT_SELECT_INFO, DataUtils.Obj2JsonStr(alreadySelectInfo));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initData must run before initView, because the adapters are built
        // from the lists and the earlier selection that initData prepares. refresh(true) runs last
        // so the first load shows the loading dialog instead of the pull-down header.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_info_select);
        initData();
        initView();
        refresh(true);
    }

    private void initView() {
        // The page title follows the select type. A type outside 1 to 4 leaves the title
        // unchanged.
        switch (selectType) {
            case SELECT_TYPE_STUDENT:
                setTitle(Utils.getApp().getString(R.string.te_string_id1303));
                break;
            case SELECT_TYPE_TEACHER:
                setTitle(Utils.getApp().getString(R.string.te_courseplan_select_teacher));
                break;
            case SELECT_TYPE_CLASSROOM:
                setTitle(Utils.getApp().getString(R.string.te_courseplan_select_classroom));
                break;
            case SELECT_TYPE_TIMESLOT:
                setTitle(Utils.getApp().getString(R.string.te_courseplan_select_time_slot));
                break;
        }
        addBackBtn();
        infoListSrl = (SmartRefreshLayout) findViewById(R.id.info_list_srl);
        infoListRv = (RecyclerView) findViewById(R.id.info_list_rv);
        confirmTv = (TERoundTextView) findViewById(R.id.confirm_tv);

        SmartRefreshLayoutUtils.initSRLDefaultHeader(infoListSrl, mActivity);
        // A pull-down calls refresh(false), so the header spinner replaces the loading dialog.
        // Pulling up fetches the next page through loadMore.
        infoListSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refresh(false);
            }
        });

        infoListRv.setLayoutManager(new LinearLayoutManager(mActivity));
        // Student, teacher and classroom adapters get the parsed earlier selection to pre-mark
        // rows. The time-slot adapter gets none and starts with nothing checked.
        switch (selectType) {
            case SELECT_TYPE_STUDENT:
                infoAdapter = new StudentAdapter(R.layout.te_item_info_select, studentList, alreadySelectInfoList);
                break;
            case SELECT_TYPE_TEACHER:
                infoAdapter = new TeacherAdapter(R.layout.te_item_info_select, teacherList, alreadySelectInfoList);
                break;
            case SELECT_TYPE_CLASSROOM:
                infoAdapter = new ClassroomAdapter(R.layout.te_item_info_select, classroomList, alreadySelectInfoList);
                break;
            case SELECT_TYPE_TIMESLOT:
                infoAdapter = new TimeSlotAdapter(R.layout.te_item_info_select, timeSlotList);
                break;
        }
        // A tap only changes the adapter's selection state. Nothing is sent until confirm is
        // pressed.
        infoAdapter.setOnItemClickListener((adapter, view, position) -> infoAdapter.setChecked(position));
        infoListRv.setAdapter(infoAdapter);

        // Confirm gathers the checked rows from whichever adapter is active and posts them through
        // EventManager.
        confirmTv.setOnClickListener(v -> {
            //发信号
            List data = infoAdapter.getCheckedInfo();
            //选择老师时发送选择老师事件，其他类型发送选择信息事件
            if(selectType == SELECT_TYPE_TEACHER){
                // Teachers get their own event type carrying only the list. The other three types
                // share SelectInfoEvent, which also carries selectType so the receiver can tell
                // what was picked.
                SelectTeacherActivity.SelectTeacherEvent selectTeacherEvent = new SelectTeacherActivity.SelectTeacherEvent();
                selectTeacherEvent.teacherList = data;
                EventManager.GetInstance().post(selectTeacherEvent);
            }else{
                ScheduleActivity.SelectInfoEvent selectInfoEvent = new ScheduleActivity.SelectInfoEvent();
                selectInfoEvent.infoList = data;
                selectInfoEvent.selectType = selectType;
                EventManager.GetInstance().post(selectInfoEvent);
            }
            // The page closes right after posting, so the event is the only way the selection gets
            // back to the caller.
            finish();
        });
    }

    private void initData(){
        Intent prevIntent = getIntent();
        // Missing extras fall back to id 0 and the student type.
        classId = prevIntent.getIntExtra(INTENT_CLASS_ID, 0);
        selectType = prevIntent.getByteExtra(INTENT_SELECT_TYPE, SELECT_TYPE_STUDENT);
        orgId = prevIntent.getIntExtra(INTENT_ORG_ID, 0);
        // The JSON from start is parsed with the element class that matches selectType. For time
        // slots it is read but ignored.
        String selectInfo = prevIntent.getStringExtra(INTENT_SELECT_INFO);
        switch (selectType){
            case SELECT_TYPE_STUDENT:
                studentList = new ArrayList<>();
                alreadySelectInfoList = DataUtils.Str2ObjList(selectInfo, Student.class);
                break;
            case SELECT_TYPE_TEACHER:
                teacherList = new ArrayList<>();
                alreadySelectInfoList = DataUtils.Str2ObjList(selectInfo, Teacher.class);
                break;
            case SELECT_TYPE_CLASSROOM:
                classroomList = new ArrayList<>();
                alreadySelectInfoList = DataUtils.Str2ObjList(selectInfo, ClassroomBrief.class);
                break;
            case SELECT_TYPE_TIMESLOT:
                timeSlotList = new ArrayList<>();
                break;
        }
    }

    private void refresh(boolean showLoading) {
        // Any empty or error hint left from an earlier attempt is hidden before the new request
        // starts.
        hideHintView();
        if (showLoading) showLoading("");
        switch (selectType) {
            case SELECT_TYPE_STUDENT:
                // The first page is always page 1, so a refresh starts the list over instead of
                // extending it.
                networkManager.getCourseplanStudentList(classId, PAGE_SIZE, 1, null, null, new RequestListener<ClassStudentInfoResponse>() {
                    @Override
                    public void onSuccess(ClassStudentInfoResponse obj) {
                        // The student response wraps each Student inside a class-student record,
                        // and this step pulls them out. A null or empty classStudentList produces
                        // an empty list, which refreshSuccess then shows as the empty hint.
                        List list = new ArrayList();
                        if (DataUtils.isListNotEmpty(obj.classStudentList)) {
                            for (int i = 0; i < obj.classStudentList.size(); i++) {
                                list.add(obj.classStudentList.get(i).student);
                            }
                        }
                        refreshSuccess(showLoading, obj.totalCount, list);
                    }

                    @Override
                    public void onFailure(BaseException ex, Throwable t) {
                        refreshFail(showLoading, ex, t);
                    }
                });
                break;
            case SELECT_TYPE_TEACHER:
                networkManager.getCourseplanTeacherList(orgId, PAGE_SIZE, 1, null, null, new RequestListener<TeacherListResponse>() {
                    @Override
                    public void onSuccess(TeacherListResponse obj) {
                        refreshSuccess(showLoading, obj.totalCount, obj.teacherList);
                    }

                    @Override
                    public void onFailure(BaseException ex, Throwable t) {
                        refreshFail(showLoading, ex, t);
                    }
                });
                break;
            case SELECT_TYPE_CLASSROOM:
                networkManager.getCourseplanClassroomList(orgId, PAGE_SIZE, 1, null, null, new RequestListener<ClassroomBriefListResponse>() {
                    @Override
                    public void onSuccess(ClassroomBriefListResponse obj) {
                        refreshSuccess(showLoading, obj.totalCount, obj.classroomList);
                    }

                    @Override
                    public void onFailure(BaseException ex, Throwable t) {
                        refreshFail(showLoading, ex, t);
                    }
                });
                break;
            case SELECT_TYPE_TIMESLOT:

                networkManager.getCourseplanTimeSlotList(orgId, PAGE_SIZE, 1, null, null, new RequestListener<TimeSlotListResponse>() {
                    @Override
                    public void onSuccess(TimeSlotListResponse obj) {
                        refreshSuccess(showLoading, obj.totalCount, obj.timeSlotList);
                    }

                    @Override
                    public void onFailure(BaseException ex, Throwable t) {
                        refreshFail(showLoading, ex, t);
                    }
                });
                break;
        }
    }

    /**
     * Closes whichever indicator the request opened, either the dialog or the pull header. It then
     * replaces the adapter contents with the fetched page and decides whether load-more stays on.
     */
    public void refreshSuccess(boolean showLoading, int totalCount, List list) {
        if (showLoading) hideLoading();
        else infoListSrl.finishRefresh(true);

        // Clearing before adding makes a refresh replace the rows instead of appending a second
        // copy.
        infoAdapter.getData().clear();
        infoAdapter.addData(list);
        infoAdapter.notifyDataSetChanged();
        // Load-more stays on only while fewer rows are held than the server reports in total. For
        // example, totalCount 3 with 3 rows disables it, while totalCount 12000 with 10000 rows
        // enables it.
        if (totalCount == infoAdapter.getData().size()) {
            infoListSrl.setEnableLoadMore(false);
        } else {
            infoListSrl.setEnableLoadMore(true);
        }

        // With no rows the empty hint is shown, and its reload always does a full refresh with the
        // loading dialog.
        if (infoAdapter.getData().size() == 0) {
            //设置空缺页面reloadFun
            showHintView(R.drawable.bg_noneanydata, v -> refresh(true));
        }
    }

    /**
     * The error goes to networkManager first, then the indicator that was opened is closed as
     * failed.
     */
    public void refreshFail(boolean showLoading, BaseException ex, Throwable t) {
        networkManager.handleLoginNetworkFailure(ex, t);
        if (showLoading) hideLoading();
        else infoListSrl.finishRefresh(false);

        // The no-network hint appears only when nothing is loaded. A failed pull-down over
        // existing rows keeps those rows, and the hint's reload repeats the same kind of refresh.
        if (infoAdapter.getData().size() == 0) {
            //设置空缺页面reloadFun
            showHintView(R.drawable.bg_nonenet, v -> refresh(showLoading));
        }
    }

    /**
     * The page number comes from the rows already held. For example, 10000 rows gives 10000 /
     * 10000 + 1 = 2, and 20000 rows gives page 3.
     */
    private void loadMore() {
        switch (selectType) {
            case SELECT_TYPE_STUDENT:
                // This step unwraps students from their class-student records the same way as
                // refresh, so both paths feed the adapter plain Student objects.
                networkManager.getCourseplanStudentList(classId, PAGE_SIZE, (infoAdapter.getData().size() / PAGE_SIZE) + 1, null, null, new RequestListener<ClassStudentInfoResponse>() {
                    @Override
                    public void onSuccess(ClassStudentInfoResponse obj) {
                        List list = new ArrayList();
                        if (DataUtils.isListNotEmpty(obj.classStudentList)) {
                            for (int i = 0; i < obj.classStudentList.size(); i++) {
                                list.add(obj.classStudentList.get(i).student);
                            }
                        }
                        loadMoreSuccess(obj.totalCount, list);
                    }

                    @Override
                    public void onFailure(BaseException ex, Throwable t) {
                        loadMoreFail(ex, t);
                    }
                });
                break;
            case SELECT_TYPE_TEACHER:
                networkManager.getCourseplanTeacherList(orgId, PAGE_SIZE, (infoAdapter.getData().size() / PAGE_SIZE) + 1, null, null, new RequestListener<TeacherListResponse>() {
                    @Override
                    public void onSuccess(TeacherListResponse obj) {
                        loadMoreSuccess(obj.totalCount, obj.teacherList);
                    }

                    @Override
                    public void onFailure(BaseException ex, Throwable t) {
                        loadMoreFail(ex, t);
                    }
                });
                break;
            case SELECT_TYPE_CLASSROOM:
                networkManager.getCourseplanClassroomList(orgId, PAGE_SIZE, (infoAdapter.getData().size() / PAGE_SIZE) + 1, null, null, new RequestListener<ClassroomBriefListResponse>() {
                    @Override
                    public void onSuccess(ClassroomBriefListResponse obj) {
                        loadMoreSuccess(obj.totalCount, obj.classroomList);
                    }

                    @Override
                    public void onFailure(BaseException ex, Throwable t) {
                        loadMoreFail(ex, t);
                    }
                });
                break;
            case SELECT_TYPE_TIMESLOT:

                networkManager.getCourseplanTimeSlotList(orgId, PAGE_SIZE, (infoAdapter.getData().size() / PAGE_SIZE) + 1, null, null, new RequestListener<TimeSlotListResponse>() {
                    @Override
                    public void onSuccess(TimeSlotListResponse obj) {
                        loadMoreSuccess(obj.totalCount, obj.timeSlotList);
                    }

                    @Override
                    public void onFailure(BaseException ex, Throwable t) {
                        loadMoreFail(ex, t);
                    }
                });
                break;
        }
    }

    /**
     * The page is appended to the existing rows. Then the same total-count check as refreshSuccess
     * decides whether more pages can be requested.
     */
    public void loadMoreSuccess(int totalCount, List list) {
        infoListSrl.finishLoadMore(true);

        infoAdapter.addData(list);
        infoAdapter.notifyDataSetChanged();
        if (totalCount == infoAdapter.getData().size()) {
            infoListSrl.setEnableLoadMore(false);
        } else {
            infoListSrl.setEnableLoadMore(true);
        }
    }

    /**
     * Rows already loaded are kept. Only the footer is closed as failed, so the user can pull up
     * again to retry.
     */
    public void loadMoreFail(BaseException ex, Throwable t) {
        networkManager.handleLoginNetworkFailure(ex, t);
        infoListSrl.finishLoadMore(false);
    }

    /**
     * Shared base for the four adapters. It adds a per-row toggle for item taps and a getter that
     * confirm uses to collect the marked rows.
     */
    abstract class BaseInfoAdapter<T,K extends BaseViewHolder> extends BaseQuickAdapter<T,K> {

        public BaseInfoAdapter(int layoutResId, @Nullable List<T> data) {
            super(layoutResId, data);
        }
        //设置选中/取消选中信息
        public abstract void setChecked(int position);
        //获得已经选中的信息
        public abstract List<T> getCheckedInfo();
    }
    /**
     * Tracks unchecked students rather than checked ones. A student id missing from the map counts
     * as selected, so every student starts checked unless addData marks it otherwise.
     */
    class StudentAdapter extends BaseInfoAdapter<Student,BaseViewHolder> {

        //未选中的集合
        public HashMap<Integer, Boolean> uncheckedMap = new HashMap<>();

        public List<Student> alreadySelectStudentList;

        public StudentAdapter(int layoutResId, @Nullable List<Student> data, List<Student> alreadySelectStudentList) {
            super(layoutResId, data);
            this.alreadySelectStudentList = alreadySelectStudentList;
        }

        @Override
        protected void convert(BaseViewHolder helper, Student item) {
            // The shown name is the organization student's name when present, then the student's
            // own name, then an empty string if both are missing.
            helper.setText(R.id.item_info_name_tv, Optional.ofNullable(item).map(Student::getOrganizationStudent).map(OrganizationStudent::getStudentName).orElseGet(() -> Optional.ofNullable(item).map(studentx -> studentx.name).orElse("")));
            Boolean b = uncheckedMap.get(item.id);
            // A true entry means unchecked and shows ic_selectblue1. Any other case shows
            // ic_selectblue, the same icon the other adapters use for checked.
            helper.setImageResource(R.id.item_info_check_iv, (b != null && b) ? R.drawable.ic_selectblue1 : R.drawable.ic_selectblue);
        }

        /**
         * The first tap on a student with no entry stores true, which unchecks it. Later taps flip
         * the stored flag, so students can be selected independently of each other.
         */
        @Override
        public void setChecked(int position) {
            Student student = getData().get(position);
            Boolean b = uncheckedMap.get(student.id);
            if (b == null) {
                uncheckedMap.put(student.id, true);
            } else {
                uncheckedMap.put(student.id, !b);
            }
            notifyDataSetChanged();
        }

        /**
         * A student counts as checked when its id has no entry or a false entry. Results keep the
         * order of the list.
         */
        @Override
        public List<Student> getCheckedInfo() {
            List<Student> checkedStudentList = new ArrayList<>();
            List<Student> data = getData();
            for (int i = 0; i < data.size(); i++) {
                Student student = data.get(i);
                Boolean b = uncheckedMap.get(student.id);
                if (b == null || !b) {
                    checkedStudentList.add(student);
                }
            }
            return checkedStudentList;
        }

        /**
         * After the base class adds the rows, each new student missing from the earlier selection
         * is marked unchecked. For example, earlier selection [5] and new rows [5, 7] leaves 5
         * checked and 7 unchecked. With a null or empty earlier selection nothing is marked, so
         * every row stays checked.
         */
        @Override
        public void addData(@NonNull Collection<? extends Student> newData) {
            super.addData(newData);
            Iterator<? extends Student> iterator = newData.iterator();
            if (DataUtils.isListNotEmpty(alreadySelectStudentList)) {
                while (iterator.hasNext()) {
                    Student student = iterator.next();
                    boolean alreadySelect = false;
                    for (int i = 0; i < alreadySelectStudentList.size(); i++) {
                        // Students are matched by id alone.
                        if (alreadySelectStudentList.get(i).id == student.id) {
                            alreadySelect = true;
                            break;
                        }
                    }
                    //如果当前已经选择的学生集合中没有当前这个学生，则添加未选中
                    if (!alreadySelect) {
                        uncheckedMap.put(student.id, true);
                    }
                }
            }
        }
    }
    /**
     * Single-choice selector. Its map holds true for the checked teacher, and after any tap it
     * holds at most one entry.
     */
    class TeacherAdapter extends BaseInfoAdapter<Teacher,BaseViewHolder> {

        //选中的集合
        public HashMap<Integer, Boolean> checkedMap = new HashMap<>();

        //已经选择的老师信息集合
        private List<Teacher> alreadySelectTeacherList;

        public TeacherAdapter(int layoutResId, @Nullable List<Teacher> data, List<Teacher> alreadySelectInfoList) {
            super(layoutResId, data);
            // Only the first teacher of the earlier selection is pre-checked, which fits the
            // single-choice rule.
            if(DataUtils.isListNotEmpty(alreadySelectInfoList)){
                checkedMap.put(alreadySelectInfoList.get(0).id,true);
            }
            this.alreadySelectTeacherList = alreadySelectInfoList;
        }

        @Override
        protected void convert(BaseViewHolder helper, Teacher item) {
            helper.setText(R.id.item_info_name_tv, item.name);
            Boolean b = checkedMap.get(item.id);
            // A checked teacher shows ic_selectblue and an unchecked one shows ic_selectblue1, the
            // same icons StudentAdapter reaches through its inverted map.
            helper.setImageResource(R.id.item_info_check_iv, (b != null && b) ? R.drawable.ic_selectblue : R.drawable.ic_selectblue1);
        }

        @Override
        public void setChecked(int position) {
            // The tapped teacher's flag is toggled, and then every other key is removed. For
            // example, with {3: true} a tap on 8 gives {8: true}. A second tap on 8 gives {8:
            // false}, which leaves no teacher selected.
            Teacher teacher = getData().get(position);
            Boolean b = checkedMap.get(teacher.id);
            if (b == null) {
                checkedMap.put(teacher.id, true);
            } else {
                checkedMap.put(teacher.id, !b);
            }
            //只能选中一个老师，移除其他老师的选中状态

            Iterator<Map.Entry<Integer, Boolean>> iterator = checkedMap.entrySet().iterator();
            while (iterator.hasNext()){
                if(iterator.next().getKey() != teacher.id){
                    iterator.remove();
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public List<Teacher> getCheckedInfo() {
            List<Teacher> checkedTeacherList = new ArrayList<>();
            List<Teacher> data = getData();
            for (int i = 0; i < data.size(); i++) {
                Teacher teacher = data.get(i);
                Boolean b = checkedMap.get(teacher.id);
                if (b != null && b) {
                    checkedTeacherList.add(teacher);
                }
            }
            return checkedTeacherList;
        }
    }
    /**
     * Same single-choice scheme as TeacherAdapter, keyed by the classroom's long id, with only the
     * first earlier choice pre-checked.
     */
    class ClassroomAdapter extends BaseInfoAdapter<ClassroomBrief,BaseViewHolder> {

        //选中的集合
        public HashMap<Long, Boolean> checkedMap = new HashMap<>();
        public List<ClassroomBrief> alreadySelectClassroomList;

        public ClassroomAdapter(int layoutResId, @Nullable List<ClassroomBrief> data, List<ClassroomBrief> alreadySelectClassroomList) {
            super(layoutResId, data);
            if(DataUtils.isListNotEmpty(alreadySelectClassroomList)){
                checkedMap.put(alreadySelectClassroomList.get(0).id,true);
            }
            this.alreadySelectClassroomList = alreadySelectClassroomList;
        }

        @Override
        protected void convert(BaseViewHolder helper, ClassroomBrief item) {
            helper.setText(R.id.item_info_name_tv, item.name);
            Boolean b = checkedMap.get(item.id);
            helper.setImageResource(R.id.item_info_check_iv, (b != null && b) ? R.drawable.ic_selectblue : R.drawable.ic_selectblue1);
        }

        @Override
        public void setChecked(int position) {
            // The tap toggles the classroom, then all other entries are dropped, so at most one
            // classroom stays selected and a second tap clears it.
            ClassroomBrief classroomBrief = getData().get(position);
            Boolean b = checkedMap.get(classroomBrief.id);
            if (b == null) {
                checkedMap.put(classroomBrief.id, true);
            } else {
                checkedMap.put(classroomBrief.id, !b);
            }
            //只能选中一个教室，移除其他教室的选中状态

            Iterator<Map.Entry<Long, Boolean>> iterator = checkedMap.entrySet().iterator();
            while (iterator.hasNext()){
                if(iterator.next().getKey() != classroomBrief.id){
                    iterator.remove();
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public List<ClassroomBrief> getCheckedInfo() {
            List<ClassroomBrief> checkedTeacherList = new ArrayList<>();
            List<ClassroomBrief> data = getData();
            for (int i = 0; i < data.size(); i++) {
                ClassroomBrief classroomBrief = data.get(i);
                Boolean b = checkedMap.get(classroomBrief.id);
                if (b != null && b) {
                    checkedTeacherList.add(classroomBrief);
                }
            }
            return checkedTeacherList;
        }
    }

    /**
     * Single-choice selector for time slots with no pre-selection: the map starts empty, so
     * nothing is checked until the first tap.
     */
    class TimeSlotAdapter extends BaseInfoAdapter<TimeSlot,BaseViewHolder> {

        //选中的集合
        public HashMap<Long, Boolean> checkedMap = new HashMap<>();

        public TimeSlotAdapter(int layoutResId, @Nullable List<TimeSlot> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, TimeSlot item) {
            // The label is the start and end seconds, each formatted by
            // CommonUtils.getOffsetTimeStr and joined by a hyphen.
            helper.setText(R.id.item_info_name_tv, CommonUtils.getOffsetTimeStr(item.startSec)+"-"+CommonUtils.getOffsetTimeStr(item.endSec));
            Boolean b = checkedMap.get(item.id);
            helper.setImageResource(R.id.item_info_check_iv, (b != null && b) ? R.drawable.ic_selectblue : R.drawable.ic_selectblue1);
        }

        @Override
        public void setChecked(int position) {
            // Same toggle-then-prune step as the teacher and classroom adapters, keeping at most
            // one time slot selected.
            TimeSlot timeSlot = getData().get(position);
            Boolean b = checkedMap.get(timeSlot.id);
            if (b == null) {
                checkedMap.put(timeSlot.id, true);
            } else {
                checkedMap.put(timeSlot.id, !b);
            }
            //只能选中一个时间段，移除其他时间段的选中状态

            Iterator<Map.Entry<Long, Boolean>> iterator = checkedMap.entrySet().iterator();
            while (iterator.hasNext()){
                if(iterator.next().getKey() != timeSlot.id){
                    iterator.remove();
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public List<TimeSlot> getCheckedInfo() {
            List<TimeSlot> checkedTeacherList = new ArrayList<>();
            List<TimeSlot> data = getData();
            for (int i = 0; i < data.size(); i++) {
                TimeSlot timeSlot = data.get(i);
                Boolean b = checkedMap.get(timeSlot.id);
                if (b != null && b) {
                    checkedTeacherList.add(timeSlot);
                }
            }
            return checkedTeacherList;
        }
    }
}
