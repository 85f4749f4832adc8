/*
 * Loads and lists one teacher's classes with their study figures for a date range, inside a
 * pull-to-refresh list. The organisation id, the teacher's list entry and the dates come through
 * the launch intent, the latter two as JSON. The dates field is shared by the header, refresh and
 * the item taps: choosing new dates replaces it and reloads, and a tapped class opens its own
 * statistics with whatever dates are current. refresh is the only loader and is called on start,
 * on pull, on a date change and from the empty-list hint.
 */
package com.zalbevia.teacher.activity.studystatistics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zalbevia.student.R;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.adapter.studystatistics.StatisticsClazzStudyAdapter;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.ClassStatListResponse;
import com.zalbevia.teacher.response.vo.ClassStat;
import com.zalbevia.teacher.response.vo.TeacherListStat;
import com.zalbevia.teacher.utils.StatusBarUtils;
import com.zalbevia.teacher.view.StudyStatHeaderView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Study statistics of one teacher of the organisation (opened by an organisation admin from the
 * teacher list): the teacher's classes with their homework figures for the chosen dates. A tap
 * opens that class's statistics; changing the dates reloads the list.
 */
public class StatisticsTeacherPreviewActivity extends BaseActivity {

    public static final String PARAMS_ORG_ID = "PARAMS_ORG_ID";
    public static final String PARAMS_TEACHER_STAT = "PARAMS_TEACHER_STAT";
    public static final String PARAMS_DATES = "PARAMS_DATES";

    private long orgId;
    private TeacherListStat teacherStat;
    private List<Date> dates;
    private final List<ClassStat> classStatList = new ArrayList<>();
    private StatisticsClazzStudyAdapter adapter;
    private SmartRefreshLayout classListSrl;

    public static void Start(Context context, long orgId, TeacherListStat teacherStat, List<Date> dates) {
        Intent intent = new Intent(context, StatisticsTeacherPreviewActivity.class);
        intent.putExtra(PARAMS_ORG_ID, orgId);
        intent.putExtra(PARAMS_TEACHER_STAT, DataUtils.Obj2JsonStr(teacherStat));
        intent.putExtra(PARAMS_DATES, DataUtils.Obj2JsonStr(dates));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_statistics_teacher_preview);
        StatusBarUtils.setWindowStatusBarColor(mActivity, R.color.te_blue_r);
        // A missing id reads as 0 and is sent as is.
        orgId = getIntent().getLongExtra(PARAMS_ORG_ID, 0);
        teacherStat = DataUtils.JsonStr2Obj(getIntent().getStringExtra(PARAMS_TEACHER_STAT), TeacherListStat.class);
        // A missing list becomes empty, which makes refresh stop without a request.
        dates = DataUtils.Str2ObjList(getIntent().getStringExtra(PARAMS_DATES), Date.class);
        if (dates == null) {
            dates = new ArrayList<>();
        }

        StudyStatHeaderView header = findViewById(R.id.header);
        header.setTitle(teacherStat != null ? teacherStat.teacherName : "");
        header.setDates(dates);
        header.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.te_blue_r));
        header.setBackOnClickListener(v -> finish());
        // The header gets the new dates back before the reload, and a date change shows the
        // blocking loader rather than the pull indicator.
        header.setOnTimeChooseListener(chooseDates -> {
            dates = chooseDates;
            header.setDates(dates);
            refresh(true);
        });

        classListSrl = findViewById(R.id.astp_class_list_srl);
        SmartRefreshLayoutUtils.initSRLDefaultHeader(classListSrl, mActivity);
        // Only pull-down is used, since the whole list comes in one reply.
        classListSrl.setEnableLoadMore(false);
        classListSrl.setOnRefreshListener(refreshLayout -> refresh(false));
        RecyclerView classListRv = findViewById(R.id.astp_class_list_rv);
        classListRv.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = new StatisticsClazzStudyAdapter(R.layout.te_item_statistics_clazz_study, classStatList);
        classListRv.setAdapter(adapter);
        // The lambda reads the dates field at tap time, so a class opened after a date change gets
        // the new range.
        adapter.setOnItemClickListener((a, view, position) ->
                StatisticsClazzPreviewActivity.Start(mActivity, classStatList.get(position), dates));
        refresh(true);
    }

    /**
     * showLoading picks the feedback: true uses the blocking loader, while false belongs to a pull
     * and ends the pull indicator with its success flag. Every path, including the early return,
     * ends whichever feedback was started.
     */
    private void refresh(boolean showLoading) {
        if (dates.size() < 1 || teacherStat == null) {
            classListSrl.finishRefresh();
            return;
        }
        // Clears the empty hint of an earlier load before asking again.
        hideHintView();
        if (showLoading) showLoading(null);
        // The range uses only the first and last dates, as epoch milliseconds; any dates in
        // between are ignored.
        long fromTime = dates.get(0).getTime();
        // a single day ends where it began
        long toTime = dates.get(dates.size() - 1).getTime();
        networkManager.getClassStatList(orgId, fromTime, toTime, teacherStat.teacherId, new RequestListener<ClassStatListResponse>() {
            @Override
            public void onSuccess(ClassStatListResponse response) {
                if (showLoading) hideLoading();
                else classListSrl.finishRefresh(true);
                // The reply replaces the list instead of adding to it. A null class list leaves
                // the list empty and shows the hint, whose tap retries with the loader.
                classStatList.clear();
                if (response.classList != null) classStatList.addAll(response.classList);
                adapter.notifyDataSetChanged();
                if (classStatList.isEmpty()) {
                    showHintView(R.drawable.bg_noneanydata, Utils.getApp().getString(R.string.te_list_empty), v -> refresh(true));
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                if (showLoading) hideLoading();
                else classListSrl.finishRefresh(false);
                networkManager.handleNetworkFailure(e, throwable);
            }
        });
    }
}
