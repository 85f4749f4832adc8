/*
 * Lists the lessons of one scheduled course plan for one class, filtered by a time range picked
 * from a row of three toggle buttons. Tapping a lesson opens HwStatsSelectActivity with the same
 * class and plan. refresh() loads page 1 and replaces lessonList. loadMore() appends the next
 * page, with the page number derived from how many lessons are already loaded. Both enable further
 * loading only while fewer than response.totalCount lessons are held. Changing the filter sets
 * choosePhraseIndex and reloads, and both requests send the filter value found at that index in
 * phraseList.
 */
package com.zalbevia.teacher.activity.customcourse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.zalbevia.teacher.response.ScheduledClassCourseplanLessonListResponse;
import com.zalbevia.teacher.response.vo.courseplan.CourseplanBrief;
import com.zalbevia.teacher.response.vo.courseplan.CourseplanLesson;
import com.zalbevia.teacher.response.vo.courseplan.GlobalCourseplanClass;
import com.zalbevia.teacher.response.vo.courseplan.ScheduledCourseplan;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.TERoundTextView;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择 课次
 */
public class LessonSelectActivity extends BaseActivity {

    /**
     * Extra keys: start() stores each object under one of these as a JSON string, and initData()
     * parses each back with its matching class.
     */
    public final static String INTENT_COURSEPLAN = "INTENT_COURSEPLAN";
    public final static String INTENT_SCHEDULECOURSEPLAN = "INTENT_SCHEDULECOURSEPLAN";
    public final static String INTENT_CLASS = "INTENT_CLASS";

    private TextView clazzNameTv;
    private LinearLayout chooseContainerLl;
    private SmartRefreshLayout lessonListSrl;
    private RecyclerView lessonListRv;
    private RelativeLayout listFunctionRl;
    private LessonAdapter lessonAdapter;


    private CourseplanBrief courseplanBrief;
    private ScheduledCourseplan scheduledCourseplan;
    private GlobalCourseplanClass clazz;
    private List<CourseplanLesson> lessonList;

    /**
     * Rows per request. loadMore() also uses it to compute the next page number, so the server
     * must return full pages of this size.
     */
    public final static int PAGE_SIZE = 15;


    private int choosePhraseIndex = 2;  // 0:本周 1:本月 2：全部
    private List<String> phraseStrList = new ArrayList<>(Arrays.asList(Utils.getApp().getString(R.string.te_current_week), Utils.getApp().getString(R.string.te_current_month), Utils.getApp().getString(R.string.te_all)));
    /**
     * Each entry lines up by index with phraseStrList: index 0 sends 1, index 1 sends 2, and index
     * 2 sends null, the value passed for the "all" choice. The two lists must keep the same length
     * and order.
     */
    private List<Byte> phraseList = new ArrayList<Byte>() {{
        add((byte) 1);
        add((byte) 2);
        add(null);
    }};

    /**
     * Each argument is serialized with DataUtils.Obj2JsonStr, so each type must round-trip through
     * DataUtils.JsonStr2Obj in initData().
     */
    public static void start(Context context, CourseplanBrief courseplanBrief, GlobalCourseplanClass clazz, ScheduledCourseplan scheduledCourseplan) {
        Intent intent = new Intent(context, LessonSelectActivity.class);
        intent.putExtra(INTENT_CLASS, DataUtils.Obj2JsonStr(clazz));
        intent.putExtra(INTENT_SCHEDULECOURSEPLAN, DataUtils.Obj2JsonStr(scheduledCourseplan));
        intent.putExtra(INTENT_COURSEPLAN, DataUtils.Obj2JsonStr(courseplanBrief));
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_lesson_select);

        // initView() reads courseplanBrief.title and clazz.info, so the parsed objects must exist
        // first. The first refresh comes last because it needs the filter buttons and the list
        // views.
        initData();
        initView();

        refresh(true);
    }

    private void initData() {
        Intent mIntent = getIntent();
        courseplanBrief = DataUtils.JsonStr2Obj(mIntent.getStringExtra(INTENT_COURSEPLAN), CourseplanBrief.class);
        scheduledCourseplan = DataUtils.JsonStr2Obj(mIntent.getStringExtra(INTENT_SCHEDULECOURSEPLAN), ScheduledCourseplan.class);
        clazz = DataUtils.JsonStr2Obj(mIntent.getStringExtra(INTENT_CLASS), GlobalCourseplanClass.class);
        lessonList = new ArrayList<>();

    }

    private void initView() {
        setTitle(courseplanBrief.title);
        addBackBtn();

        listFunctionRl = findViewById(R.id.list_function_rl);
        clazzNameTv = findViewById(R.id.clazz_name_tv);
        chooseContainerLl = findViewById(R.id.choose_container_ll);
        lessonListSrl = findViewById(R.id.lesson_list_srl);
        lessonListRv = findViewById(R.id.lesson_list_rv);

        SmartRefreshLayoutUtils.initSRLDefaultHeader(lessonListSrl, mActivity);

        lessonListRv.setLayoutManager(new LinearLayoutManager(mActivity));
        lessonAdapter = new LessonAdapter(R.layout.te_item_custom_course_lesson, lessonList);
        lessonListRv.setAdapter(lessonAdapter);
        // The position indexes lessonList directly, which is the adapter's own data list.
        lessonAdapter.setOnItemClickListener((adapter, view, position) -> {
            HwStatsSelectActivity.start(mActivity, clazz, scheduledCourseplan, lessonList.get(position));
        });
        lessonListRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int itemPosition = parent.getChildAdapterPosition(view);
                int offset16 = ViewUtils.dp2px(mActivity, 16);
                if (itemPosition == 0) {
                    outRect.top = ViewUtils.dp2px(mActivity, 20);
                } else {
                    outRect.top = offset16;
                }
                outRect.left = offset16;
                outRect.right = offset16;
            }
        });
        // Pull-down reloads from page 1 without the dialog. Pull-up appends the next page, and it
        // is allowed only after refresh() or loadMore() has enabled it.
        lessonListSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refresh(false);
            }
        });

        clazzNameTv.setText(clazz.info);

        initChooseContainer();
    }

    /**
     * 初始化选择时间词组
     */
    private void initChooseContainer() {
        // Fixed button size of 52 by 27 dp with a 4 dp corner. Every button starts in the
        // unselected style until setChooseStyle marks one.
        int width = ViewUtils.dp2px(mActivity, 52);
        int height = ViewUtils.dp2px(mActivity, 27);
        int radius = ViewUtils.dp2px(mActivity, 4);
        for (int i = 0; i < phraseStrList.size(); i++) {
            String wordString = phraseStrList.get(i);
            TERoundTextView textView = new TERoundTextView(mActivity);
            textView.setText(wordString);
            textView.setTextColor(ContextCompat.getColor(mActivity, R.color.te_black_b));
            textView.setTextSize(14);
            textView.setGravity(Gravity.CENTER);
            textView.setCornerRadius(radius);
            textView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            chooseContainerLl.addView(textView);
            // The tag stores the button's index, and the click handler reads it back as the phrase
            // index.
            textView.setTag(i);
            textView.setOnClickListener(v -> {
                int mIndex = (int) v.getTag();
                // Tapping the current choice does nothing, which avoids a needless reload. The
                // style is swapped before choosePhraseIndex is updated because setChooseStyle
                // needs the previous index.
                if (choosePhraseIndex == mIndex) return;
                setChooseStyle(choosePhraseIndex, mIndex);
                choosePhraseIndex = mIndex;
                refresh(true);

            });
        }
        // Passing the same index twice is intended: the "new" styling runs after the "old" one, so
        // the default choice (index 2, "all") ends up highlighted.
        setChooseStyle(choosePhraseIndex, choosePhraseIndex);
    }

    /**
     * 设置选择样式
     */
    private void setChooseStyle(int oldIndex, int newIndex) {
        // Looks up buttons by child position, so this relies on the child at position i being the
        // button that initChooseContainer added for phrase i.
        TERoundTextView oldTextView = (TERoundTextView) chooseContainerLl.getChildAt(oldIndex);
        TERoundTextView newTextView = (TERoundTextView) chooseContainerLl.getChildAt(newIndex);

        // 修改老选择项
        oldTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.te_black_b));
        oldTextView.setTypeface(Typeface.DEFAULT);
        oldTextView.setSolidColor(ContextCompat.getColor(mActivity, R.color.te_full_trans));

        // 修改新选择项
        newTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.te_white));
        newTextView.setTypeface(Typeface.DEFAULT_BOLD);
        newTextView.setSolidColor(ContextCompat.getColor(mActivity, R.color.te_blue_c));
    }

    /**
     * 刷新数据
     */
    private void refresh(boolean showLoading) {
        if (showLoading) {
            showLoading("");
        }
        hideHintView();

        // Always asks for page 1 with the current filter. This resets paging, so a later
        // loadMore() counts from the freshly replaced list.
        networkManager.getGlobalCourseplanClassLessonList(clazz.id, scheduledCourseplan.id, phraseList.get(choosePhraseIndex), 1, PAGE_SIZE, new RequestListener<ScheduledClassCourseplanLessonListResponse>() {
            @Override
            public void onSuccess(ScheduledClassCourseplanLessonListResponse response) {
                if (showLoading) {
                    hideLoading();
                } else {
                    lessonListSrl.finishRefresh();
                }
                lessonList.clear();
                lessonList.addAll(response.classCourseplanLessonList);
                lessonAdapter.notifyDataSetChanged();

                // Example: totalCount 40 with 15 lessons held enables pull-up. When the count
                // reaches totalCount, pull-up is switched off.
                if (lessonList.size() < response.totalCount) {
                    lessonListSrl.setEnableLoadMore(true);
                } else {
                    lessonListSrl.setEnableLoadMore(false);
                }
                if (DataUtils.isListEmpty(lessonList)) {
                    showHintView(R.drawable.bg_nonecourses, Utils.getApp().getString(R.string.te_lesson_list_empty_hint), v -> {
                        refresh(true);
                    });
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                if (showLoading) {
                    hideLoading();
                } else {
                    lessonListSrl.finishRefresh(false);
                }
                networkManager.handleNetworkFailure(exception, throwable);
                // The no-network hint appears only when the list is empty, so a failed refresh
                // leaves the rows already shown in place.
                if (DataUtils.isListEmpty(lessonList)) {
                    showHintView(R.drawable.bg_nonenet, v -> refresh(true));
                }
            }
        });
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // Next page number = held count / PAGE_SIZE + 1 (pages start at 1). For example, 30
        // lessons held requests page 3. This assumes each earlier page came back full, since 25
        // lessons would request page 2 again.
        networkManager.getGlobalCourseplanClassLessonList(clazz.id, scheduledCourseplan.id, phraseList.get(choosePhraseIndex), (lessonList.size() / PAGE_SIZE + 1), PAGE_SIZE, new RequestListener<ScheduledClassCourseplanLessonListResponse>() {
            @Override
            public void onSuccess(ScheduledClassCourseplanLessonListResponse response) {
                lessonListSrl.finishLoadMore();
                // Appends to the current list, so the rows keep the order in which the pages
                // arrived.
                lessonList.addAll(response.classCourseplanLessonList);
                lessonAdapter.notifyDataSetChanged();

                if (lessonList.size() < response.totalCount) {
                    lessonListSrl.setEnableLoadMore(true);
                } else {
                    lessonListSrl.setEnableLoadMore(false);
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                // Passing false ends the pull-up animation as a failure. Load-more stays enabled
                // so the user can pull again.
                lessonListSrl.finishLoadMore(false);
                networkManager.handleNetworkFailure(exception, throwable);
            }
        });
    }

    /**
     * 课次适配器
     */
    class LessonAdapter extends BaseQuickAdapter<CourseplanLesson, BaseViewHolder> {

        public LessonAdapter(int layoutResId, @Nullable List<CourseplanLesson> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CourseplanLesson item) {
            helper.setText(R.id.item_lesson_name_tv, item.title);
            // Shows the lesson start time as month-day and 24-hour time.
            helper.setText(R.id.item_lesson_time_tv, CommonUtils.GetCommonDateAndTimeString(item.startTime, "MM-dd HH:mm"));
        }
    }


}
