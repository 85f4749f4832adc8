/*
 * Shows one class's study statistics on two swipeable pages: a web class overview in a
 * VAPPWebView, and a native student table that can be sorted and filtered. The class and date
 * range arrive as JSON extras, which initData parses before initView builds the pages. viewList
 * holds the web page at index 0 and the table page at index 1, and later methods reach both by
 * those indices. refresh fetches the student list for the chosen dates into originalData, then
 * sortStudentData rebuilds the table rows from it using the filter selection and the current sort
 * column.
 */
package com.zalbevia.teacher.activity.studystatistics;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.VAPPSdk.VAPPWebView;
import com.zalbevia.teacher.VAPPSdk.VAPPWebViewActivity;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.adapter.studystatistics.StatisticsStudentStudyAdapter;
import com.zalbevia.teacher.compose.ui.statisticsFilter.StatisticsFilterKt;
import com.zalbevia.teacher.compose.ui.statisticsFilter.StatisticsFilterStateHolder;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.TeacherManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.ClassStudentStatListResponse;
import com.zalbevia.teacher.response.vo.ClassStat;
import com.zalbevia.teacher.response.vo.StudentListStat;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.StatusBarUtils;
import com.zalbevia.teacher.utils.StudyStatisticsUtil;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.StudyStatHeaderView;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;
import com.zalbevia.teacher.view.time.OnDateSelectListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/***********************************************
 * 班级学情预览
 ***********************************************/
public class StatisticsClazzPreviewActivity extends BaseActivity {

    /**
     * Intent extra key for the class; its value is a JSON string written by Start and parsed back
     * in initData.
     */
    public static final String PARAMS_CLASSSTAT_INFO = "PARAMS_CLASSSTAT_INFO";

    /**
     * Intent extra key for the selected dates, also carried as a JSON string.
     */
    public static final String PARAMS_DATES = "PARAMS_DATES";

    private StudyStatHeaderView header;

    private ViewPager clazzStatisticsVp;

    private ClassStat classStat;

    private List<Date> dates;

    /**
     * Pager pages, built once in initView: index 0 is the VAPPWebView and index 1 is the inflated
     * student list layout, which sortStudentData and refresh cast to RelativeLayout.
     */
    private List<View> viewList;

    /**
     * Sort direction per column, keyed by the public StudentListStat field name that the
     * comparator reads by reflection; true means ascending and false means descending.
     */
    private HashMap<String, Boolean> sortAscMap;

    /**
     * Full, unfiltered student list from the last successful fetch; the filter and sort always
     * start from this copy, so changing the filter can bring rows back.
     */
    private List<StudentListStat> originalData = new ArrayList<>();

    /**
     * Field name of the column that sets the row order; it is reused whenever the filter changes
     * or new data arrives.
     */
    private String currentSortProp;

    private ComposeView composeFilter;
    private ImageView filterIv;

    /**
     * Null until initStudentStudyDataView runs; the event handler checks for null because an event
     * could arrive before then.
     */
    private StatisticsFilterStateHolder filterStateHolder;

    /**
     * 界面跳转调用
     *
     * @param context
     * @param classStat
     * @param dates
     */
    public static void Start(Context context, ClassStat classStat, List<Date> dates) {
        Intent intent = new Intent(context, StatisticsClazzPreviewActivity.class);
        // The class and the dates are turned into JSON here and rebuilt in initData with the
        // matching DataUtils helpers.
        intent.putExtra(PARAMS_CLASSSTAT_INFO, DataUtils.Obj2JsonStr(classStat));
        intent.putExtra(PARAMS_DATES, DataUtils.Obj2JsonStr(dates));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_statistics_clazz_preview);
        StatusBarUtils.setWindowStatusBarColor(mActivity, R.color.te_blue_r);
        // initData must run first, because initView reads classStat and dates while it builds the
        // header, the web URL and the first request.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        // Each lifecycle callback is passed on to the web page stored at index 0 of viewList.
        super.onResume();
        ((VAPPWebView) viewList.get(0)).onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        ((VAPPWebView) viewList.get(0)).onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((VAPPWebView) viewList.get(0)).onDestroy();
    }

    private void initData() {
        Intent intent = getIntent();
        classStat = DataUtils.JsonStr2Obj(intent.getStringExtra(PARAMS_CLASSSTAT_INFO), ClassStat.class);
        dates = DataUtils.Str2ObjList(intent.getStringExtra(PARAMS_DATES), Date.class);

        // hwFinishedRate starts at false, so the first load sorts that column in descending order;
        // the other columns start at true, and a first click flips them to descending too.
        sortAscMap = new HashMap<>();
        sortAscMap.put("hwFinishedRate", false);
        sortAscMap.put("avgScore", true);
        sortAscMap.put("studyLength", true);
    }

    private void initView() {

        header = findViewById(R.id.header);
        clazzStatisticsVp = findViewById(R.id.clazz_statistics_vp);

        header.setTitle(classStat.className);
        header.setDates(dates);
        header.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.te_blue_r));
        // The tab order must match the pager order: tab 0 is the web overview and tab 1 is the
        // student table.
        List<String> tabList = Arrays.asList(Utils.getApp().getString(R.string.te_string_id714),
                Utils.getApp().getString(R.string.te_string_id715));
        header.setTabText(tabList);

        header.setOnTabClickListener(new StudyStatHeaderView.OnTabClickListener() {
            @Override
            public void onTabClick(int index) {
                clazzStatisticsVp.setCurrentItem(index, true);
            }
        });

        header.setOnTimeChooseListener(new OnDateSelectListener() {
            @Override
            public void onDateSelect(List<Date> chooseDates) {
                // The field is replaced, so later taps, the pull-to-refresh and the more-data
                // screen all use the new range.
                dates = chooseDates;
                //更新url
                VAPPWebView vappWebView = (VAPPWebView) viewList.get(0);
                // getUrlParams reads the updated dates field, so the web page reloads with the new
                // fromTime and toTime.
                vappWebView.startLoadUrl(StudyStatisticsUtil.getWebUrl(getUrlParams()), null);

                refresh(dates, false);
            }
        });

        // The list is created here because initStudentStudyDataView appends page 1 to it, and the
        // pager adapter reads from it.
        viewList = new ArrayList<>();

        VAPPWebView vappWebView = new VAPPWebView(mActivity);
        vappWebView.startLoadUrl(StudyStatisticsUtil.getWebUrl(getUrlParams()), null);
        viewList.add(vappWebView);

        // Must run after viewList exists and before the adapter is set, so that index 1 is in
        // place.
        initStudentStudyDataView();

        clazzStatisticsVp.setAdapter(new ClazzStatisticsPagerAdapter());

        clazzStatisticsVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the header's tab highlight in step when the user swipes instead of tapping
                // a tab.
                header.updateTabChoosePosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // First fetch of the student table, showing the full loading overlay rather than the
        // pull-to-refresh header.
        refresh(dates, false);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventConsts.FilterUpdateEvent filterUpdateEvent) {
        // Runs only once the filter holder and the filter icon exist; it applies the selection
        // sent from elsewhere, re-filters and re-sorts the rows, and switches the filter icon.
        if (filterUpdateEvent.filterSelected != null && filterStateHolder != null && filterIv != null) {
            filterStateHolder.setSelectedIdx(filterUpdateEvent.filterSelected);
            sortStudentData(currentSortProp);
            filterIv.setImageResource(R.drawable.t_scavenger11_btn_screen_s);
        }
    }

    private void initStudentStudyDataView() {
        // The page and its table header are inflated without a parent; the pager later attaches
        // the page and the adapter attaches the header.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.te_item_statistics_list_view, null);

        View sdTableHeader = LayoutInflater.from(mActivity).inflate(R.layout.te_header_statistics_student_data, null);

        LinearLayout morDataLl = sdTableHeader.findViewById(R.id.more_data_ll);
        filterIv = sdTableHeader.findViewById(R.id.filter_iv);
        ImageView explainIv = sdTableHeader.findViewById(R.id.explain_iv);
        TextView titleTv = sdTableHeader.findViewById(R.id.header_title_tv);
        LinearLayout finishRateLl = sdTableHeader.findViewById(R.id.finish_rate_ll);
        ImageView finishRateIv = sdTableHeader.findViewById(R.id.finish_rate_iv);
        LinearLayout averageScoreLl = sdTableHeader.findViewById(R.id.average_score_ll);
        ImageView averageScoreIv = sdTableHeader.findViewById(R.id.average_score_iv);
        LinearLayout studyLengthLl = sdTableHeader.findViewById(R.id.study_length_ll);
        ImageView studyLengthIv = sdTableHeader.findViewById(R.id.study_length_iv);
        View hintView = sdTableHeader.findViewById(R.id.hintview);
        RecyclerView contentRv = view.findViewById(R.id.content_list_rv);
        SmartRefreshLayout contentSrl = view.findViewById(R.id.content_list_srl);
        LinearLayout dividerContainerLl = view.findViewById(R.id.divider_container_ll);

        //创建compose组件
        composeFilter = findViewById(R.id.compose_filter);
        // The filter popup is a Compose view found in the activity's own layout, not in the
        // inflated page, and its state holder is kept for reading the selected index.
        filterStateHolder = StatisticsFilterKt.setContent(composeFilter);
        // The item order sets the index meaning used in sortStudentData: 0 keeps every row, 1
        // keeps rows whose status is not -1, and 2 keeps rows whose status is -1.
        filterStateHolder.setItems(Arrays.asList("全部学生", "当前学生", "已删除学生"));
        filterStateHolder.setOnSelected(position->{
            // Choosing the item that is already selected skips the re-filter, but the icon below
            // is still switched.
            if(position != filterStateHolder.getSelectedIdx()){
                filterStateHolder.setSelectedIdx(position);
                sortStudentData(currentSortProp);
            }
            filterIv.setImageResource(R.drawable.t_scavenger11_btn_screen_s);
        });
        View.OnClickListener filterIvClick=v->{
            int[] location = new int[2];
            filterIv.getLocationInWindow(location);

            // The window position is in pixels and is turned into dp for the Compose popup, with
            // 10 dp added to y. Example: at density 3, a location of (300, 600) px gives x = 100
            // and y = 210.
            float x = location[0] / Resources.getSystem().getDisplayMetrics().density; // 转换 x 坐标为 dp 单位
            float y = location[1] / Resources.getSystem().getDisplayMetrics().density + 10; // 转换 y 坐标为 dp 单位
            filterStateHolder.setOffsetX(x); // 设置 x 坐标偏移量
            filterStateHolder.setOffsetY(y); // 设置 y 坐标偏移量
            filterStateHolder.setShowPopup(true); // 显示弹窗

        };
        // Tapping the title opens the same popup as tapping the filter icon.
        titleTv.setOnClickListener(filterIvClick);
        filterIv.setOnClickListener(filterIvClick);

        // 点击重试
        hintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh(dates, false);
            }
        });

        // 扯拽圆形进度头
        dividerContainerLl.setVisibility(View.VISIBLE);
        titleTv.setText(Utils.getApp().getString(R.string.te_string_id366));
        SmartRefreshLayoutUtils.initSRLDefaultHeader(contentSrl, mActivity);
        // Only pull-to-refresh is used; the whole list comes in one request, so there is no
        // paging.
        contentSrl.setEnableLoadMore(false);
        contentSrl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh(dates, true);
            }
        });
        contentSrl.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onHeaderPulling(RefreshHeader header, float percent, int offset, int bottomHeight, int extendHeight) {
                // Moves the divider container down by the header's pull offset so it follows the
                // content while the user drags; onHeaderReleasing does the same as it springs
                // back.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dividerContainerLl.getLayoutParams();
                layoutParams.topMargin = offset;
                dividerContainerLl.setLayoutParams(layoutParams);
            }

            @Override
            public void onHeaderReleasing(RefreshHeader header, float percent, int offset, int bottomHeight, int extendHeight) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dividerContainerLl.getLayoutParams();
                layoutParams.topMargin = offset;
                dividerContainerLl.setLayoutParams(layoutParams);
            }
        });

        morDataLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the wider statistics screen with the same class, date range and current
                // filter index, or null if the filter holder is not yet set.
                StatisticsLandActivity.Start(mActivity, classStat.className, dates, classStat.classId.intValue(), null, 3, filterStateHolder != null ? filterStateHolder.getSelectedIdx() : null);
            }
        });

        //说明
        explainIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the explanation page for the student list in a separate web activity.
                VAPPWebViewActivity.Start(mActivity, StudyStatisticsUtil.getWebUrl(StudyStatisticsUtil.getInstructParams("StudentListDesc")), null);
            }
        });

        finishRateLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: sortAscMap holds false for hwFinishedRate at start, so the first tap
                // stores true (ascending) and shows icon_pullup_c, and a second tap stores false
                // (descending) and shows icon_pullup_b.
                currentSortProp = "hwFinishedRate";
                Boolean fiag = sortAscMap.get(currentSortProp);
                sortAscMap.put(currentSortProp, !fiag);

                if (!fiag) {
                    finishRateIv.setImageResource(R.drawable.icon_pullup_c);
                } else {
                    finishRateIv.setImageResource(R.drawable.icon_pullup_b);
                }

                // The other two columns go back to the neutral icon and to true, so a later first
                // tap on either of them flips it to descending.
                averageScoreIv.setImageResource(R.drawable.icon_pullup_a);
                studyLengthIv.setImageResource(R.drawable.icon_pullup_a);

                sortAscMap.put("avgScore", true);
                sortAscMap.put("studyLength", true);

                sortStudentData(currentSortProp);
            }
        });
        averageScoreLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the finish-rate column, applied to avgScore.
                currentSortProp = "avgScore";
                Boolean fiag = sortAscMap.get(currentSortProp);
                sortAscMap.put(currentSortProp, !fiag);

                if (!fiag) {
                    averageScoreIv.setImageResource(R.drawable.icon_pullup_c);
                } else {
                    averageScoreIv.setImageResource(R.drawable.icon_pullup_b);
                }

                finishRateIv.setImageResource(R.drawable.icon_pullup_a);
                studyLengthIv.setImageResource(R.drawable.icon_pullup_a);

                sortAscMap.put("hwFinishedRate", true);
                sortAscMap.put("studyLength", true);

                sortStudentData(currentSortProp);
            }
        });
        studyLengthLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle again for studyLength; the other two columns are reset.
                currentSortProp = "studyLength";
                Boolean fiag = sortAscMap.get(currentSortProp);
                sortAscMap.put(currentSortProp, !fiag);

                if (!fiag) {
                    studyLengthIv.setImageResource(R.drawable.icon_pullup_c);
                } else {
                    studyLengthIv.setImageResource(R.drawable.icon_pullup_b);
                }

                finishRateIv.setImageResource(R.drawable.icon_pullup_a);
                averageScoreIv.setImageResource(R.drawable.icon_pullup_a);

                sortAscMap.put("avgScore", true);
                sortAscMap.put("hwFinishedRate", true);

                sortStudentData(currentSortProp);
            }
        });

        contentRv.setLayoutManager(new LinearLayoutManager(mActivity));

        // Starts empty; refresh fills it, and the table header is added as the adapter's header
        // view so it scrolls with the rows.
        StatisticsStudentStudyAdapter adapter = new StatisticsStudentStudyAdapter(R.layout.te_item_statistics_student_study, new ArrayList<StudentListStat>());

        adapter.addHeaderView(sdTableHeader);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                StudentListStat studentListStat = (StudentListStat) adapter.getItem(position);
                // A status of -1 marks the students that the filter's third item selects; tapping
                // one of them shows a message instead of opening the student detail.
                if (studentListStat.status == -1) {
                    showText(Utils.getApp().getString(R.string.te_string_id718));
                } else {
                    StatisticsStudentPreviewActivity.Start(
                            mActivity,
                            studentListStat,
                            dates,
                            classStat.classId.longValue()
                    );
                }
            }
        });
        contentRv.setAdapter(adapter);

        viewList.add(view);

        // Default sort column for the first load; it matches the descending default stored in
        // sortAscMap.
        currentSortProp = "hwFinishedRate";
    }

    public void sortStudentData(final String prop) {
        // Relies on page 1 being the list layout added in initStudentStudyDataView, with the
        // adapter already set.
        RelativeLayout relativeLayout = (RelativeLayout) viewList.get(1);
        RecyclerView recyclerView = relativeLayout.findViewById(R.id.content_list_rv);
        final StatisticsStudentStudyAdapter ss = (StatisticsStudentStudyAdapter) recyclerView.getAdapter();
        List<StudentListStat> newData = new ArrayList<>();
        for (StudentListStat stat : originalData) {
            // The filter reads the popup's selected index for each row; an index other than 0, 1
            // or 2 would leave the list empty.
            if (filterStateHolder.getSelectedIdx() == 0) {
                newData.add(stat);
            } else if (filterStateHolder.getSelectedIdx() == 1 && stat.status != -1) {
                newData.add(stat);
            } else if (filterStateHolder.getSelectedIdx() == 2 && stat.status == -1) {
                newData.add(stat);
            }
        }
        // The adapter's list is replaced in place, then sorted in place, so only one notify is
        // needed at the end.
        ss.getData().clear();
        ss.addData(newData);
        Collections.sort(ss.getData(), new Comparator<StudentListStat>() {
            @Override
            public int compare(StudentListStat o1, StudentListStat o2) {
                try {
                    // prop must name a public field of StudentListStat; each value is turned into
                    // text and parsed as a double, so integer and decimal fields compare the same
                    // way.
                    Field f = StudentListStat.class.getField(prop);
                    Object valueo1 = f.get(o1);
                    Object valueo2 = f.get(o2);

                    double diff;

                    // Ascending subtracts o2 from o1 and descending subtracts o1 from o2; no
                    // tie-breaker is used, so equal rows keep their relative order.
                    if (sortAscMap.get(prop)) {
                        diff = Double.valueOf(String.valueOf(valueo1)) - Double.valueOf(String.valueOf(valueo2));
                    } else {
                        diff = Double.valueOf(String.valueOf(valueo2)) - Double.valueOf(String.valueOf(valueo1));
                    }

                    // Only the sign of the difference is returned, so fractional differences such
                    // as 0.4 still count, which a cast to int would drop.
                    if (diff > 0) {
                        return 1;
                    } else if (diff < 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                } catch (Exception e) {
                    // On any failure, such as a value that does not parse, a message is shown and
                    // logged and the pair counts as equal, so the sort still finishes.
                    showText("viewItemList: " + e.getMessage());
                    Log.e("viewItemList", e.getMessage());
                    e.printStackTrace();
                }
                return 0;
            }
        });
        // Redraws the list once, after both the filter and the sort have been applied.
        ss.notifyDataSetChanged();
    }

    /**
     * 刷新班级学生数据
     *
     * @param dates
     */
    public void refresh(final List<Date> dates, final boolean isRefresh) {

        // isRefresh is true for pull-to-refresh, which ends the refresh header; otherwise the
        // overlay shown below is hidden when the request finishes.
        final RelativeLayout view = (RelativeLayout) viewList.get(1);

        final RecyclerView contentRv = view.findViewById(R.id.content_list_rv);

        final SmartRefreshLayout contentSrl = view.findViewById(R.id.content_list_srl);

        final StatisticsStudentStudyAdapter adapter = (StatisticsStudentStudyAdapter) contentRv.getAdapter();

        final View headerView = adapter.getHeaderLayout();

        final View hintView = headerView.findViewById(R.id.hintview);

        final LinearLayout studentTableHeaderLl = headerView.findViewById(R.id.student_table_header_ll);

        if (!isRefresh) {
            ViewUtils.showLoading(view, "", ViewUtils.STYLE_TRANSPARENT);
        }

        // The selected dates become a from/to timestamp pair; the same helper builds the web URL,
        // so both pages use the same range.
        Pair<Long, Long> fromTimeAndToTime = StudyStatisticsUtil.getFromTimeAndToTime(dates);
        long fromTime = fromTimeAndToTime.first;
        long toTime = fromTimeAndToTime.second;

        networkManager.getClassStudentStatList(classStat.classId, fromTime, toTime, new RequestListener<ClassStudentStatListResponse>() {
            @Override
            public void onSuccess(ClassStudentStatListResponse classStudentStatListResponse) {

                if (isRefresh) {
                    contentSrl.finishRefresh(true);
                } else {
                    ViewUtils.hideLoading(view);
                }

                // The old rows and the cached copy are cleared before the empty check, so an empty
                // response leaves the table empty.
                adapter.getData().clear();
                originalData.clear();
                adapter.notifyDataSetChanged();

                if (DataUtils.isListEmpty(classStudentStatListResponse.studentList)) {

                    // With no students, the header is stretched to full height so the empty-data
                    // hint fills the page, and the column header row is hidden.
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) headerView.getLayoutParams();
                    layoutParams.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                    headerView.setLayoutParams(layoutParams);

                    studentTableHeaderLl.setVisibility(View.GONE);
                    hintView.setVisibility(View.VISIBLE);
                    ImageView mIvHintContent = hintView.findViewById(R.id.hintview_image);
                    mIvHintContent.setImageResource(R.drawable.img_metadata_g);
                } else {

                    // The header shrinks back to its content height and shows the column row, in
                    // case an earlier empty or failed load stretched it.
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) headerView.getLayoutParams();
                    layoutParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
                    headerView.setLayoutParams(layoutParams);

                    studentTableHeaderLl.setVisibility(View.VISIBLE);
                    hintView.setVisibility(View.GONE);

                    // sortStudentData rebuilds the adapter rows from originalData, so the rows
                    // added just before are replaced by the filtered and sorted copy.
                    adapter.addData(classStudentStatListResponse.studentList);
                    originalData.addAll(classStudentStatListResponse.studentList);
                    sortStudentData(currentSortProp);
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable tr) {
                if (isRefresh) {
                    contentSrl.finishRefresh(false);
                } else {
                    ViewUtils.hideLoading(view);
                }

                // When rows from an earlier load are still there, they stay on screen; the
                // full-height no-network hint appears only when the table is empty.
                if (DataUtils.isListEmpty(adapter.getData())) {

                    studentTableHeaderLl.setVisibility(View.GONE);

                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) headerView.getLayoutParams();
                    layoutParams.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                    headerView.setLayoutParams(layoutParams);

                    hintView.setVisibility(View.VISIBLE);
                    ImageView mIvHintContent = hintView.findViewById(R.id.hintview_image);
                    mIvHintContent.setImageResource(R.drawable.bg_nonenet);
                }

                // Any further handling of the failure is passed to the shared network manager
                // after the page state is set.
                networkManager.handleNetworkFailure(exception, tr);
            }
        });
    }

    /**
     * 获取班级学情H5 Url Params
     *
     * @return
     */
    public HashMap<String, Object> getUrlParams() {
        // Reads the dates field, not a parameter, so it must be called after dates is updated for
        // the URL to carry the new range.
        Pair<Long, Long> fromTimeAndToTime = StudyStatisticsUtil.getFromTimeAndToTime(dates);
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", TeacherManager.GetInstance().getToken());
        params.put("classId", classStat.classId);
        params.put("fromTime", fromTimeAndToTime.first);
        params.put("toTime", fromTimeAndToTime.second);
        // routerName selects the class overview route in the web page that
        // StudyStatisticsUtil.getWebUrl builds from these parameters.
        params.put("routerName", "classoverview");
        return params;
    }

    /**
     * 班级学情Tab 页面显示适配器
     */
    class ClazzStatisticsPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Always two pages here, the web overview and the student table.
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are built once and reused: this attaches the stored view rather than creating
            // a new one, so the web page and the list keep their state while swiping.
            View view = viewList.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached from the pager; it stays in viewList so instantiateItem
            // can attach it again.
            container.removeView(viewList.get(position));
        }
    }

}
