/*
 * Shows the current student's weekly study reports as a list and opens a tapped report as a web
 * page. initData creates the list and the week-number map, and initView hands that same list to
 * the adapter, so initData has to run first. refresh fetches the reports over the network, refills
 * the shared list in place and tells the adapter to redraw. The adapter draws the first entry as a
 * separate highlighted card. It groups the remaining entries under year and month headers, with
 * margins and rounded corners chosen by comparing each entry with its neighbours.
 */
package com.zalbevia.student.activity.studystatistics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.StudentWeeklyReportListResponse;
import com.zalbevia.student.response.vo.WeeklyReportTime;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Screen for the weekly report list; it is opened through Start and, from the report page, through
 * its right-hand button.
 */
public class ReportListActivity extends BaseActivity {

    private RecyclerView reportListRv;
    private SmartRefreshLayout reportListSrl;

    /**
     * The adapter holds this same list instance, so it is only ever cleared and refilled and never
     * reassigned; otherwise the adapter would keep drawing a stale list.
     */
    private List<WeeklyReportTime> weeklyReportTimeList;
    /**
     * Keys 1 to 5 match WeeklyReportTime.weekCountOfMonth and give the resource text used in
     * report titles; any other count finds no entry, so get returns null.
     */
    private HashMap<Long, String> numberMap; // 数字映射表
    private ReportListAdapter reportListAdapter;

    /**
     * Starts the screen with no extras, because everything it shows is fetched in refresh.
     */
    public static void Start(Context ctx) {
        Intent intent = new Intent(ctx, ReportListActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_list);

        // initData must come before initView, because the adapter is built around the list that
        // initData creates.
        initData();
        initView();

        // Passing false makes the first load use the full-screen loading view instead of the
        // pull-down header.
        refresh(false);
    }

    private void initData() {
        weeklyReportTimeList = new ArrayList<>();
        numberMap = new HashMap<>();
        numberMap.put(1L,Utils.getApp().getString(R.string.st_string_id592));
        numberMap.put(2L,Utils.getApp().getString(R.string.st_string_id593));
        numberMap.put(3L,Utils.getApp().getString(R.string.st_string_id594));
        numberMap.put(4L,Utils.getApp().getString(R.string.st_string_id595));
        numberMap.put(5L,Utils.getApp().getString(R.string.st_string_id596));
    }

    private void initView() {
        // Uses the inherited title when it is non-empty and falls back to a resource string
        // otherwise.
        setTitle(StringUtils.isEmpty(title)? Utils.getApp().getString(R.string.st_string_id597) : title);
        addBackBtn();

        reportListRv = (RecyclerView) findViewById(R.id.report_list_rv);
        reportListSrl = (SmartRefreshLayout) findViewById(R.id.report_list_srl);
        // 设置下拉刷新组件
        SmartRefreshLayoutUtils.initSRLDefaultHeader(reportListSrl, mActivity, R.color.white);
        // The whole report list comes back in one request, so only pull-to-refresh is enabled and
        // there is no paging.
        reportListSrl.setEnableLoadMore(false);
        reportListSrl.setOnRefreshListener(new OnRefreshListener() {  // 下拉刷新
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refresh(true);
            }
        });
        // 周报列表
        reportListRv.setLayoutManager(new LinearLayoutManager(mActivity));
        reportListAdapter = new ReportListAdapter(R.layout.item_study_report, weeklyReportTimeList);
        reportListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // When ViewUtils.isFastClick(1000) returns true, the tap is ignored.
                if (ViewUtils.isFastClick(1000)) {
                    return;
                }
                WeeklyReportTime clickedReportTime = weeklyReportTimeList.get(position);
                long fromTime = clickedReportTime.fromTime;
                long toTime = clickedReportTime.toTime;
                // The URL is built from the configured base URL with every "/api/" removed,
                // followed by the web report path. The query carries the week's fromTime and
                // toTime, with pageType fixed at 1. The query already starts with "?", so
                // StudyReportActivity can append more parameters with "&".
                String url = GlobalSettingManager.GetBaseUrl(Utils.getApp()).replace("/api/", "") +
                        "/web/teacher_stats_v2/index.vhtml?fromTime=" + fromTime + "&pageType=" + 1 + "&toTime=" + toTime + "&routerName=studystatreport";
                StudyReportActivity.Start(mActivity, url, StudyReportActivity.FROM_REPORT_LIST);
            }
        });
        reportListRv.setAdapter(reportListAdapter);

    }

    /**
     * Converts both millisecond instants with a Calendar in the default time zone and compares
     * only their YEAR fields.
     */
    private boolean isSameYear(long oneTime, long anotherTime) {
        Calendar firstCalendar = Calendar.getInstance();
        firstCalendar.setTimeInMillis(oneTime);
        Calendar secondCalendar = Calendar.getInstance();
        secondCalendar.setTimeInMillis(anotherTime);
        return firstCalendar.get(Calendar.YEAR) == secondCalendar.get(Calendar.YEAR);
    }

    /**
     * Converts both instants the same way and compares only their MONTH fields.
     */
    private boolean isSameMonth(long oneTime, long anotherTime) {
        Calendar firstCalendar = Calendar.getInstance();
        firstCalendar.setTimeInMillis(oneTime);
        Calendar secondCalendar = Calendar.getInstance();
        secondCalendar.setTimeInMillis(anotherTime);
        return firstCalendar.get(Calendar.MONTH) == secondCalendar.get(Calendar.MONTH);
    }

    /**
     * isRefresh is true when the pull-down gesture triggered the call, and false for the first
     * load and for retries from the hint view. It decides which progress indicator is shown and
     * later dismissed.
     */
    private void refresh(final boolean isRefresh) {
        if (!isRefresh) showLoading("", STYLE_TRANSPARENT);
        // The student id is read each time the request is made, so a retry uses whatever student
        // info is current.
        networkManager.getWeeklyReportList(studentManager.getStudentInfoResponse().student.id,  new RequestListener<StudentWeeklyReportListResponse>(){
            @Override
            public void onSuccess(StudentWeeklyReportListResponse data) {
                // Closes whichever indicator this call opened: the loading view for false, the
                // refresh header for true.
                if (!isRefresh) hideLoading();
                else reportListSrl.finishRefresh();
                // The list is cleared before the emptiness check, so an empty response also
                // removes entries shown earlier and leaves only the hint view.
                weeklyReportTimeList.clear();
                if (DataUtils.isListEmpty(data.reportList)) {
                    // The hint's click listener hides the hint and retries as a first load,
                    // bringing the full-screen loading view back.
                    showHintView(R.drawable.img_metadata_g, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideHintView();
                            refresh(false);
                        }
                    });
                }else {
                    weeklyReportTimeList.addAll(data.reportList);
                }
                // A full redraw is needed because every row's headers, margins and corners depend
                // on its neighbours.
                reportListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseException exception, Throwable raw) {
                if (!isRefresh) hideLoading();
                else reportListSrl.finishRefresh();
                networkManager.handleNetworkFailure(exception, raw);
                // On failure the previously loaded entries are kept; the no-network hint appears
                // only when nothing is on screen.
                if (DataUtils.isListEmpty(weeklyReportTimeList)) {
                    showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideHintView();
                            refresh(false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Renders WeeklyReportTime rows from the list held by the activity. Each row layout contains
     * both the highlighted card and the history card, and convert makes one of them visible.
     */
    class ReportListAdapter extends BaseQuickAdapter<WeeklyReportTime, BaseViewHolder> {

        public ReportListAdapter(int layoutResId, List<WeeklyReportTime> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, WeeklyReportTime item) {
            // The position is read from the holder so that neighbours can be looked up in
            // getData() for header, margin and corner decisions.
            int position = helper.getAdapterPosition(); //当前位置
            LinearLayout yearLl = (LinearLayout) helper.getView(R.id.item_year_ll); // 年份
            RelativeLayout weeklyReportRl = (RelativeLayout) helper.getView(R.id.item_week_report_rl);
            RelativeLayout newWeeklyReportRl = (RelativeLayout) helper.getView(R.id.item_new_week_report_rl);
            TextView monthTv = (TextView) helper.getView(R.id.item_month_tv);
            RoundedImageView backgroundRiv = (RoundedImageView) helper.getView(R.id.item_background_riv);
            TextView yearTv = (TextView) helper.getView(R.id.item_year_tv);
            TextView reportTitleTv = (TextView) helper.getView(R.id.item_report_title_tv);
            TextView newReportTitleTv = (TextView) helper.getView(R.id.item_new_report_title_tv);
            TextView timePeriodTv = (TextView) helper.getView(R.id.item_time_period_tv);
            View bottomDividerView = helper.getView(R.id.item_bottom_divider_view);

            List<WeeklyReportTime> data = getData();
            // Position 0 always shows the year header, the month header and the highlighted card,
            // and its title uses only the week number.
            if (position == 0) { // 第一位，必是整个列表中的最新一个周报
                yearLl.setVisibility(View.VISIBLE);
                monthTv.setVisibility(View.VISIBLE);
                newWeeklyReportRl.setVisibility(View.VISIBLE);
                weeklyReportRl.setVisibility(View.GONE);
                yearTv.setText("—— " + CommonUtils.GetCommonDateAndTimeString(item.fromTime, Utils.getApp().getString(R.string.st_string_id598)) + " ——");
                // The month is passed minus one, so a month value of 3 is looked up as index 2.
                monthTv.setText(CommonUtils.GetArabicMonthStr((int)item.month - 1));
                timePeriodTv.setText(CommonUtils.GetCommonDateAndTimeString(item.fromTime, Utils.getApp().getString(R.string.st_string_id2384)) + " ~ " +
                             CommonUtils.GetCommonDateAndTimeString(item.toTime, Utils.getApp().getString(R.string.st_string_id2384)));
                newReportTitleTv.setText(String.format(Utils.getApp().getString(R.string.st_string_id601), numberMap.get(item.weekCountOfMonth)));
                // 从新周报进入历史周报，为新周报的朋友赋上bottomMargin
                if ((position + 1) <= data.size() - 1) {
                    // The highlighted card's bottom margin is 0 when the next entry is in the same
                    // year. It is 19dp when the next entry is in a different year, because that
                    // entry then shows its own year header. It is 26dp when the card is the only
                    // entry.
                    WeeklyReportTime nextReportTime = data.get(position + 1); //得到的是current+1位对象
                    if (isSameYear(item.fromTime, nextReportTime.fromTime)) {
                        ((LinearLayout.LayoutParams)newWeeklyReportRl.getLayoutParams()).bottomMargin = ViewUtils.dp2px(mContext, 0);
                    }else{
                        ((LinearLayout.LayoutParams)newWeeklyReportRl.getLayoutParams()).bottomMargin = ViewUtils.dp2px(mContext, 19);
                    }
                }else {
                    ((LinearLayout.LayoutParams)newWeeklyReportRl.getLayoutParams()).bottomMargin = ViewUtils.dp2px(mContext, 26);
                }
            }else { // 除整个列表的第一位以外
                // From position 1 on, only the history card is shown, and its title combines the
                // month with the week number.
                newWeeklyReportRl.setVisibility(View.GONE);
                weeklyReportRl.setVisibility(View.VISIBLE);
                reportTitleTv.setText(String.format(Utils.getApp().getString(R.string.st_string_id602), CommonUtils.GetArabicMonthStr((int)item.month - 1), numberMap.get(item.weekCountOfMonth)));
                WeeklyReportTime lastReportTime = data.get(position - 1); // 上一项的weeklyReportTime对象
                // The year header appears only when the year differs from the previous entry, so
                // one header starts each year group.
                if (isSameYear(item.fromTime, lastReportTime.fromTime)) { // 与上一项同年
                    yearLl.setVisibility(View.GONE);
                }else{
                    yearLl.setVisibility(View.VISIBLE);
                    yearTv.setText("—— " + CommonUtils.GetCommonDateAndTimeString(item.fromTime, Utils.getApp().getString(R.string.st_string_id598)) + " ——");
                }
                // The month header is likewise shown only when the month changes from the previous
                // entry. The top margin is 10dp at position 1 (after the highlighted card), 1dp
                // between entries in the same month, and 12dp below a new month header.
                if (isSameMonth(item.fromTime, lastReportTime.fromTime)) { // 与上一项同月
                    monthTv.setVisibility(View.GONE);
                    if (position == 1) { // 列表第二项(第一个历史周报)
                        ((LinearLayout.LayoutParams)weeklyReportRl.getLayoutParams()).topMargin = ViewUtils.dp2px(mContext, 10);
                    }else{ // 列表中间条目与上一项同月的
                        ((LinearLayout.LayoutParams)weeklyReportRl.getLayoutParams()).topMargin = ViewUtils.dp2px(mContext, 1);
                    }
                }else{ // 列表中间条目与上一项不在同月份
                    monthTv.setText(CommonUtils.GetArabicMonthStr((int)item.month - 1));
                    monthTv.setVisibility(View.VISIBLE);
                    ((LinearLayout.LayoutParams)weeklyReportRl.getLayoutParams()).topMargin = ViewUtils.dp2px(mContext, 12);
                }

                // 根据前后项是否同月设置背景圆角
                if (position == 1) { // 列表第二项(第一个历史周报)
                    // Corner radii are given as top-left, top-right, bottom-left, bottom-right, so
                    // a run of same-month cards looks like one rounded block. Position 1 always
                    // starts a run because position 0 is the separate card. It gets only its top
                    // corners rounded when the next entry shares its month, and all four
                    // otherwise.
                    if ((position + 1) <= data.size() - 1) {
                        WeeklyReportTime nextReportTime = data.get(position + 1); // 下一项的weeklyReportTime对象
                        if (isSameMonth(item.fromTime, nextReportTime.fromTime)) { // 与下一项同月
                            backgroundRiv.setCornerRadius(ViewUtils.dp2px(mActivity, 16), ViewUtils.dp2px(mActivity, 16),ViewUtils.dp2px(mActivity, 0), ViewUtils.dp2px(mActivity, 0));
                        }else{ // 与下一项不同月
                            backgroundRiv.setCornerRadius(ViewUtils.dp2px(mActivity, 16), ViewUtils.dp2px(mActivity, 16),ViewUtils.dp2px(mActivity, 16), ViewUtils.dp2px(mActivity, 16));
                        }
                    }else { // 总长度只有2
                        backgroundRiv.setCornerRadius(ViewUtils.dp2px(mActivity, 16), ViewUtils.dp2px(mActivity, 16),ViewUtils.dp2px(mActivity, 16), ViewUtils.dp2px(mActivity, 16));
                    }
                }else{
                    // Between other entries, the corners depend on both neighbours. A card in the
                    // same month as the previous and next entries is square. A card ending its
                    // month run rounds its bottom corners, and a card starting a run rounds its
                    // top corners.
                    if ((position + 1) <= data.size() - 1) {
                        WeeklyReportTime nextReportTime = data.get(position + 1); // 下一项的WeeklyReportTime对象
                        if (isSameMonth(item.fromTime, lastReportTime.fromTime)) { // 与上一项同月
                            if (isSameMonth(item.fromTime, nextReportTime.fromTime)) { // 与下一项也同月
                                backgroundRiv.setCornerRadius(0, 0, ViewUtils.dp2px(mActivity, 0),ViewUtils.dp2px(mActivity, 0));
                            }else{ // 与下一项不同月
                                backgroundRiv.setCornerRadius(0, 0, ViewUtils.dp2px(mActivity, 16),ViewUtils.dp2px(mActivity, 16));
                            }
                        }else{ // 与上一项不同月
                            if (isSameMonth(item.fromTime, nextReportTime.fromTime)) { // 与下一项同月
                                backgroundRiv.setCornerRadius(ViewUtils.dp2px(mActivity, 16), ViewUtils.dp2px(mActivity, 16), 0,0);
                            }else{// 与下一项不同月
                                backgroundRiv.setCornerRadius(0,0, 0,0);
                            }
                        }
                    }else {
                        // The last entry rounds only its bottom corners when it closes a month
                        // run; otherwise it stands alone and all four corners are rounded.
                        if (isSameMonth(item.fromTime, lastReportTime.fromTime)) { // 与上一项同月
                            backgroundRiv.setCornerRadius(0, 0, ViewUtils.dp2px(mActivity, 16), ViewUtils.dp2px(mActivity, 16));
                        }else{ // 与上一项不同月
                            backgroundRiv.setCornerRadius(ViewUtils.dp2px(mActivity, 16), ViewUtils.dp2px(mActivity, 16),ViewUtils.dp2px(mActivity, 16), ViewUtils.dp2px(mActivity, 16));
                        }
                    }
                }
            }

            // 处理最后一个item的bottomMargin
            if (position + 1 <= data.size() - 1) { // 判断是否到了最后一个item
                // Runs for every position, including 0. The divider and a 19dp bottom margin
                // appear only where the next entry starts a new year. The last entry gets 26dp of
                // bottom space and no divider.
                WeeklyReportTime nextReportTime = data.get(position + 1); //得到的是current+1位对象
                if (isSameYear(item.fromTime, nextReportTime.fromTime)) {
                    ((LinearLayout.LayoutParams)weeklyReportRl.getLayoutParams()).bottomMargin = ViewUtils.dp2px(mContext, 0);
                    bottomDividerView.setVisibility(View.GONE);
                }else{
                    ((LinearLayout.LayoutParams)weeklyReportRl.getLayoutParams()).bottomMargin = ViewUtils.dp2px(mContext, 19);
                    bottomDividerView.setVisibility(View.VISIBLE);
                }
            }else {// 到了最后一个item
                ((LinearLayout.LayoutParams)weeklyReportRl.getLayoutParams()).bottomMargin = ViewUtils.dp2px(mContext, 26);
                bottomDividerView.setVisibility(View.GONE);
            }
        }
    }

}
