/*
 * Lists a class's course-plan lessons 15 per page, filtered by a schedule status picked from a
 * dialog, and forwards the rows the user leaves checked to ScheduleActivity. onCreate reads the
 * intent extras, wires the views, and then runs a first refresh that loads page 1. Pull-to-refresh
 * replaces the list, and load-more appends the next page until the list size equals the server's
 * total count. The shared lessonList is the adapter's backing data, so every change to it is
 * followed by notifyDataSetChanged. Rows start checked, and LessonAdapter records only the rows
 * the user has unchecked.
 */
package com.zalbevia.teacher.activity.courseschedule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.CourseplanLessonListResponse;
import com.zalbevia.teacher.response.vo.courseplan.CourseplanLesson;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.DialogUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.TERoundTextView;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 添加课时页面
 */
public class AddLessonActivity extends BaseActivity {
    /**
     * Extra keys written by start and read back in initData; the two sides must use the same keys.
     */
    private static final String INTENT_CLASS_ID = "intent_class_id";
    private static final String INTENT_ORG_ID = "intent_org_id";
    private static final String INTENT_COURSE_ID = "intent_course_id";

    /**
     * Page length for both refresh and loadMore, and also the divisor used to work out the next
     * page number.
     */
    private static final int PAGE_SIZE = 15;

    private int classId;
    private int orgId;
    private long courseId;

    private SmartRefreshLayout lessonListSrl;
    private RecyclerView lessonListRv;
    private LessonAdapter lessonAdapter;
    private RelativeLayout selectLessonTypeRl;
    private TextView lessonTypeTv;
    /**
     * Backing list handed to LessonAdapter, so clearing or filling it changes what the adapter
     * shows.
     */
    private List<CourseplanLesson> lessonList;
    private TERoundTextView confirmTv;
    /** 当前排课状态 */
    private int scheduleStatus;

    /** 排课状态string列表 */
    private List<String> statusStrList = new ArrayList<>(Arrays.asList(
            Utils.getApp().getString(R.string.te_class_schedule_normal),
            Utils.getApp().getString(R.string.te_already_add),
            Utils.getApp().getString(R.string.te_no_add)
    ));
    /** 排课状态列表 */
    private List<Integer> statusList = new ArrayList<>(Arrays.asList(
            0, 1, 2
    ));

    /**
     * Launches the screen with the class, organisation and course ids; initData falls back to 0
     * for any extra that is missing.
     */
    public static void start(Context context, int classId, int orgId, long courseId) {
        Intent intent = new Intent(context, AddLessonActivity.class);
        intent.putExtra(INTENT_CLASS_ID, classId);
        intent.putExtra(INTENT_ORG_ID, orgId);
        intent.putExtra(INTENT_COURSE_ID, courseId);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_add_lesson);

        // initData must run first because initView hands lessonList to the adapter and refresh
        // sends scheduleStatus.
        initData();
        initView();
        refresh(true);
    }

    private void initData() {
        Intent intent = getIntent();
        classId = intent.getIntExtra(INTENT_CLASS_ID, 0);
        orgId = intent.getIntExtra(INTENT_ORG_ID, 0);
        courseId = intent.getLongExtra(INTENT_COURSE_ID, 0);

        lessonList = new ArrayList<>();
        scheduleStatus = statusList.get(2);
    }

    private void initView() {
        setTitle(Utils.getApp().getString(R.string.te_add_lesson));
        addBackBtn();

        lessonListSrl = findViewById(R.id.lesson_list_srl);
        lessonListRv = findViewById(R.id.lesson_list_rv);
        selectLessonTypeRl = findViewById(R.id.select_lesson_type_rl);
        lessonTypeTv = findViewById(R.id.lesson_type_tv);
        confirmTv = findViewById(R.id.confirm_tv);

        SmartRefreshLayoutUtils.initSRLDefaultHeader(lessonListSrl, mActivity);
        lessonListSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                AddLessonActivity.this.loadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                AddLessonActivity.this.refresh(false);
            }
        });

        lessonListRv.setLayoutManager(new LinearLayoutManager(mActivity));
        // Adds 13dp above the first row only, and 8dp on the left and right of every row.
        lessonListRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = ViewUtils.dp2px(mActivity, 13);
                }
                outRect.left = ViewUtils.dp2px(mActivity, 8);
                outRect.right = ViewUtils.dp2px(mActivity, 8);
            }
        });
        lessonAdapter = new LessonAdapter(R.layout.te_item_add_lesson, lessonList);
        // Tapping a row toggles its entry in the adapter's unchecked map.
        lessonAdapter.setOnItemClickListener((adapter, view, position) -> lessonAdapter.setChecked(position));
        lessonListRv.setAdapter(lessonAdapter);

        // Only rows still checked are sent on; with none checked a tip is shown and nothing
        // starts.
        confirmTv.setOnClickListener(v -> {
            List<CourseplanLesson> checkedLessonList = lessonAdapter.getCheckedLesson();
            if (DataUtils.isListEmpty(checkedLessonList)) {
                showText(Utils.getApp().getString(R.string.te_courseplan_select_lesson_tip));
            } else {
                // The byte argument is 2 when more than one lesson is checked and 1 when exactly
                // one is; null is passed in the same slot both times.
                if (checkedLessonList.size() > 1) {
                    ScheduleActivity.start(mActivity, classId, orgId, courseId, (byte) 2, null, checkedLessonList);
                } else {
                    ScheduleActivity.start(mActivity, classId, orgId, courseId, (byte) 1, null, checkedLessonList);
                }
            }
        });

        selectLessonTypeRl.setOnClickListener(v -> {
            DialogUtils.showStringPickerDialog(mActivity, statusStrList, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // Picking the status that is already active does nothing. Otherwise the list
                    // is cleared and redrawn before the reload, so old rows vanish at once and the
                    // request goes out with a size of 0.
                    if (scheduleStatus != statusList.get(options1)) {
                        scheduleStatus = statusList.get(options1);
                        lessonTypeTv.setText(statusStrList.get(options1));
                        lessonList.clear();
                        lessonAdapter.notifyDataSetChanged();
                        refresh(true);
                    }
                }
            });
        });
        lessonTypeTv.setText(statusStrList.get(2));
    }

    /**
     * showLoading is true for the first load and after a filter change, which use the dialog-style
     * loader. It is false for pull-to-refresh, which must end the refresh header instead.
     */
    private void refresh(boolean showLoading) {
        hideHintView();
        if (showLoading) {
            showLoading("");
        }

        // Always asks for page 1, and passes the current list size and a null last id. On
        // pull-to-refresh the size is still the old count, because the list is only replaced on
        // success.
        networkManager.getCourseplanLessonList(null, classId, null, scheduleStatus, PAGE_SIZE, 1, lessonList.size(), null, new RequestListener<CourseplanLessonListResponse>() {
            @Override
            public void onSuccess(CourseplanLessonListResponse response) {
                if (showLoading) {
                    hideLoading();
                } else {
                    lessonListSrl.finishRefresh(true);
                }

                // Replaces the list instead of appending, so a refresh drops any pages loaded
                // earlier.
                lessonList.clear();
                lessonList.addAll(response.lessonList);
                lessonAdapter.notifyDataSetChanged();

                // Load-more stays on only while fewer rows are held than totalCount. For example,
                // 15 of 40 rows leaves it enabled, and 40 of 40 turns it off.
                if (lessonList.size() == response.totalCount) {
                    lessonListSrl.setEnableLoadMore(false);
                } else {
                    lessonListSrl.setEnableLoadMore(true);
                }
                // An empty result shows the no-data hint, and tapping it retries with the loader.
                if (lessonList.size() == 0) {
                    showHintView(R.drawable.bg_noneanydata, v -> AddLessonActivity.this.refresh(true));
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable t) {
                networkManager.handleLoginNetworkFailure(exception, t);
                if (showLoading) {
                    hideLoading();
                } else {
                    lessonListSrl.finishRefresh(false);
                }
                // The network hint appears only when there is nothing to show, so a failed
                // pull-to-refresh keeps the rows already listed.
                if (lessonList.size() == 0) {
                    showHintView(R.drawable.bg_nonenet, v -> AddLessonActivity.this.refresh(showLoading));
                }
            }
        });
    }

    private void loadMore() {
        // The page number is size / 15 + 1: with 15 rows it asks for page 2, and with 30 for page
        // 3. The id of the last row is also sent, so this needs a non-empty list.
        networkManager.getCourseplanLessonList(null, classId, null, scheduleStatus, PAGE_SIZE, lessonList.size() / PAGE_SIZE + 1, lessonList.size(), lessonList.get(lessonList.size() - 1).id, new RequestListener<CourseplanLessonListResponse>() {
            @Override
            public void onSuccess(CourseplanLessonListResponse response) {
                lessonListSrl.finishLoadMore(true);

                // Appends the new page to the rows already held; the totalCount check below then
                // decides whether more pages remain.
                lessonList.addAll(response.lessonList);
                lessonAdapter.notifyDataSetChanged();

                if (lessonList.size() == response.totalCount) {
                    lessonListSrl.setEnableLoadMore(false);
                } else {
                    lessonListSrl.setEnableLoadMore(true);
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable t) {
                networkManager.handleLoginNetworkFailure(exception, t);
                // On failure it only ends the footer, so the loaded rows stay and the user can
                // pull up again.
                lessonListSrl.finishLoadMore(false);
            }
        });
    }

    /**
     * Selection is stored in reverse: a row counts as checked unless uncheckedMap maps its id to
     * true. Entries are keyed by lesson id and are never cleared, so a row's state carries over
     * refreshes and filter changes.
     */
    class LessonAdapter extends BaseQuickAdapter<CourseplanLesson, BaseViewHolder> {

        /** 反选map，默认全部都是选中状态 */
        public HashMap<Long, Boolean> uncheckedMap = new HashMap<>();

        public LessonAdapter(int layoutResId, List<CourseplanLesson> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CourseplanLesson item) {
            helper.setText(R.id.item_lesson_title_tv, item.title);

            // A missing entry or false shows ic_selectblue; true shows ic_selectblue1.
            Boolean b = uncheckedMap.get(item.id);
            helper.setImageResource(R.id.item_lesson_check_iv, (b != null && b) ? R.drawable.ic_selectblue1 : R.drawable.ic_selectblue);
        }

        /**
         * The first tap on a row with no entry stores true, which unchecks it; later taps flip the
         * stored value. The whole list is then redrawn.
         */
        public void setChecked(int position) {
            CourseplanLesson lesson = getData().get(position);
            Boolean b = uncheckedMap.get(lesson.id);
            if (b == null) {
                uncheckedMap.put(lesson.id, true);
            } else {
                uncheckedMap.put(lesson.id, !b);
            }
            notifyDataSetChanged();
        }

        /**
         * Walks the data in display order and keeps each row whose entry is missing or false, so
         * an untouched list returns every loaded row.
         */
        public List<CourseplanLesson> getCheckedLesson() {
            List<CourseplanLesson> list = new ArrayList<>();
            List<CourseplanLesson> dataList = getData();
            for (int i = 0; i < dataList.size(); i++) {
                CourseplanLesson lesson = dataList.get(i);
                Boolean b = uncheckedMap.get(lesson.id);
                if (b == null || !b) {
                    list.add(lesson);
                }
            }

            return list;
        }
    }

    /**
     * When a ScheduleChangeEvent is delivered on the main thread, this screen closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void oneEvent(ClassScheduleActivity.ScheduleChangeEvent scheduleChangeEvent) {
        finish();
    }
}
