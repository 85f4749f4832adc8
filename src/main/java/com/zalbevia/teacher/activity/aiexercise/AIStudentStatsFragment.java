/*
 * Lists each student of a class with their wrong-knowledge count for one time window, and opens
 * the detail screen when a row is tapped. newInstance stores the class id and window in the
 * arguments, and onCreate copies them into fields. onActivityCreated then binds the views and
 * loads the list with the full-screen loader. Pull-to-refresh sends the same request but uses the
 * list's own refresh header instead. Both paths refill studentStatList in place, the same list
 * instance the adapter was built with, so notifyDataSetChanged alone shows the new rows.
 */
package com.zalbevia.teacher.activity.aiexercise;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.OrganizationStudent;
import com.zalbevia.teacher.fragment.BaseFragment;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.AiExerciseClassStudentStatListResponse;
import com.zalbevia.teacher.response.vo.Student;
import com.zalbevia.teacher.response.vo.aiexercise.StudentStat;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class AIStudentStatsFragment extends BaseFragment {

    private static final String ARG_CLASS_ID = "ARG_CLASS_ID";
    private static final String ARG_FROM_TIME = "ARG_FROM_TIME";
    private static final String ARG_TO_TIME = "ARG_TO_TIME";
    private int classId;
    private long fromTime;
    private long toTime;
    private SmartRefreshLayout studentStatsListSrl;
    private RecyclerView studentStatsListRv;
    /**
     * Created only when arguments exist. The adapter and refresh both use this exact instance, so
     * it is cleared and refilled but never reassigned.
     */
    private List<StudentStat> studentStatList;
    private StudentStatsAdapter adapter;
    private View hintView;

    /**
     * The values go into the arguments bundle rather than straight into fields, so onCreate can
     * read them back, including when the system recreates the fragment.
     */
    public static AIStudentStatsFragment newInstance(int classId, long fromTime, long toTime) {
        AIStudentStatsFragment fragment = new AIStudentStatsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CLASS_ID, classId);
        args.putLong(ARG_FROM_TIME, fromTime);
        args.putLong(ARG_TO_TIME, toTime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            classId = arguments.getInt(ARG_CLASS_ID);
            fromTime = arguments.getLong(ARG_FROM_TIME);
            toTime = arguments.getLong(ARG_TO_TIME);
            studentStatList = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.te_fragment_ai_student_stats, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // true marks a first load: the full-screen loader is shown instead of the pull-to-refresh
        // header.
        refresh(true);
    }

    private void initView() {
        View view = getView();
        studentStatsListSrl = view.findViewById(R.id.student_stats_list_srl);
        studentStatsListRv = view.findViewById(R.id.student_stats_list_rv);
        hintView = view.findViewById(R.id.hintview);
        SmartRefreshLayoutUtils.initSRLDefaultHeader(studentStatsListSrl, activity);
        // Only pull-down refresh is used; each request replaces the whole list.
        studentStatsListSrl.setEnableLoadMore(false);
        studentStatsListSrl.setOnRefreshListener(refreshlayout -> refresh(false));
        studentStatsListRv.setLayoutManager(new LinearLayoutManager(activity));
        // Each row gets 16dp below and on both sides but none above, so rows are separated by 16dp
        // and the first row sits at the top of the list.
        studentStatsListRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int itemSpace = ViewUtils.dp2px(activity, 16);
                outRect.bottom = itemSpace;
                outRect.left = itemSpace;
                outRect.right = itemSpace;
            }
        });
        adapter = new StudentStatsAdapter(R.layout.te_item_ai_student_stats, studentStatList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is checked against the list, and rows without a student are
                // ignored, so such a tap opens nothing.
                Optional.ofNullable(studentStatList)
                        .filter(e -> position >= 0 && position < e.size())
                        .map(e -> e.get(position))
                        .map(e -> e.student)
                        .filter(e -> Objects.nonNull(e))
                        .ifPresent(student -> {
                    // An organization id of -1 is passed when the student has no organization
                    // record.
                    int orgId = Optional.of(student).map(Student::getOrganizationStudent).map(OrganizationStudent::getOrganizationId).orElse(-1);
                    // The detail screen gets this page's window, so it covers the same period as
                    // the list.
                    AIExerciseStatDetailActivity.start(activity, student.id, orgId, fromTime, toTime);
                });
            }
        });
        studentStatsListRv.setAdapter(adapter);
    }

    class StudentStatsAdapter extends BaseQuickAdapter<StudentStat, BaseViewHolder> {
        public StudentStatsAdapter(int layoutResId, @Nullable List<StudentStat> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, StudentStat item) {
            RoundedImageView imageView = helper.getView(R.id.item_student_portrait_riv);
            int defaultImg = item.student.sex == Student.SEX_MALE ? R.drawable.img_boy : R.drawable.img_girl;
            ImageManager.GetInstance().displayLocalImage(activity, item.student.portraitUrl, imageView, defaultImg);
            // Same naming rule as the detail screen: the organization name first, then the
            // student's own name, then an empty string.
            String studentName = Optional.of(item).map(e -> e.student).map(Student::getOrganizationStudent).map(OrganizationStudent::getStudentName).orElseGet(() -> Optional.of(item).map(e -> e.student).map(e -> e.name).orElse(""));
            helper.setText(R.id.item_student_name_tv, studentName);
            // Concatenating with "" turns the count into text. Passing the bare int would select
            // the setText overload that takes a string resource id.
            helper.setText(R.id.item_error_knowledge_count_tv, "" + item.stat.wrongKnowledgeCount);
        }
    }

    /**
     * isFirstLoading decides which loading indicator the callbacks close: the full-screen loader
     * for first loads and retries, or the refresh header for pulls.
     */
    protected void refresh(boolean isFirstLoading) {
        if (isFirstLoading) {
            showFragLoading("");
        }
        networkManager.getAIClassStudentStatList(classId, fromTime, toTime,
                new RequestListener<AiExerciseClassStudentStatListResponse>() {
                    @Override
                    public void onSuccess(final AiExerciseClassStudentStatListResponse response) {
                        if (isFirstLoading) {
                            hideFragLoading();
                        } else {
                            studentStatsListSrl.finishRefresh();
                        }
                        // The list is replaced in place. For example, a refresh that returns two
                        // students after five were shown leaves exactly those two rows.
                        studentStatList.clear();
                        studentStatList.addAll(response.studentStatList);
                        adapter.notifyDataSetChanged();
                        // An empty result shows the no-data hint, and tapping it reloads with the
                        // full loader. A non-empty result hides any hint left over from earlier.
                        if (DataUtils.isListEmpty(studentStatList)) {
                            showFragHintView(hintView, R.drawable.bg_noneanydata, view -> refresh(true));
                        } else {
                            hideFragHintView(hintView);
                        }
                    }

                    @Override
                    public void onFailure(final BaseException error, final Throwable ex) {
                        if (isFirstLoading) {
                            hideFragLoading();
                        } else {
                            // finishRefresh(false) ends the pull-to-refresh as a failure.
                            studentStatsListSrl.finishRefresh(false);
                        }
                        networkManager.handleNetworkFailure(error, ex);
                        // The error hint appears only when the list is empty. After a failed
                        // pull-refresh with rows already on screen, the old rows stay and no hint
                        // covers them.
                        if (DataUtils.isListEmpty(studentStatList)) {
                            showFragHintView(hintView, R.drawable.bg_nonenet, view -> {
                                // The hint is hidden before the retry starts. A further failure
                                // with the list still empty shows it again.
                                hideFragHintView(hintView);
                                refresh(true);
                            });
                        }
                    }
                });
    }
}
