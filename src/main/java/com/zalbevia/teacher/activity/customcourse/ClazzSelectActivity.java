/*
 * Shows a paged, filterable list of classes for one scheduled course plan and lets the teacher
 * open a class's lessons or its enrollment details. The intent carries the organization, course
 * plan and scheduled plan as JSON strings, which initData turns back into objects for every
 * request. The filter chips, refresh and loadMore share chooseEnrolledIndex and clazzList: refresh
 * replaces the list with page 1, loadMore appends later pages, and both re-enable paging only
 * while fewer items are held than the server's total count.
 */
package com.zalbevia.teacher.activity.customcourse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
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
import com.zalbevia.teacher.response.GlobalClassResponse;
import com.zalbevia.teacher.response.vo.Organization;
import com.zalbevia.teacher.response.vo.courseplan.CourseplanBrief;
import com.zalbevia.teacher.response.vo.courseplan.GlobalCourseplanClass;
import com.zalbevia.teacher.response.vo.courseplan.ScheduledCourseplan;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.TERoundTextView;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClazzSelectActivity extends BaseActivity {

    /* data */
    private final List<String> enrolledStringList = new ArrayList<>(Arrays.asList(
            Utils.getApp().getString(R.string.te_not_sign_up),
            Utils.getApp().getString(R.string.te_sign_up),
            Utils.getApp().getString(R.string.te_all)
    ));
    /**
     * Filter values sent as the enrolled argument, parallel to enrolledStringList: the first label
     * sends 2, the second sends 1, and the third sends null.
     */
    private final List<Byte> enrolledList = new ArrayList<Byte>() {
        {
            add((byte) 2);
            add((byte) 1);
            add(null);
        }
    };

    /**
     * Index into both filter lists; it starts at 2, the third chip, whose request passes null as
     * the filter.
     */
    private int chooseEnrolledIndex = 2;
    /**
     * Backing list shared with clazzAdapter, so it is cleared and filled in place rather than
     * replaced, keeping the adapter bound to the same object.
     */
    private List<GlobalCourseplanClass> clazzList;

    private ScheduledCourseplan scheduledCourseplan;
    private Organization organization;
    private CourseplanBrief courseplanBrief;

    /* view */
    private ImageButton searchBtn;
    private RelativeLayout listFunctionRl;
    protected SmartRefreshLayout clazzListSrl;
    private RecyclerView clazzListRv;
    private LinearLayout chooseContainerLl;

    private ClazzAdapter clazzAdapter;

    /* consts */
    public static final String INTENT_SCHEDULECOURSEPLAN = "INTENT_SCHEDULECOURSEPLAN";
    public static final String INTENT_COURSEPLAN = "INTENT_COURSEPLAN";
    public static final String INTENT_ORG = "INTENT_ORG";
    public static final int PAGE_SIZE = 15;

    /**
     * Serializes the three objects to JSON extras that initData parses back with the same keys.
     */
    public static void start(Context context, Organization organization, CourseplanBrief courseplanBrief,
                             ScheduledCourseplan scheduledCourseplan) {
        Intent intent = new Intent(context, ClazzSelectActivity.class);
        intent.putExtra(INTENT_SCHEDULECOURSEPLAN, DataUtils.Obj2JsonStr(scheduledCourseplan));
        intent.putExtra(INTENT_COURSEPLAN, DataUtils.Obj2JsonStr(courseplanBrief));
        intent.putExtra(INTENT_ORG, DataUtils.Obj2JsonStr(organization));
        context.startActivity(intent);
    }

    /**
     * Takes the course plan and scheduled plan already serialized, so the strings are passed
     * through unchanged; only the organization is serialized here.
     */
    public static void start(Context context, Organization organization, String courseplanBriefStr, String scheduledCourseplanStr) {
        Intent intent = new Intent(context, ClazzSelectActivity.class);
        intent.putExtra(INTENT_SCHEDULECOURSEPLAN, scheduledCourseplanStr);
        intent.putExtra(INTENT_COURSEPLAN, courseplanBriefStr);
        intent.putExtra(INTENT_ORG, DataUtils.Obj2JsonStr(organization));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_clazz_select);

        // initData must run first because initView's click handlers and adapter read the parsed
        // fields and clazzList, and refresh then needs the views in place to show results.
        initData();
        initView();
        refresh(true);
    }

    private void initData() {
        Intent intent = getIntent();
        this.scheduledCourseplan = DataUtils.JsonStr2Obj(intent.getStringExtra(INTENT_SCHEDULECOURSEPLAN),
                ScheduledCourseplan.class);
        this.courseplanBrief = DataUtils.JsonStr2Obj(intent.getStringExtra(INTENT_COURSEPLAN), CourseplanBrief.class);
        this.organization = DataUtils.JsonStr2Obj(intent.getStringExtra(INTENT_ORG), Organization.class);
        this.clazzList = new ArrayList<>();
    }

    protected void initView() {
        setTitle(Utils.getApp().getString(R.string.te_my_class));
        addBackBtn();
        searchBtn = getRightBtn();
        searchBtn.setImageResource(R.drawable.ic_search);
        // Hands the same three objects on to the search screen so it can query the same scope.
        searchBtn.setOnClickListener(v -> {
            ClazzSearchActivity.start(mActivity, courseplanBrief, scheduledCourseplan, organization);
        });

        listFunctionRl = findViewById(R.id.list_function_rl);
        clazzListSrl = findViewById(R.id.clazz_list_srl);
        clazzListRv = findViewById(R.id.clazz_list_rv);
        chooseContainerLl = findViewById(R.id.choose_container_ll);

        SmartRefreshLayoutUtils.initSRLDefaultHeader(this.clazzListSrl, this.mActivity);

        clazzListRv.setLayoutManager(new LinearLayoutManager(mActivity));
        clazzAdapter = new ClazzAdapter(R.layout.te_item_custom_course_clazz, clazzList);
        clazzListRv.setAdapter(clazzAdapter);

        // Classes with no enrolled students are ignored on tap, matching the greyed-out style
        // convert gives them.
        clazzAdapter.setOnItemClickListener((adapter, view, position) -> {
            GlobalCourseplanClass clazz = clazzList.get(position);
            if (clazz.enrolledStudentCount == 0) {
                return;
            }
            LessonSelectActivity.start(mActivity, courseplanBrief, clazz, scheduledCourseplan);
        });

        // Adds a 16dp gap above every row except the first, plus 16dp on the left and right of
        // every row.
        clazzListRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                int itemMargin = ViewUtils.dp2px(mActivity, 16);
                if (position == 0) {
                    outRect.top = 0;
                } else {
                    outRect.top = itemMargin;
                }
                outRect.left = itemMargin;
                outRect.right = itemMargin;
            }
        });

        // Pull-to-refresh calls refresh(false) so the layout's own header spinner is stopped
        // instead of the full-screen loading view.
        clazzListSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                ClazzSelectActivity.this.refresh(false);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                ClazzSelectActivity.this.loadMore();
            }
        });

        initChooseContainer();
    }

    /**
     * Builds one rounded 52x27dp chip per label, tagging each with its index so the click handler
     * can find its filter value.
     */
    private void initChooseContainer() {
        int curWidth = ViewUtils.dp2px(mActivity, 52);
        int curHeight = ViewUtils.dp2px(mActivity, 27);
        int curRadius = ViewUtils.dp2px(mActivity, 4);
        for (int i = 0; i < enrolledStringList.size(); i++) {
            String enrolledString = enrolledStringList.get(i);
            TERoundTextView curView = new TERoundTextView(mActivity);
            curView.setText(enrolledString);
            curView.setTextColor(ContextCompat.getColor(mActivity, R.color.te_black_b));
            curView.setTextSize(14f);
            curView.setGravity(Gravity.CENTER);
            curView.setCornerRadius(curRadius);
            curView.setLayoutParams(new LinearLayout.LayoutParams(curWidth, curHeight));
            chooseContainerLl.addView(curView);

            curView.setTag(i);
            curView.setOnClickListener(v -> {
                int targetIndex = (int) v.getTag();
                // Tapping the chip that is already selected does nothing, avoiding a repeat
                // request.
                if (this.chooseEnrolledIndex == targetIndex) {
                    return;
                }
                // Restyles the old and new chips before updating the index, since setChooseStyle
                // needs both positions.
                setChooseStyle(this.chooseEnrolledIndex, targetIndex);
                this.chooseEnrolledIndex = targetIndex;
                refresh(true);
            });
        }
        // Passing the same index twice styles that one chip as unselected and then as selected;
        // the selected style is applied last, so chip 2 ends up highlighted.
        setChooseStyle(this.chooseEnrolledIndex, this.chooseEnrolledIndex);
    }

    /**
     * Applies the plain style to the chip at loseIndex and the highlighted style to the chip at
     * chooseIndex; both indexes must be valid children of chooseContainerLl.
     */
    private void setChooseStyle(int loseIndex, int chooseIndex) {
        TERoundTextView loseView = (TERoundTextView) chooseContainerLl.getChildAt(loseIndex);
        TERoundTextView chooseView = (TERoundTextView) chooseContainerLl.getChildAt(chooseIndex);

        loseView.setTextColor(ContextCompat.getColor(mActivity, R.color.te_black_b));
        loseView.setTypeface(Typeface.DEFAULT);
        loseView.setSolidColor(ContextCompat.getColor(mActivity, R.color.te_full_trans));

        chooseView.setTextColor(ContextCompat.getColor(mActivity, R.color.te_white));
        chooseView.setTypeface(Typeface.DEFAULT_BOLD);
        chooseView.setSolidColor(ContextCompat.getColor(mActivity, R.color.te_blue_c));
    }

    /**
     * Loads page 1 with PAGE_SIZE items for the current filter and replaces the list;
     * isShowLoading chooses whether the full-screen loading view or the pull-to-refresh header is
     * shown and later dismissed.
     */
    private void refresh(boolean isShowLoading) {
        if (isShowLoading) {
            showLoading("", STYLE_TRANSPARENT);
        }
        hideHintView();
        networkManager.getGlobalCourseplanClassList(this.organization.id, enrolledList.get(this.chooseEnrolledIndex),
                this.scheduledCourseplan.id, null, 1, PAGE_SIZE, new RequestListener<GlobalClassResponse>() {
                    @Override
                    public void onSuccess(GlobalClassResponse response) {
                        if (isShowLoading) {
                            hideLoading();
                        } else {
                            clazzListSrl.finishRefresh();
                        }
                        // Clearing before adding makes a refresh replace any pages loaded earlier.
                        clazzList.clear();
                        clazzList.addAll(response.classes);
                        clazzAdapter.notifyDataSetChanged();
                        // Paging stays on only while more items exist, e.g. 15 of 40 held enables
                        // load-more, 40 of 40 disables it.
                        clazzListSrl.setEnableLoadMore(clazzList.size() < response.totalCount);
                        // An empty result shows the no-classes hint, whose tap retries with the
                        // loading view.
                        if (DataUtils.isListEmpty(clazzList)) {
                            showHintView(R.drawable.bg_noneclasses, Utils.getApp().getString(R.string.te_class_list_empty_hint1),
                                    v->{refresh(true);});
                        }
                    }

                    @Override
                    public void onFailure(BaseException exception, Throwable t) {
                        if (isShowLoading) {
                            hideLoading();
                        } else {
                            clazzListSrl.finishRefresh(false);
                        }
                        networkManager.handleNetworkFailure(exception, t);
                        // The network hint is shown only when nothing is listed, so a failed
                        // pull-to-refresh keeps showing the old rows.
                        if (DataUtils.isListEmpty(clazzList)) {
                            showHintView(R.drawable.bg_nonenet, v -> {
                                refresh(true);
                            });
                        }
                    }
                });
    }

    /**
     * 加载更多页面
     */
    private void loadMore() {
        // The page argument is derived from the current item count, counting from 1 as refresh
        // does. For example, after one full page it sends 2.
        networkManager.getGlobalCourseplanClassList(this.organization.id, enrolledList.get(this.chooseEnrolledIndex),
                this.scheduledCourseplan.id, null, clazzList.size() / PAGE_SIZE + 1, PAGE_SIZE, new RequestListener<GlobalClassResponse>() {
                    @Override
                    public void onSuccess(GlobalClassResponse response) {
                        // Results are appended, not replaced, so the list grows page by page until
                        // the total count is reached.
                        clazzListSrl.finishLoadMore();
                        clazzList.addAll(response.classes);
                        clazzAdapter.notifyDataSetChanged();
                        clazzListSrl.setEnableLoadMore(clazzList.size() < response.totalCount);
                    }

                    @Override
                    public void onFailure(BaseException exception, Throwable t) {
                        // Passing false tells the layout the load failed; the list is left as it
                        // was.
                        clazzListSrl.finishLoadMore(false);
                        networkManager.handleNetworkFailure(exception, t);
                    }
                });
    }

    /**
     * Binds each class row, drawing classes with zero enrolled students in grey and hiding their
     * detail link.
     */
    class ClazzAdapter extends BaseQuickAdapter<GlobalCourseplanClass, BaseViewHolder> {

        public ClazzAdapter(int layoutResId, @Nullable List<GlobalCourseplanClass> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, GlobalCourseplanClass item) {
            helper.setText(R.id.item_clazz_name_tv, item.info);
            helper.setText(R.id.item_sign_up_student_count_tv, item.enrolledStudentCount + "/" + item.studentCount);

            TextView signUpDetailTv = helper.getView(R.id.item_sign_up_detail_tv);
            // Both branches set all colors and visibility because rows are recycled, so a row must
            // not keep the grey style from an earlier class.
            if (item.enrolledStudentCount == 0) {
                helper.setTextColor(R.id.item_clazz_name_tv, Color.parseColor("#969696"));
                helper.setTextColor(R.id.item_sign_up_student_count_tv, Color.parseColor("#BEBEBE"));
                helper.setTextColor(R.id.item_sign_up_student_tv, Color.parseColor("#BEBEBE"));
                signUpDetailTv.setVisibility(View.GONE);
            } else {
                helper.setTextColor(R.id.item_clazz_name_tv, ContextCompat.getColor(mActivity, R.color.te_black_h));
                helper.setTextColor(R.id.item_sign_up_student_count_tv, ContextCompat.getColor(mActivity, R.color.te_black_b));
                helper.setTextColor(R.id.item_sign_up_student_tv, ContextCompat.getColor(mActivity, R.color.te_black_b));
                signUpDetailTv.setVisibility(View.VISIBLE);
                // The row's class is kept as the tag so the single shared listener below knows
                // which class was tapped.
                signUpDetailTv.setTag(item);
                signUpDetailTv.setOnClickListener(signUpDetailOnClickListener);
            }
        }

        /**
         * One listener for all rows; it reads the class from the tapped view's tag and opens its
         * enrollment details for the current scheduled plan.
         */
        View.OnClickListener signUpDetailOnClickListener = v -> {
            GlobalCourseplanClass clazz = (GlobalCourseplanClass) v.getTag();
            EnrollDetailActivity.start(mActivity, clazz, scheduledCourseplan);
        };
    }
}
