/*
 * Shows a paged, pull-to-refresh list of a class's unfinished homework statistics over a date
 * range, and opens a homework's page when its row is tapped. Start packs the class id and the
 * dates (as JSON) into the Intent, and initData reads them back. refresh reloads page 1 and
 * replaces the shared classStatHwList, while loadMore appends the next page to that same list.
 * Both requests take their time range from StudyStatisticsUtil.getFromTimeAndToTime(dateList), so
 * the pages stay consistent. The load-more gesture is turned on only after a full page arrives.
 */
package com.zalbevia.teacher.activity.studystatistics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.adapter.studystatistics.StatisticsUnfinishedClazzHwAdapter;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.ClassHwInfoResponse;
import com.zalbevia.teacher.response.StatUnfinishedHwListResponse;
import com.zalbevia.teacher.response.vo.ClassHomework;
import com.zalbevia.teacher.response.vo.ClassStatUnFinishedHw;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.StudyStatisticsUtil;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StatisticsUnfinishedHomeworkActivity extends BaseActivity {
    public static final String PARAMS_CLASS_ID = "PARAMS_CLASS_ID";
    public static final String PARAMS_DATES = "PARAMS_DATES";

    /**
     * Rows asked for per request. A response of exactly this size is taken to mean more pages may
     * exist.
     */
    private static final int HW_PAGE_SIZE = 15;

    private long classId;
    /**
     * Decoded from the JSON extra and reused on every request to rebuild the from/to time range.
     */
    private List<Date> dateList;

    private RecyclerView unfinishedClazzHwListRv;
    private SmartRefreshLayout unfinishedClazzHwListSrl;
    /**
     * Shared by the adapter and both loaders, so it must be changed in place, never replaced, for
     * the adapter to see updates.
     */
    private List<ClassStatUnFinishedHw> classStatHwList;
    private StatisticsUnfinishedClazzHwAdapter adapter;

    public static void Start(Context context, long classId, List<Date> dates) {
        Intent intent = new Intent(context, StatisticsUnfinishedHomeworkActivity.class);
        intent.putExtra(PARAMS_CLASS_ID, classId);
        // The dates travel as a JSON string, because initData rebuilds them with
        // DataUtils.Str2ObjList.
        intent.putExtra(PARAMS_DATES, DataUtils.Obj2JsonStr(dates));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_statistics_unfinished_homework);

        // initData must run before initView because the adapter is built on classStatHwList, which
        // initData creates. refresh comes last because its callbacks use the adapter and the
        // refresh layout.
        initData();
        initView();
        refresh(true);
    }

    private void initData() {
        Intent intent = getIntent();
        // If the extra is absent, this falls back to class id 0.
        classId = intent.getLongExtra(PARAMS_CLASS_ID, 0);
        dateList = DataUtils.Str2ObjList(intent.getStringExtra(PARAMS_DATES), Date.class);

        classStatHwList = new ArrayList<>();
    }

    private void initView() {
        setTitle(Utils.getApp().getString(R.string.te_string_id767));
        addBackBtn();

        //初始化列表
        unfinishedClazzHwListRv = (RecyclerView) findViewById(R.id.content_list_rv);
        unfinishedClazzHwListSrl = (SmartRefreshLayout) findViewById(R.id.content_list_srl);
        SmartRefreshLayoutUtils.initSRLDefaultHeader(unfinishedClazzHwListSrl, mActivity);
        unfinishedClazzHwListSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-to-refresh passes false: the layout's own header shows progress, so the
                // full-screen loading overlay is skipped.
                refresh(false);
            }
        });
        unfinishedClazzHwListRv.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = new StatisticsUnfinishedClazzHwAdapter(R.layout.te_item_statistics_unfinished_clazz_hw, classStatHwList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ClassStatUnFinishedHw classStatHw = classStatHwList.get(position);
                //跳转到这个作业
                showLoading(null);
                // The row id is narrowed to int for this call. The full homework info is fetched
                // first, because gotoClassHwPage needs a ClassHomework object, not the statistics
                // row.
                networkManager.getClassHomeworkInfo((int) classStatHw.id, new RequestListener<ClassHwInfoResponse>() {
                    @Override
                    public void onSuccess(ClassHwInfoResponse response) {
                        hideLoading();
                        ClassHomework.gotoClassHwPage(mActivity, response.classHomework);
                    }

                    @Override
                    public void onFailure(BaseException e, Throwable error) {
                        hideLoading();
                        networkManager.handleNetworkFailure(e, error);
                    }
                });
            }
        });
        unfinishedClazzHwListRv.setAdapter(adapter);
    }

    /**
     * 刷新
     */
    public void refresh(final boolean isShowLoading) {
        if (isShowLoading) {
            showLoading("", STYLE_TRANSPARENT);
        }

        final Pair<Long, Long> pair = StudyStatisticsUtil.getFromTimeAndToTime(dateList);

        final long fromTime = pair.first;
        final long toTime = pair.second;
        networkManager.getClassUnfinishedHwList(classId, fromTime, toTime, 1, HW_PAGE_SIZE,
            new RequestListener<StatUnfinishedHwListResponse>() {
                @Override
                public void onSuccess(StatUnfinishedHwListResponse response) {
                    if (isShowLoading) {
                        hideLoading();
                    } else {
                        unfinishedClazzHwListSrl.finishRefresh();
                    }

                    // The list is cleared only on success, so a failed refresh keeps the rows
                    // already shown.
                    classStatHwList.clear();
                    if (DataUtils.isListEmpty(response.classStatHwList)) {
                        // An empty first page shows the empty-state hint. Tapping it runs
                        // hintListener, which reloads.
                        showHintView(R.drawable.img_metadata_g, hintListener);
                    } else {
                        classStatHwList.addAll(response.classStatHwList);
                    }
                    adapter.notifyDataSetChanged();

                    // Load-more is enabled only when a full page came back. For example, 15 rows
                    // enable it, while 9 rows or a null list disable it.
                    if (response.classStatHwList != null && response.classStatHwList.size() == HW_PAGE_SIZE) {
                        unfinishedClazzHwListSrl.setEnableLoadMore(true);
                    } else {
                        unfinishedClazzHwListSrl.setEnableLoadMore(false);
                    }
                }

                @Override
                public void onFailure(BaseException e, Throwable error) {
                    if (isShowLoading) {
                        hideLoading();
                    } else {
                        unfinishedClazzHwListSrl.finishRefresh(false);
                    }
                    networkManager.handleNetworkFailure(e, error);

                    // The no-network hint appears only when nothing is on screen. With rows
                    // present, only the failure handler reacts.
                    if (classStatHwList.size() == 0) {
                        showHintView(R.drawable.bg_nonenet, hintListener);
                    }
                }
            });
    }

    /**
     * Fetches the page after the rows already loaded. Load-more is enabled only after full pages,
     * so the size is a multiple of 15. With 30 rows, the page is 30 / 15 + 1 = 3.
     */
    public void loadMore() {
        final Pair<Long, Long> pair = StudyStatisticsUtil.getFromTimeAndToTime(dateList);

        final long fromTime = pair.first;
        final long toTime = pair.second;
        networkManager.getClassUnfinishedHwList(classId, fromTime, toTime, classStatHwList.size() / HW_PAGE_SIZE + 1, HW_PAGE_SIZE,
            new RequestListener<StatUnfinishedHwListResponse>() {
                @Override
                public void onSuccess(StatUnfinishedHwListResponse response) {
                    unfinishedClazzHwListSrl.finishLoadMore();

                    // An empty or null page appends nothing. The size check below then turns
                    // load-more off.
                    if (!DataUtils.isListEmpty(response.classStatHwList)) {
                        classStatHwList.addAll(response.classStatHwList);
                    }
                    adapter.notifyDataSetChanged();

                    if (response.classStatHwList != null && response.classStatHwList.size() == HW_PAGE_SIZE) {
                        unfinishedClazzHwListSrl.setEnableLoadMore(true);
                    } else {
                        unfinishedClazzHwListSrl.setEnableLoadMore(false);
                    }
                }

                @Override
                public void onFailure(BaseException e, Throwable error) {
                    networkManager.handleNetworkFailure(e, error);
                    // Passing false ends the load-more animation as failed. The list and paging
                    // state are left unchanged, so a later load-more asks for the same page again.
                    unfinishedClazzHwListSrl.finishLoadMore(false);
                }
            });
    }

    /**
     * Shared retry action for both hint views: it hides the hint and reloads page 1 with the
     * overlay.
     */
    private View.OnClickListener hintListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideHintView();
            refresh(true);
        }
    };
}
