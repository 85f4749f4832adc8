/*
 * Lets a teacher search the classes of one scheduled course plan within an organization and pick
 * one. start() packs three objects as JSON extras, and onCreate decodes them before wiring the
 * views. Typing only updates searchText and the clear icon. The keyboard's search action calls
 * refresh(true), which loads page one of 15 and replaces the list, while pulling up calls loadMore
 * for the pages after it. Tapping a row opens LessonSelectActivity, and tapping a row's
 * enrollment-detail link opens EnrollDetailActivity.
 */
package com.zalbevia.teacher.activity.customcourse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.KeyboardUtils;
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
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;

public class ClazzSearchActivity extends BaseActivity {

    private CourseplanBrief courseplanBrief;
    private ScheduledCourseplan scheduledCourseplan;
    private Organization organization;

    private LinearLayout editableSearchContainerLl;
    private RelativeLayout editableSearchContainerRl;
    private EditText searchEt;
    private ImageView deleteTextIv;
    private TextView cancelSearchTv;
    private SmartRefreshLayout clazzListSrl;
    private RecyclerView clazzListRv;
    private View searchingMaskView;

    /**
     * The adapter is built on this same list, so every clear or addAll here must be followed by
     * notifyDataSetChanged for the screen to match. Its size also drives the page number in
     * loadMore.
     */
    private List<GlobalCourseplanClass> clazzList;
    private ClazzAdapter clazzAdapter;

    /**
     * Trimmed query sent by both refresh and loadMore. afterTextChanged rewrites it on every edit,
     * so a load-more after editing but before pressing search sends the new text.
     */
    private String searchText;

    /**
     * The three extra keys must match the ones initData reads back.
     */
    public static void start(Context context, CourseplanBrief courseplanBrief, ScheduledCourseplan scheduledCourseplan, Organization organization){
        Intent intent = new Intent(context,ClazzSearchActivity.class);
        intent.putExtra("INTENT_SCHEDULECOURSEPLAN",DataUtils.Obj2JsonStr(scheduledCourseplan));
        intent.putExtra("INTENT_COURSEPLAN",DataUtils.Obj2JsonStr(courseplanBrief));
        intent.putExtra("INTENT_ORG",DataUtils.Obj2JsonStr(organization));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_clazz_search);
        // initData must run first, because initView hands clazzList to the adapter and initView's
        // listeners read the decoded objects.
        initData();
        initView();
    }

    private void initData(){
        Intent intent = getIntent();
        scheduledCourseplan = DataUtils.JsonStr2Obj(intent.getStringExtra("INTENT_SCHEDULECOURSEPLAN"), ScheduledCourseplan.class);
        courseplanBrief = DataUtils.JsonStr2Obj(intent.getStringExtra("INTENT_COURSEPLAN"), CourseplanBrief.class);
        organization = DataUtils.JsonStr2Obj(intent.getStringExtra("INTENT_ORG"),Organization.class);
        clazzList = new ArrayList<>();
    }

    private void initView(){
        this.editableSearchContainerLl = findViewById(R.id.editable_search_container_ll);
        this.editableSearchContainerRl = findViewById(R.id.editable_search_container_rl);
        this.searchEt = findViewById(R.id.search_et);
        this.deleteTextIv = findViewById(R.id.delete_text_iv);
        this.cancelSearchTv = findViewById(R.id.cancel_search_tv);
        this.clazzListSrl = findViewById(R.id.clazz_list_srl);
        this.clazzListRv = findViewById(R.id.clazz_list_rv);
        this.searchingMaskView = findViewById(R.id.searching_mask_view);

        SmartRefreshLayoutUtils.initSRLDefaultHeader(clazzListSrl,mActivity);

        clazzListRv.setLayoutManager(new LinearLayoutManager(mActivity));
        this.clazzAdapter = new ClazzAdapter(R.layout.te_item_custom_course_clazz, clazzList);
        clazzListRv.setAdapter(clazzAdapter);
        // position indexes clazzList directly, since that list is the adapter's data.
        clazzAdapter.setOnItemClickListener((adapter, view, position) -> {
            LessonSelectActivity.start(mActivity,courseplanBrief,clazzList.get(position),scheduledCourseplan);
        });

        clazzListRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The first item gets no top gap and every later item gets 16dp above it, so items
                // are separated without extra space at the top. Left and right get 16dp on every
                // item.
                int position = parent.getChildAdapterPosition(view);
                int horisontalSpace = ViewUtils.dp2px(mActivity,16);
                if(position ==0){
                    outRect.top = 0;
                }else{
                    outRect.top = horisontalSpace;
                }
                outRect.left = horisontalSpace;
                outRect.right = horisontalSpace;
            }
        });


        clazzListSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-down passes false, so the refresh header shows progress instead of the
                // loading dialog, and onSuccess or onFailure closes that header.
                refresh(false);
            }
        });

        cancelSearchTv.setOnClickListener((v) -> {
            finish();
        });

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the field holds text.
                if(s.length() ==0){
                    deleteTextIv.setVisibility(View.GONE);
                }else{
                    deleteTextIv.setVisibility(View.VISIBLE);
                }
                searchText = searchEt.getText().toString().trim();
            }
        });

        searchEt.setOnEditorActionListener((v, actionId, event) -> {
            // Only the search action sends a request. Clearing focus first lets the focus listener
            // hide the keyboard and the mask before results arrive.
            if(actionId ==EditorInfo.IME_ACTION_SEARCH ){
                searchText = searchEt.getText().toString().trim();
                searchEt.clearFocus();
                refresh(true);
                return true;
            }
            return false;
        });

        //焦点监听
        searchEt.setOnFocusChangeListener((v,hasFocus) -> {
            // The mask is visible exactly while the field has focus and is removed when focus
            // leaves.
            if(hasFocus){
                KeyboardUtils.showSoftInput(searchEt);
                searchingMaskView.setVisibility(View.VISIBLE);
            }else{
                KeyboardUtils.hideSoftInput(v);
                searchingMaskView.setVisibility(View.GONE);
            }
        });

        // Clearing text sends no request. The current list stays until the next search, and focus
        // returns so the keyboard reopens.
        deleteTextIv.setOnClickListener(view -> {
            searchEt.setText("");
            searchText ="";
            searchEt.requestFocus();
        });

        // Focusing here opens the keyboard through the focus listener. No request is made on
        // start, so the list is empty until the first search.
        searchEt.requestFocus();
    }
    /**
     * showLoading is true for searches and retries and false for pull-down. It decides which
     * indicator is opened here and which one the callbacks close.
     */
    private void refresh(boolean showLoading) {
        if (showLoading) {
            showLoading("", STYLE_TRANSPARENT);
        }
        hideHintView();
        // Always asks for page 1 with 15 per page, using the current searchText. The result
        // replaces the whole list.
        networkManager.getGlobalCourseplanClassList(organization.id, null,scheduledCourseplan.id, searchText,1, 15, new RequestListener<GlobalClassResponse>() {

            @Override
            public void onSuccess(GlobalClassResponse globalClassResponse) {
                if (showLoading) {
                    hideLoading();
                } else {
                    clazzListSrl.finishRefresh();
                }

                // Clearing before adding keeps a new search from mixing with the old results.
                clazzList.clear();
                clazzList.addAll(globalClassResponse.classes);
                clazzAdapter.notifyDataSetChanged();

                // For example, totalCount 40 with 15 loaded enables load-more, while totalCount 12
                // with 12 loaded disables it.
                if (clazzList.size() < globalClassResponse.totalCount) {
                    clazzListSrl.setEnableLoadMore(true);
                } else {
                    clazzListSrl.setEnableLoadMore(false);
                }

                // An empty result shows the no-classes hint. Tapping it runs refresh(true) again
                // with the same searchText.
                if (DataUtils.isListEmpty(clazzList)) {
                    showHintView(R.drawable.bg_noneclasses, Utils.getApp().getString(R.string.te_class_list_empty_hint), (v) -> refresh(true));
                }

            }

            @Override
            public void onFailure(BaseException baseException, Throwable throwable) {
                if (showLoading) {
                    hideLoading();
                } else {
                    clazzListSrl.finishRefresh(false);
                }
                networkManager.handleNetworkFailure(baseException, throwable);
                // The no-network hint appears only when nothing is listed, so a failed refresh
                // over existing results leaves those results in place.
                if (DataUtils.isListEmpty(clazzList)) {
                    showHintView(R.drawable.bg_nonenet, (v) -> refresh(true));
                }
            }
        });
    }
    private void loadMore() {
        // The next page number assumes every loaded page held 15 items. For example, 15 items give
        // page 2 and 30 items give page 3.
        int nextPage = clazzList.size() / 15 + 1;

        networkManager.getGlobalCourseplanClassList(organization.id, null, scheduledCourseplan.id, searchText,nextPage, 15, new RequestListener<GlobalClassResponse>() {

            @Override
            public void onSuccess(GlobalClassResponse globalClassResponse) {
                clazzListSrl.finishLoadMore();
                // Appends to the current list and never clears it, so earlier pages stay above the
                // new ones.
                clazzList.addAll(globalClassResponse.classes);
                clazzAdapter.notifyDataSetChanged();

                if (clazzList.size() < globalClassResponse.totalCount) {
                    clazzListSrl.setEnableLoadMore(true);
                } else {
                    clazzListSrl.setEnableLoadMore(false);
                }
            }

            @Override
            public void onFailure(BaseException baseException, Throwable throwable) {
                // Passing false marks the load-more as failed. The loaded items and the load-more
                // setting stay as they were, so pulling up again retries the same page.
                clazzListSrl.finishLoadMore(false);
                networkManager.handleNetworkFailure(baseException, throwable);
            }
        });
    }

    class ClazzAdapter extends BaseQuickAdapter<GlobalCourseplanClass, BaseViewHolder> {

        /**
         * One listener is shared by all rows. It finds its class from the view's tag instead of
         * capturing an item.
         */
        View.OnClickListener signUpDetailOnClickListener = (v) -> {
            GlobalCourseplanClass globalCourseplanClass = (GlobalCourseplanClass) v.getTag();
            EnrollDetailActivity.start(mActivity, globalCourseplanClass, scheduledCourseplan);
        };

        public ClazzAdapter(int layoutResId, List<GlobalCourseplanClass> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, GlobalCourseplanClass item) {
            helper.setText(R.id.item_clazz_name_tv, item.info);
            // Shows enrolled over capacity, for example "3/30".
            helper.setText(R.id.item_sign_up_student_count_tv, item.enrolledStudentCount + "/" + item.studentCount);

            TextView signUpDetailTv = helper.getView(R.id.item_sign_up_detail_tv);
            if (item.enrolledStudentCount == 0) {  //已报名人数为0不显示查看详情
                signUpDetailTv.setVisibility(View.GONE);
            } else {
                signUpDetailTv.setVisibility(View.VISIBLE);
                // The tag is set again on every bind because rows are recycled, so the shared
                // listener always reads the class currently shown in that row.
                signUpDetailTv.setTag(item);
                signUpDetailTv.setOnClickListener(signUpDetailOnClickListener);
            }

        }
    }
}
