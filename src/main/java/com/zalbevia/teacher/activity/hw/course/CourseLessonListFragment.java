/*
 * Shows a class's course units and their lessons as one expandable list inside a pull-to-refresh
 * layout. Every refresh asks for page 1 of the class's units, and it comes from startup, from a
 * course-bind or schedule-change event, or from the retry hint. The result replaces the contents
 * of unitList, which is also the adapter's backing list, so the adapter draws whatever that list
 * holds. When no unit comes back, a second request for the class's details decides whether the
 * empty state asks the teacher to bind a course or to schedule lessons. Load-more is switched off,
 * so refresh is the only way data arrives.
 */
package com.zalbevia.teacher.activity.hw.course;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.courseschedule.ClassScheduleActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.fragment.BaseFragment;
import com.zalbevia.teacher.manager.TeacherOrganizationManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.ClassInfoResponse;
import com.zalbevia.teacher.response.TeacherClassInfoResponseV2;
import com.zalbevia.teacher.response.vo.TeacherCourseUnit;
import com.zalbevia.teacher.response.vo.TeacherLessonBrief;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.view.TERoundTextView;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseLessonListFragment extends BaseFragment {

    SmartRefreshLayout smartRefreshLayout;
    RecyclerView recyclerView;
    View hintView;
    LinearLayout noCourseOrNoLessonContainerLl;
    ImageView noCourseOrNoLessonIv;
    TextView noCourseOrNoLessonTipTv;
    TERoundTextView bindCourseOrScheduleRtv;

    /**
     * Read from the "ARG_CLAZZ_ID" argument, falling back to 0 when there are no arguments; both
     * requests use it as the class id.
     */
    int clazzId;

    final int PAGE_SIZE=16;
    /**
     * The adapter is built on this same list, so clearing it or adding to it here changes what the
     * adapter shows. The adapter's expand and collapse also insert and remove lesson items in it.
     */
    List<MultiItemEntity> unitList=new ArrayList<>();

    /**
     * Field initializers run in textual order, so unitList already exists when the adapter is
     * created with it.
     */
    ExpandItemAdapter expandItemAdapter=new ExpandItemAdapter(unitList);

    public CourseLessonListFragment() {
    }

    /**
     * A course binding changed elsewhere, so the whole list is reloaded from page 1.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.CourseBindEvent event) {
        smartRefreshLayout.autoRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClassScheduleActivity.ScheduleChangeEvent event) {
        smartRefreshLayout.autoRefresh();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.te_frag_course_lesson_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initView();
    }

    private void initData() {
        clazzId= getArguments() != null ? getArguments().getInt("ARG_CLAZZ_ID") : 0;
    }

    private void initView() {
        View rootView=getView();
        // With no view there is nothing to wire, and no refresh is started.
        if(rootView==null)
            return;
        smartRefreshLayout=rootView.findViewById(R.id.tfcl_smartRefreshLayout);
        recyclerView=rootView.findViewById(R.id.tfcl_recyclerView);
        hintView=rootView.findViewById(R.id.hintview);
        noCourseOrNoLessonContainerLl = rootView.findViewById(R.id.no_course_or_no_lesson_container_ll);
        noCourseOrNoLessonIv = rootView.findViewById(R.id.no_course_or_no_lesson_iv);
        noCourseOrNoLessonTipTv = rootView.findViewById(R.id.no_course_or_no_lesson_tip_tv);
        bindCourseOrScheduleRtv = rootView.findViewById(R.id.bind_course_or_schedule_rtv);

        SmartRefreshLayoutUtils.initSRLDefaultHeader(smartRefreshLayout,getContext());
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getLessonList(1);
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

            }
        });
        // Taps on the list are ignored while a refresh or load is running, so stale rows can't be
        // opened mid-reload.
        smartRefreshLayout.setDisableContentWhenRefresh(true);
        smartRefreshLayout.setDisableContentWhenLoading(true);
        // Load-more is disabled, so the empty onLoadMore is never reached and only page 1 is
        // requested.
        smartRefreshLayout.setEnableLoadMore(false);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Gives the first row 13dp of top space and the last row 16dp of bottom space,
                // plus 8dp on each side of every row. With three rows, row 0 gets the top gap and
                // row 2 the bottom gap; a single row gets both.
                int position=parent.getChildAdapterPosition(view);
                int positionBottom=parent.getAdapter().getItemCount()-1;
                if(position==0)
                    outRect.top= ConvertUtils.dp2px(13);
                if(position==positionBottom)
                    outRect.bottom=ConvertUtils.dp2px(16);
                outRect.left=outRect.right=ConvertUtils.dp2px(8);
            }
        });
        expandItemAdapter.bindToRecyclerView(recyclerView);

        // Shows the refresh header and fires onRefresh, which loads page 1.
        smartRefreshLayout.autoRefresh();
    }


    private void getLessonList(final int pageNumber) {
        networkManager.getTeacherClassInfoV2(clazzId, pageNumber, PAGE_SIZE, new RequestListener<TeacherClassInfoResponseV2>() {
            @Override
            public void onSuccess(TeacherClassInfoResponseV2 response) {
                // A first page replaces everything: old units are dropped and the empty-state
                // prompt is hidden before the new data is judged.
                if(pageNumber==1) {
                    unitList.clear();
                    smartRefreshLayout.finishRefresh(0, true);
                    noCourseOrNoLessonContainerLl.setVisibility(View.GONE);
                }
                else
                    smartRefreshLayout.finishLoadMore(true);

                // A null or empty units list adds nothing, which leaves unitList empty after a
                // page-1 load.
                if(DataUtils.isListNotEmpty(response.units))
                    unitList.addAll(response.units);
                // This has to happen before expandAll, while the list holds only units. For
                // example, one unit with five lessons gives size 1 here, so its header is hidden;
                // after expandAll the size is 6.
                expandItemAdapter.setHideUnit(unitList.size()<=1);
                expandItemAdapter.notifyDataSetChanged();
                // Expanding every unit inserts its lessons into unitList, so all lessons show
                // without a tap.
                expandItemAdapter.expandAll();

                // No lesson to show: the class has no course, or none of its lessons is scheduled;
                // the class's detail tells which, and offers to bind a course or schedule lessons.
                if(unitList.isEmpty())
                    getClazzData();

            }

            @Override
            public void onFailure(BaseException exception, Throwable response) {
                if(pageNumber==1)
                    smartRefreshLayout.finishRefresh(false);
                else
                    smartRefreshLayout.finishLoadMore(false);

                // The retry hint covers the list only when nothing is on screen; after an earlier
                // success, a failed refresh leaves the old rows visible.
                if(unitList.isEmpty())
                    showFragHintView(hintView, R.drawable.bg_nonenet, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The hint is hidden only if autoRefresh reports that a refresh
                            // actually started.
                            if(smartRefreshLayout.autoRefresh())
                                hideFragHintView(hintView);
                        }
                    });
                // Passes the error on to the shared network failure handling, after the local UI
                // has been updated.
                networkManager.handleNetworkFailure(exception, response);
            }
        });
    }

    private void getClazzData() {
        networkManager.getCoursePlanClazzInfo(clazzId, false, true, new RequestListener<ClassInfoResponse>() {
            @Override
            public void onSuccess(ClassInfoResponse response) {
                smartRefreshLayout.finishRefresh(true);
                //没绑课程时显示
                if(DataUtils.isListEmpty(response.clazz.courseList)) {
                    //显示去绑课程
                    noCourseOrNoLessonContainerLl.setVisibility(View.VISIBLE);
                    // No course is bound, so the prompt offers binding one.
                    noCourseOrNoLessonIv.setImageResource(R.drawable.bg_none_courseplan_course);
                    noCourseOrNoLessonTipTv.setText(Utils.getApp().getString(R.string.te_none_courseplan_course));
                    bindCourseOrScheduleRtv.setText(Utils.getApp().getString(R.string.te_bind_course_now)); //去绑课
                    bindCourseOrScheduleRtv.setOnClickListener(v -> {
                        // Only a master of the class's organization may bind; anyone else gets a
                        // message and stays on this screen.
                        if (!TeacherOrganizationManager.getInstance().isMasterByOrgId(response.clazz.organizationId)) {
                            showText(Utils.getApp().getString(R.string.te_no_org_permission)); //非主教不可操作
                        } else {
                            CourseBindActivity.start(activity, clazzId, response.clazz.organizationId);
                        }
                    });
                } else if(DataUtils.isListEmpty(response.clazz.lessonList)) {
                    noCourseOrNoLessonContainerLl.setVisibility(View.VISIBLE);
                    noCourseOrNoLessonIv.setImageResource(R.drawable.bg_none_courseplan_lesson);
                    noCourseOrNoLessonTipTv.setText(Utils.getApp().getString(R.string.te_none_courseplan_lesson));
                    bindCourseOrScheduleRtv.setText(Utils.getApp().getString(R.string.te_schedule_now)); //去排课
                    bindCourseOrScheduleRtv.setOnClickListener(v -> {
                        //有课就去第一个系列
                        ClassScheduleActivity.start(activity, clazzId, response.clazz.organizationId, response.clazz.courseList.get(0).id);
                    });
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable response) {
                smartRefreshLayout.finishRefresh(false);
                // Unlike the lesson request, this failure always shows the retry hint, because it
                // only runs when the list is already empty.
                showFragHintView(hintView, R.drawable.bg_nonenet, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(smartRefreshLayout.autoRefresh())
                            hideFragHintView(hintView);
                    }
                });
                networkManager.handleNetworkFailure(exception, response);
            }
        });
    }

    private void showNoCourseOrNoLessonView() {

    }

    //单元只有一个时隐藏单元标题
    class ExpandItemAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

        /**
         * BaseMultiItemQuickAdapter picks a layout by the item's getItemType, so units and lessons
         * must report these values to get their layouts.
         */
        final int VIEW_TYPE_UNIT=1;
        final int VIEW_TYPE_LESSON=2;
        boolean hideUnit;

        public void setHideUnit(boolean hideUnit) {
            this.hideUnit = hideUnit;
        }

        public ExpandItemAdapter(List<MultiItemEntity> data) {
            super(data);
            addItemType(VIEW_TYPE_UNIT, R.layout.te_item_unit_list);
            addItemType(VIEW_TYPE_LESSON, R.layout.te_item_frag_course_list);
        }

        /**
         * The tag set in convert identifies the unit. Its index in unitList serves as its adapter
         * position because the adapter's data is that list. Collapsing removes the unit's lessons
         * and expanding inserts them.
         */
        View.OnClickListener expandListener=view -> {
            TeacherCourseUnit teacherCourseUnit= (TeacherCourseUnit) view.getTag();
            int position=unitList.indexOf(teacherCourseUnit);
            if(teacherCourseUnit.isExpanded())
                collapse(position);
            else
                expand(position);
        };

        /**
         * The lesson comes from the row's tag. If the fragment is no longer attached, there is no
         * activity to start from.
         */
        View.OnClickListener lessonDetailListener=view -> {
            TeacherLessonBrief lesson= (TeacherLessonBrief) view.getTag();
            if(getActivity()==null)
                return;
            CourseLessonDetailActivity.start(getActivity(),lesson.id);
        };

        @Override
        protected void convert(BaseViewHolder helper, MultiItemEntity item) {
            switch (helper.getItemViewType()) {
                case VIEW_TYPE_UNIT:{
                    TeacherCourseUnit unit = (TeacherCourseUnit) item;
                    // Rows are recycled, so both the hidden and the shown state must be set every
                    // time. The width and height are zeroed as well so that a hidden header takes
                    // up no space.
                    helper.itemView.setVisibility(hideUnit?View.GONE:View.VISIBLE);
                    ViewGroup.LayoutParams layoutParams=helper.itemView.getLayoutParams();
                    if(hideUnit) {
                        layoutParams.width=0;
                        layoutParams.height=0;
                    }
                    else {
                        layoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height=ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    helper.itemView.setLayoutParams(layoutParams);
                    helper.setText(R.id.iul_title,unit.title);
                    // The arrow glyph follows the expanded state and is redrawn when expand or
                    // collapse rebinds the row.
                    helper.setText(R.id.iul_expand_tv,unit.isExpanded()? Utils.getApp().getString(R.string.te_iconfont_up):Utils.getApp().getString(R.string.te_iconfont_down));
                    // expandListener reads this tag back to find the unit.
                    helper.getView(R.id.iul_container).setTag(unit);
                    helper.getView(R.id.iul_container).setOnClickListener(expandListener);
                }
                    break;
                case VIEW_TYPE_LESSON:{
                    TeacherLessonBrief lesson= (TeacherLessonBrief) item;
                    helper.getView(R.id.ifcl_container).setTag(lesson);
                    helper.getView(R.id.ifcl_container).setOnClickListener(lessonDetailListener);
                    helper.setText(R.id.ifcl_title,lesson.title);
                    // The parts are start time, lesson count and classroom, and only those present
                    // are joined with " / ". With no start time, a count of 3 and a classroom
                    // gives the count first and then " / " and the room, with no leading slash.
                    StringBuilder lessonTimeTableSB = new StringBuilder(); //周日 / 3 课时 / 2号会议室
                    if(lesson.startTime!=null) {
                        //判定年份是否相同，相同不显示，否则拼接
                        SimpleDateFormat sdfYear=new SimpleDateFormat("yyyy");
                        // Both dates are formatted as four-digit years and compared as strings. A
                        // lesson in the current year uses the short date-and-time form, while a
                        // lesson from an earlier year gets the full date followed by the time.
                        if(sdfYear.format(new Date(System.currentTimeMillis())).equals(sdfYear.format(new Date(lesson.startTime)))) {
                            lessonTimeTableSB.append(CommonUtils.GetSimpleDateAndTimeString(lesson.startTime));
                        } else {
                            lessonTimeTableSB.append(CommonUtils.GetDateString(lesson.startTime)).append(" ").append(CommonUtils.GetTimeString(lesson.startTime));
                        }
                    }
                    if(lesson.lessonCount!=null) {
                        // A separator is added only if something is already in the builder, so the
                        // count never starts with " / ".
                        lessonTimeTableSB.append(StringUtils.isNotEmpty(lessonTimeTableSB.toString()) ? " / " : "").append(CommonUtils.getDecimalStrOfLastNoZero(lesson.lessonCount.doubleValue())).append(Utils.getApp().getString(R.string.te_periods));
                    }
                    if(lesson.classroomBrief!=null) {
                        lessonTimeTableSB.append(StringUtils.isNotEmpty(lessonTimeTableSB.toString()) ? " / " : "").append(lesson.classroomBrief.name);
                    }
                    // If none of the three parts is present, the timetable text is empty.
                    helper.setText(R.id.ifcl_timetable, lessonTimeTableSB.toString());
                }
                    break;
            }
        }
    }
}
