/*
 * Shows the modules of one course-plan lesson in a list, with pull-to-refresh and paged load-more.
 * start() packs the lesson as a JSON string plus an organisation id into the intent. onCreate
 * unpacks them, builds the views, then loads page 1. refresh() replaces the adapter's list with
 * page 1, while loadMore() appends the next page. Both then enable or disable load-more by
 * comparing the loaded count with the server's totalCount. A CourseManageTimeSettingEvent reloads
 * the list. Tapping a preview-homework, review-homework or exam module opens TimeSettingActivity
 * for it.
 */
package com.zalbevia.teacher.activity.coursemanage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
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
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.CourseplanLessonModuleListResponse;
import com.zalbevia.teacher.response.vo.courseplan.CourseplanLesson;
import com.zalbevia.teacher.response.vo.courseplan.CourseplanLessonModuleBrief;
import com.zalbevia.teacher.response.vo.courseplan.ModuleTimeOffset;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.TERoundTextView;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LessonPlanActivity extends BaseActivity {


    /**
     * Page length for every module-list request; loadMore also uses it to work out which page
     * comes next from the number of items already loaded.
     */
    public static final int PAGE_SIZE = 15;

    public static final String INTENT_COURSEPLANLESSON = "intent_courseplanlesson";
    public static final String INTENT_ORG_ID = "intent_org_id";




    /**
     * The lesson travels as a JSON string made by DataUtils.Obj2JsonStr, and initData turns it
     * back with JsonStr2Obj, so both sides must use the same extra key and class.
     */
    public static void start(Context context, CourseplanLesson courseplanLesson, int orgId){
        Intent intent = new Intent(context, LessonPlanActivity.class);
        intent.putExtra(INTENT_COURSEPLANLESSON, DataUtils.Obj2JsonStr(courseplanLesson));
        intent.putExtra(INTENT_ORG_ID, orgId);
        context.startActivity(intent);
    }


    /**
     * Read with a default of 0 when the intent has no INTENT_ORG_ID extra; it is sent with every
     * list request and to TimeSettingActivity.
     */
    private int orgId;

    private CourseplanLesson courseplanLesson;

    private RecyclerView moduleListRv;

    private SmartRefreshLayout moduleListSrl;

    private ModuleAdapter moduleAdapter;




    /**
     * Runs on the main thread, because refresh touches views; it reloads page 1 behind the loading
     * dialog so changed module times are shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventConsts.CourseManageTimeSettingEvent courseManageTimeSettingEvent) {
        refresh(true);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_lesson_plan);
        // Order matters: refresh reads courseplanLesson.id set by initData, and its callbacks use
        // moduleAdapter and moduleListSrl created by initView.
        initData();
        initView();
        refresh(true);
    }




    private void initData(){
        Intent intent = getIntent();
        courseplanLesson = DataUtils.JsonStr2Obj(intent.getStringExtra(INTENT_COURSEPLANLESSON), CourseplanLesson.class);
        orgId = intent.getIntExtra(INTENT_ORG_ID, 0);
    }



    private void initView(){
        setTitle(Utils.getApp().getString(R.string.te_lesson_plan));
        addBackBtn();
        moduleListRv = findViewById(R.id.module_list_rv);
        moduleListSrl = findViewById(R.id.module_list_srl);
        SmartRefreshLayoutUtils.initSRLDefaultHeader(moduleListSrl, mActivity);
        // Pull-down calls refresh(false) so the SmartRefreshLayout header, not the loading dialog,
        // shows progress; the request callbacks then close that header with finishRefresh.
        moduleListSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                loadMore();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                refresh(false);
            }
        });

        moduleListRv.setLayoutManager(new LinearLayoutManager(mActivity));
        // Every row gets 16dp left, right and top, but only the last row gets 16dp bottom, so gaps
        // between rows stay 16dp instead of 32dp; with 3 items only position 2 gets the bottom
        // margin.
        moduleListRv.addItemDecoration(new RecyclerView.ItemDecoration(){
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int childAdapterPosition = parent.getChildAdapterPosition(view);
                int itemDecoration = ViewUtils.dp2px(mActivity, 16);
                outRect.left = itemDecoration;
                outRect.right = itemDecoration;
                outRect.top = itemDecoration;
                if(childAdapterPosition == parent.getAdapter().getItemCount() - 1){
                    outRect.bottom = itemDecoration;
                }else{
                    outRect.bottom = 0;
                }
            }
        });

        moduleAdapter = new ModuleAdapter(R.layout.te_item_lessonplan_module, new ArrayList<>());
        moduleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes straight into the adapter's data list, which refresh and
                // loadMore keep in the order the server returned.
                CourseplanLessonModuleBrief courseplanLessonModuleBrief = moduleAdapter.getData().get(position);
                //只有这些模块类型支持设置时间。
                if(courseplanLessonModuleBrief.moduleType == CourseplanLessonModuleBrief.MODULE_TYPE_PREVIEW_HOMEWORK
                || courseplanLessonModuleBrief.moduleType == CourseplanLessonModuleBrief.MODULE_TYPE_REVIEW_HOMEWORK
                || courseplanLessonModuleBrief.moduleType == CourseplanLessonModuleBrief.MODULE_TYPE_EXAM){
                    TimeSettingActivity.start(mActivity, orgId, courseplanLessonModuleBrief);
                }

            }
        });
        moduleListRv.setAdapter(moduleAdapter);
    }



    /**
     * isShowLoading chooses the feedback: true shows the loading dialog (first load, event, retry
     * tap), false means a pull-to-refresh whose header must be finished.
     */
    public void refresh(final boolean isShowLoading){

        if(isShowLoading){
            showLoading("");
        }

        // Clears any empty or no-network hint from an earlier attempt before the new request runs.
        hideHintView();

        // Always asks for page 1; later pages come only from loadMore.
        networkManager.getOrgCourseplanLessonModuleList(orgId, courseplanLesson.id, PAGE_SIZE, 1, new RequestListener<CourseplanLessonModuleListResponse>() {
            @Override
            public void onSuccess(CourseplanLessonModuleListResponse response) {
                if(isShowLoading){
                    hideLoading();
                }else{
                    moduleListSrl.finishRefresh();
                }
                // Clearing before adding makes a refresh replace the list rather than append to
                // it.
                moduleAdapter.getData().clear();
                moduleAdapter.addData(response.courseplanLessonModules);
                moduleAdapter.notifyDataSetChanged();
                // An empty first page shows the no-data hint, and tapping it retries with the
                // loading dialog.
                if(DataUtils.isListEmpty(moduleAdapter.getData())){
                    showHintView(R.drawable.bg_noneanydata, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refresh(true);
                        }
                    });
                }
                // Load-more stays on only while fewer items are loaded than totalCount, e.g.
                // totalCount 20: after 15 items it is enabled, and after the next page brings 20
                // it is turned off.
                if(moduleAdapter.getData().size() >= response.totalCount){
                    moduleListSrl.setEnableLoadMore(false);
                }
                else{
                    moduleListSrl.setEnableLoadMore(true);
                }
            }

            @Override
            public void onFailure(BaseException ex, Throwable job) {
                if(isShowLoading){
                    hideLoading();
                }else{
                    moduleListSrl.finishRefresh(false);
                }
                // On failure, items already shown are kept, and the no-network hint with its retry
                // tap appears only when the list is empty.
                networkManager.handleNetworkFailure(ex, job);
                if(DataUtils.isListEmpty(moduleAdapter.getData())){
                    showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refresh(true);
                        }
                    });
                }
            }
        });
    }



    public void loadMore(){
        // Next page is loaded count / PAGE_SIZE + 1 with integer division, e.g. 15 items give page
        // 2 and 30 give page 3.
        networkManager.getOrgCourseplanLessonModuleList(orgId, courseplanLesson.id, PAGE_SIZE, moduleAdapter.getData().size() / PAGE_SIZE + 1, new RequestListener<CourseplanLessonModuleListResponse>() {
            @Override
            public void onSuccess(CourseplanLessonModuleListResponse response) {
                moduleListSrl.finishLoadMore();
                // Appends to the current list, unlike refresh, which clears it first.
                moduleAdapter.addData(response.courseplanLessonModules);
                moduleAdapter.notifyDataSetChanged();
                if(moduleAdapter.getData().size() >= response.totalCount){
                    moduleListSrl.setEnableLoadMore(false);
                }
                else{
                    moduleListSrl.setEnableLoadMore(true);
                }
            }

            @Override
            public void onFailure(BaseException ex, Throwable job) {
                // Reports the failed load to the layout; the list is unchanged, so the next
                // load-more asks for the same page again.
                moduleListSrl.finishLoadMore(false);
                networkManager.handleNetworkFailure(ex, job);
            }
        });
    }




    /**
     * Binds each CourseplanLessonModuleBrief to a te_item_lessonplan_module row: title, publish
     * time, deadline and a coloured type tag.
     */
    class ModuleAdapter extends BaseQuickAdapter<CourseplanLessonModuleBrief, BaseViewHolder>{

        public ModuleAdapter(int layoutResId, List<CourseplanLessonModuleBrief> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, CourseplanLessonModuleBrief item) {
            holder.setText(R.id.item_module_title_tv, item.title);

            // Publish text is te_string_id341 followed by the hour offset, or the day offset plus
            // a clock time, or te_empty. A detail form is used only when timeConfigType matches
            // and the matching field is non-null; a null timeOffset or pubTimeOffset gives
            // te_empty.
            if(item.timeOffset == null || null == item.timeOffset.pubTimeOffset){
                holder.setText(R.id.item_module_publish_time_tv, Utils.getApp().getString(R.string.te_string_id341) + Utils.getApp().getString(R.string.te_empty));
            }
            else if(item.timeOffset.timeConfigType == ModuleTimeOffset.TIME_CONFIG_TYPE_HOUR_OFFSET && null != item.timeOffset.pubTimeOffset.hourOffset) {
                holder.setText(R.id.item_module_publish_time_tv,  Utils.getApp().getString(R.string.te_string_id341) + String.format(Utils.getApp().getString(R.string.te_courseplan_lesson_module_publish_offset_time_detail), item.timeOffset.pubTimeOffset.hourOffset) );
            }
            else if(item.timeOffset.timeConfigType == ModuleTimeOffset.TIME_CONFIG_TYPE_DAY_OFFSET_PLUS_TIME && null != item.timeOffset.pubTimeOffset.dayOffset) {
                // msTime is divided by 1000 before CommonUtils.getOffsetTimeStr, so it is passed
                // as seconds, e.g. 30600000 ms becomes 30600.
                holder.setText(R.id.item_module_publish_time_tv,
                        Utils.getApp().getString(R.string.te_string_id341) +
                                String.format(Utils.getApp().getString(R.string.te_courseplan_lesson_module_publish_time_detail), item.timeOffset.pubTimeOffset.dayOffset) + " " + CommonUtils.getOffsetTimeStr(item.timeOffset.pubTimeOffset.msTime / 1000L));
            }
            else{
                holder.setText(R.id.item_module_publish_time_tv, Utils.getApp().getString(R.string.te_string_id341) + Utils.getApp().getString(R.string.te_empty));
            }


            // Deadline text uses the same branch rules as the publish text, but with
            // te_string_id342 and deadlineTimeOffset.
            if(item.timeOffset == null || null == item.timeOffset.deadlineTimeOffset){
                holder.setText(R.id.item_lesson_deadline_time_tv,  Utils.getApp().getString(R.string.te_string_id342) +  Utils.getApp().getString(R.string.te_empty));
            }
            else if(item.timeOffset.timeConfigType == ModuleTimeOffset.TIME_CONFIG_TYPE_HOUR_OFFSET && null != item.timeOffset.deadlineTimeOffset.hourOffset) {
                holder.setText(R.id.item_lesson_deadline_time_tv, Utils.getApp().getString(R.string.te_string_id342)  + String.format(Utils.getApp().getString(R.string.te_courseplan_lesson_module_deadline_offset_time_detail), item.timeOffset.deadlineTimeOffset.hourOffset) );
            }
            else if(item.timeOffset.timeConfigType == ModuleTimeOffset.TIME_CONFIG_TYPE_DAY_OFFSET_PLUS_TIME && null != item.timeOffset.deadlineTimeOffset.dayOffset) {
                // The clock part again converts deadlineTimeOffset.msTime from milliseconds to
                // seconds before formatting.
                holder.setText(R.id.item_lesson_deadline_time_tv,
                        Utils.getApp().getString(R.string.te_string_id342)  +
                                String.format(Utils.getApp().getString(R.string.te_courseplan_lesson_module_deadline_time_detail), item.timeOffset.deadlineTimeOffset.dayOffset) + " " + CommonUtils.getOffsetTimeStr(item.timeOffset.deadlineTimeOffset.msTime / 1000L));
            }
            else{
                holder.setText(R.id.item_lesson_deadline_time_tv,  Utils.getApp().getString(R.string.te_string_id342) + Utils.getApp().getString(R.string.te_empty));
            }


            // Rows are recycled, so the tag is made visible on every bind; otherwise a row that
            // once showed an unknown type would keep the tag hidden.
            TERoundTextView typeRtv = holder.getView(R.id.item_module_type_rtv);
            typeRtv.setVisibility(View.VISIBLE);
            // Each known module type sets its own label, text colour and fill colour on the
            // rounded tag.
            if(item.moduleType == CourseplanLessonModuleBrief.MODULE_TYPE_PREVIEW_HOMEWORK){
                typeRtv.setText(Utils.getApp().getString(R.string.te_string_id607));
                typeRtv.setTextColor(Color.parseColor("#43A9F4"));
                typeRtv.setSolidColor(Color.parseColor("#ECF5FF"));
            }
            else if(item.moduleType == CourseplanLessonModuleBrief.MODULE_TYPE_REVIEW_HOMEWORK){
                typeRtv.setText(Utils.getApp().getString(R.string.te_string_id606));
                typeRtv.setTextColor(Color.parseColor("#C574EA"));
                typeRtv.setSolidColor(Color.parseColor("#F9ECFF"));
            }
            else if(item.moduleType == CourseplanLessonModuleBrief.MODULE_TYPE_QUESTIONGROUP){
                typeRtv.setText(Utils.getApp().getString(R.string.te_courseplan_module_questiongroup));
                typeRtv.setTextColor(Color.parseColor("#74B75E"));
                typeRtv.setSolidColor(Color.parseColor("#F5FFEC"));
            }
            else if(item.moduleType == CourseplanLessonModuleBrief.MODULE_TYPE_COURSE_WARE){
                typeRtv.setText(Utils.getApp().getString(R.string.te_courseplan_module_course_ware));
                typeRtv.setTextColor(Color.parseColor("#FF6F4D"));
                typeRtv.setSolidColor(Color.parseColor("#FFEEEC"));
            }
            else if(item.moduleType == CourseplanLessonModuleBrief.MODULE_TYPE_UPLOADED_RESOURCES){
                typeRtv.setText(Utils.getApp().getString(R.string.te_courseplan_module_uploaded_resources));
                typeRtv.setTextColor(Color.parseColor("#FF9339"));
                typeRtv.setSolidColor(Color.parseColor("#FFF4EC"));
            }
            else if(item.moduleType == CourseplanLessonModuleBrief.MODULE_TYPE_EXAM){
                typeRtv.setText(Utils.getApp().getString(R.string.te_courseplan_module_unit_test));
                typeRtv.setTextColor(Color.parseColor("#607BEE"));
                typeRtv.setSolidColor(Color.parseColor("#EBEFFF"));
            }
            else{
                // Any other moduleType hides the tag entirely instead of showing an unlabelled
                // badge.
                typeRtv.setVisibility(View.GONE);
            }

        }
    }
}
