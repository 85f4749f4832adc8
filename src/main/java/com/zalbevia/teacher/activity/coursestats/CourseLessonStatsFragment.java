/*
 * Shows per-unit and per-lesson statistics for one course plan of a class, as an expandable list
 * with pull-to-refresh. The class and the course plan arrive as JSON in the fragment arguments.
 * onActivityCreated creates the backing list, builds the views and the adapter, then loads the
 * stats. Each load refills unitStatsList in place, which is the same list the adapter reads. It
 * also keeps the whole response for the header counts and opens the first unit. When a load
 * returns nothing, or fails while the list is empty, a hint view appears whose tap reloads with a
 * loading indicator.
 */
package com.zalbevia.teacher.activity.coursestats;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.fragment.BaseFragment;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.CourseStatsDetailResponse;
import com.zalbevia.teacher.response.vo.Clazz;
import com.zalbevia.teacher.response.vo.courseplan.CourseplanBrief;
import com.zalbevia.teacher.response.vo.coursestats.LessonStats;
import com.zalbevia.teacher.response.vo.coursestats.UnitStats;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseLessonStatsFragment extends BaseFragment {
    private static final String INTENT_CLAZZ = "INTENT_CLAZZ";
    private static final String INTENT_COURSE = "INTENT_COURSE";
    private SmartRefreshLayout courseRecordSrl;
    private RecyclerView courseRecordRv;
    private RelativeLayout root;
    private CourseplanBrief courseplanBrief;
    private Clazz clazz;
    /**
     * Shared with courseRecordAdapter as its data; it must be mutated in place, never reassigned.
     */
    private List<UnitStats> unitStatsList;
    private CourseRecordAdapter courseRecordAdapter;
    private View hintview;
    /**
     * Set only in onSuccess. convertGroupView reads it for the completed/total lesson counts shown
     * above group 0.
     */
    private CourseStatsDetailResponse response;

    public static CourseLessonStatsFragment newInstance(Clazz clazz, CourseplanBrief courseplanBrief) {
        CourseLessonStatsFragment fragment = new CourseLessonStatsFragment();
        Bundle args = new Bundle();
        args.putString(INTENT_CLAZZ, DataUtils.Obj2JsonStr(clazz));
        args.putString(INTENT_COURSE, DataUtils.Obj2JsonStr(courseplanBrief));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are parsed here, before onActivityCreated starts the first load, which reads
        // courseplanBrief.id.
        if (getArguments() != null) {
            clazz = DataUtils.JsonStr2Obj(getArguments().getString(INTENT_CLAZZ), Clazz.class);
            courseplanBrief = DataUtils.JsonStr2Obj(getArguments().getString(INTENT_COURSE), CourseplanBrief.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.te_fragment_course_lesson_stats, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initData creates the list before initView hands it to the adapter, and
        // the first load needs the adapter and the refresh layout in place. false means the
        // refresh layout is finished instead of a loading view.
        initData();
        initView();
        getCourseplanLessonStatsList(false);
    }

    private void initData() {
        unitStatsList = new ArrayList<>();
    }

    private void initView() {
        View view = getView();
        courseRecordSrl = view.findViewById(R.id.course_record_srl);
        courseRecordRv = view.findViewById(R.id.course_record_rv);
        root = view.findViewById(R.id.root);
        hintview = view.findViewById(R.id.hintview);

        SmartRefreshLayoutUtils.initSRLDefaultHeader(courseRecordSrl, activity);
        // Load-more is off and onLoadMore does nothing, because a single response carries all the
        // units.
        courseRecordSrl.setEnableLoadMore(false);
        courseRecordSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getCourseplanLessonStatsList(false);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            }
        });
        courseRecordRv.setLayoutManager(new LinearLayoutManager(activity));
        // Takes the same list object as unitStatsList, so the clear and addAll in the load are
        // visible to the adapter.
        courseRecordAdapter = new CourseRecordAdapter(activity, unitStatsList, R.layout.te_item_course_unit_stats, R.layout.te_item_course_lesson_stats);
        courseRecordRv.setAdapter(courseRecordAdapter);
    }

    /**
     * With showLoading true, a fragment loading view is shown and then hidden on completion. With
     * false, the pull-to-refresh animation is ended and told whether the load succeeded. The first
     * load and pull-to-refresh pass false; retries from the hint view pass true.
     */
    public void getCourseplanLessonStatsList(boolean showLoading) {
        if (showLoading) {
            showFragLoading("");
        }
        networkManager.getCourseplanLessonStatsList(courseplanBrief.id, new RequestListener<CourseStatsDetailResponse>() {
            @Override
            public void onSuccess(CourseStatsDetailResponse datas) {
                if (showLoading) {
                    hideFragLoading();
                } else {
                    courseRecordSrl.finishRefresh(true);
                }
                response = datas;
                // clear then addAll keeps the reference shared with the adapter, so the old units
                // are fully replaced rather than appended to.
                unitStatsList.clear();
                unitStatsList.addAll(datas.units);
                if (DataUtils.isListNotEmpty(unitStatsList)) {
                    // The first unit is opened before the adapter is notified, so after each
                    // successful load its lessons are listed.
                    courseRecordAdapter.expandGroup(0, false);
                }
                courseRecordAdapter.notifyDataSetChanged();
                //没有任务
                if (DataUtils.isListEmpty(unitStatsList)) {
                    // The hint's click hides the hint and reloads with the loading view shown.
                    showFragHintView(hintview, R.drawable.img_kongkongruye, Utils.getApp().getString(R.string.te_list_empty), v -> {
                        hideFragHintView(hintview);
                        getCourseplanLessonStatsList(true);

                    });
                }
            }

            @Override
            public void onFailure(BaseException error, Throwable e) {
                if (showLoading) {
                    hideFragLoading();
                } else {
                    courseRecordSrl.finishRefresh(false);
                }
                networkManager.handleNetworkFailure(error, e);

                // The failure hint appears only when nothing is listed, so a failed refresh leaves
                // the previously loaded units on screen.
                if (DataUtils.isListEmpty(unitStatsList)) {
                    showFragHintView(hintview, R.drawable.bg_nonenet, v -> {
                        hideFragHintView(hintview);
                        getCourseplanLessonStatsList(true);
                    });
                }
            }
        });
    }

    /**
     * Maps each UnitStats to a group row and each of its lessons to a child row, using two
     * layouts.
     */
    class CourseRecordAdapter extends ExpandableRecyclerViewAdapter {
        public List<UnitStats> data;

        public CourseRecordAdapter(Context mContext, List<UnitStats> mData, int groupLayoutId, int childLayoutId) {
            super(mContext, groupLayoutId, childLayoutId);
            this.data = mData;
        }

        @Override
        public int getGroupCount() {
            return data.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A null or empty lessons list counts as zero children, so the unit still shows as a
            // group with nothing under it.
            if (DataUtils.isListEmpty(data.get(groupPosition).lessons)) {
                return 0;
            }
            return data.get(groupPosition).lessons.size();
        }

        @Override
        public UnitStats getGroup(int groupPosition) {
            return data.get(groupPosition);
        }

        @Override
        public LessonStats getChild(int groupPosition, int childPosition) {
            return data.get(groupPosition).lessons.get(childPosition);
        }


        @Override
        public void convertGroupView(GroupViewHolder viewHolder, int groupPosition, boolean isExpand) {
            UnitStats unitStats = getGroup(groupPosition);
            RelativeLayout listHeaderRl = (RelativeLayout) viewHolder.getView(R.id.item_list_header_rl);
            TextView clazzNameTv = (TextView) viewHolder.getView(R.id.item_clazz_name_tv);
            TextView lessonCountTv = (TextView) viewHolder.getView(R.id.item_lesson_count_tv);
            RelativeLayout groupContentRl = (RelativeLayout) viewHolder.getView(R.id.item_group_content_rl);
            TextView unitNameTv = (TextView) viewHolder.getView(R.id.item_unit_name_tv);
            ImageView itemExpandIv = (ImageView) viewHolder.getView(R.id.item_expand_iv);

            // Only the first group carries the list header, which shows the class info and
            // completed/total lessons. For 3 of 10 lessons done, the header is the title string
            // followed by "3/10". Other groups hide the header, which must happen explicitly
            // because holders are reused.
            if (groupPosition == 0) {
                listHeaderRl.setVisibility(View.VISIBLE);
                clazzNameTv.setText(clazz.info);
                lessonCountTv.setText(Utils.getApp().getString(R.string.te_lesson_count_title) + response.completeLessonCount + "/" + response.lessonCount);
            } else {
                listHeaderRl.setVisibility(View.GONE);
            }

            //设置背景
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) groupContentRl.getLayoutParams();
            // Expanded: the arrow is rotated 270, and the bottom margin is 0 so the card runs into
            // its children. Collapsed: the arrow is at 90 and a 6dp gap sits below the standalone
            // card.
            if (isExpand) {
                groupContentRl.setBackgroundResource(R.drawable.bg_shadow1);
                itemExpandIv.setRotation(270);
                params.bottomMargin = 0;
            } else {
                itemExpandIv.setRotation(90);
                groupContentRl.setBackgroundResource(R.drawable.bg_shadow3);
                params.bottomMargin = ViewUtils.dp2px(activity, 6);
            }
            groupContentRl.setLayoutParams(params);
            unitNameTv.setText(unitStats.title);

            Log.e("tagggggg","convertGroupView: "+groupPosition +"******"+isExpand);
            //事件
            groupContentRl.setOnClickListener(v -> {
                Log.e("tagggggg","convertGroupView: "+isExpand);
                if (isExpand) {
                    collapseGroupWithAnimate(groupPosition);
                } else {
                    expandGroupWithAnimate(groupPosition);
                }
            });
        }

        @Override
        public void convertChildView(ChildViewHolder viewHolder, int groupPosition, int childPosition) {
            LessonStats lessonStats = getChild(groupPosition, childPosition);
            LinearLayout childLl = (LinearLayout) viewHolder.getView(R.id.item_child_ll);
            TextView lessonNameTv = (TextView) viewHolder.getView(R.id.item_lesson_name_tv);
            TextView taskCountTv = (TextView) viewHolder.getView(R.id.item_task_count_tv);
            TextView consultCountTv = (TextView) viewHolder.getView(R.id.item_consult_count_tv);
            TextView finishRateTv = (TextView) viewHolder.getView(R.id.item_finish_rate_tv);

            //设置背景
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
            // The last child of a unit gets a 6dp bottom margin and the closing background, which
            // ends that unit's card. Other children reset the margin to 0, because reused holders
            // may carry the last child's margin.
            if (childPosition == getChildrenCount(groupPosition) - 1) {
                params.bottomMargin = ViewUtils.dp2px(activity, 6);
                childLl.setBackgroundResource(R.drawable.bg_shadow2);
            } else {
                childLl.setBackgroundResource(R.drawable.bg_shadow4);
                params.bottomMargin = 0;
            }
            viewHolder.itemView.setLayoutParams(params);

            lessonNameTv.setText(lessonStats.title);

            //任务
            String taskCount = lessonStats.visibilityLessonModuleCount + "/"
                    + lessonStats.lessonModuleCount;
            SpannableString taskCountText = new SpannableString(taskCount);
            ForegroundColorSpan taskCountSpan = new ForegroundColorSpan(ContextCompat
                    .getColor(activity, R.color.te_black_b));
            // The "/" is always present because it is inserted above. The span colours only the
            // first number, "3" in "3/5".
            taskCountText.setSpan(taskCountSpan, 0, taskCount.indexOf("/"),
                    SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            taskCountTv.setText(taskCountText);

            //咨询
            String consultCount = lessonStats.participateStudentCount + "/"
                    + lessonStats.studentCount;
            SpannableString consultCountText = new SpannableString(consultCount);
            ForegroundColorSpan consultCountSpan = new ForegroundColorSpan(ContextCompat
                    .getColor(activity, R.color.te_black_b));
            consultCountText.setSpan(consultCountSpan, 0, consultCount.indexOf("/"),
                    SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            consultCountTv.setText(consultCountText);
            // Rounded to a whole percent with no decimals: 66.7 becomes "67%".
            finishRateTv.setText(String.format("%.0f",lessonStats.completionRate) + "%");
            // Tapping a lesson row opens LessonModuleStatsActivity for that lesson.
            viewHolder.itemView.setOnClickListener((view) -> {
                LessonModuleStatsActivity.start(activity, lessonStats);
            });
        }
    }
}
