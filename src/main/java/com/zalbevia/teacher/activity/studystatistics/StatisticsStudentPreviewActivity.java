/*
 * Shows one student's study statistics as three swipeable pages under a tabbed header: an overview
 * web page, an ability-map web page and a paged homework list. Start packs the student record and
 * date range into JSON intent extras. onCreate decodes them in initData, then initView builds the
 * pages from that state. viewList is shared by every method by fixed position: 0 and 1 are
 * VAPPWebView instances and 2 is the inflated homework page. Choosing a new date range in the
 * header stores it in dates, reloads both web pages and restarts the homework list from page one.
 */
package com.zalbevia.teacher.activity.studystatistics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.OrganizationStudent;
import com.zalbevia.teacher.VAPPSdk.VAPPWebView;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.adapter.studystatistics.StatisticsClassHomeworkAdapter;
import com.zalbevia.teacher.manager.TeacherManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.HwInfoResponse;
import com.zalbevia.teacher.response.StatisticsClassStudentHwListResponse;
import com.zalbevia.teacher.response.vo.StatisticsClassStudentHw;
import com.zalbevia.teacher.response.vo.StudentHomework;
import com.zalbevia.teacher.response.vo.StudentListStat;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.StatusBarUtils;
import com.zalbevia.teacher.utils.StudyStatisticsUtil;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.StudyStatHeaderView;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;
import com.zalbevia.teacher.view.time.OnDateSelectListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

/**
 * @Description: 学生学情统计详情
 */
public class StatisticsStudentPreviewActivity extends BaseActivity {
    /**
     * Intent extra keys: the student record and the date list travel as JSON strings, and the
     * class id travels as a long.
     */
    public static final String PARAMS_STUDENTSTAT_INFO = "PARAMS_STUDENTSTAT_INFO";
    public static final String PARAMS_DATES = "PARAMS_DATES";
    public static final String PARAMS_CLASSID = "PARAMS_CLASSID";

    /**
     * Rows asked for per homework request; also used to decide whether another page may exist and
     * to compute the next page number.
     */
    private static final int HW_PAGE_SIZE = 15;
    /**
     * Current date range. The date listener replaces it, and every request and URL builder reads
     * it at call time, so later load-more calls use the newest range.
     */
    private List<Date> dates;

    private long classId;

    private StudyStatHeaderView header;
    private ViewPager studentStatisticsVp;
    /**
     * Pages in pager order; refresh, loadMore and the lifecycle methods cast entries by index, so
     * the order of the adds in initView must not change.
     */
    private List<View> viewList;
    private StudentListStat studentListStat;

    /**
     * Serializes the student record and dates with DataUtils.Obj2JsonStr; initData reverses this
     * with the matching parse calls.
     */
    public static void Start(Context context, StudentListStat studentListStat, List<Date> dates, long classId) {
        Intent intent = new Intent(context, StatisticsStudentPreviewActivity.class);
        intent.putExtra(PARAMS_STUDENTSTAT_INFO, DataUtils.Obj2JsonStr(studentListStat));
        intent.putExtra(PARAMS_DATES, DataUtils.Obj2JsonStr(dates));
        intent.putExtra(PARAMS_CLASSID, classId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_statistics_student_preview);
        StatusBarUtils.setWindowStatusBarColor(mActivity, R.color.te_yellow_i);
        // initData must run before initView, because initView builds the web URLs and fires the
        // first list request from studentListStat, dates and classId.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        // Forwards the resume to both web pages at positions 0 and 1; the homework page at 2 is
        // not a web view and is left out.
        super.onResume();
        ((VAPPWebView) viewList.get(0)).onResume();
        ((VAPPWebView) viewList.get(1)).onResume();
    }

    @Override
    protected void onPause() {
        // Pauses both web pages, mirroring onResume.
        super.onPause();
        ((VAPPWebView) viewList.get(0)).onPause();
        ((VAPPWebView) viewList.get(1)).onPause();
    }

    @Override
    protected void onDestroy() {
        // Tears down both web pages so they are not left running after the activity ends.
        super.onDestroy();
        ((VAPPWebView) viewList.get(0)).onDestroy();
        ((VAPPWebView) viewList.get(1)).onDestroy();
    }

    private void initData() {
        Intent intent = getIntent();
        studentListStat = DataUtils.JsonStr2Obj(intent.getStringExtra(PARAMS_STUDENTSTAT_INFO), StudentListStat.class);
        dates = DataUtils.Str2ObjList(intent.getStringExtra(PARAMS_DATES), Date.class);
        // classId falls back to 0 when the extra is missing.
        classId = intent.getLongExtra(PARAMS_CLASSID, 0l);
    }

    private void initView() {
        header = findViewById(R.id.header);
        studentStatisticsVp = (ViewPager) findViewById(R.id.student_statistics_vp);

        header.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.te_yellow_i));
        // Three tab labels, one per page; the tab click index is passed straight to the pager as
        // its position.
        header.setTabText(Arrays.asList(Utils.getApp().getString(R.string.te_string_id756), Utils.getApp().getString(R.string.te_string_id757), Utils.getApp().getString(R.string.te_string_id758)));
        header.setOnTabClickListener(new StudyStatHeaderView.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                studentStatisticsVp.setCurrentItem(position, true);
            }
        });
        // Uses the nested OrganizationStudent's studentName when present. Otherwise it uses the
        // stuName field, and an empty string when that is null too.
        String stuNameStr = Optional.of(studentListStat).map(StudentListStat::getOrganizationStudent)
                .map(OrganizationStudent::getStudentName)
                .orElseGet(() -> Optional.of(studentListStat)
                        .map(stat -> stat.stuName)
                        .orElse(""));
        header.setTitle(stuNameStr);

        // 头部时间筛选
        header.setDates(dates);
        header.setOnTimeChooseListener(new OnDateSelectListener() {
            @Override
            public void onDateSelect(List<Date> dateList) {
                // dates is replaced before the reloads, because getStudentOverviewParams,
                // getabilityMapParams and refresh all read the field rather than the argument.
                dates = dateList;
                ((VAPPWebView) viewList.get(0)).startLoadUrl(StudyStatisticsUtil.getWebUrl(getStudentOverviewParams()), null);
                ((VAPPWebView) viewList.get(1)).startLoadUrl(StudyStatisticsUtil.getWebUrl(getabilityMapParams()), null);
                // false means this is not a pull gesture, so the list shows its loading overlay
                // instead of the refresh header.
                refresh(dates, false);
            }
        });
        // Pages are added in fixed order: overview at 0, ability map at 1, and the homework page
        // at 2, added inside initClassHomeworkView.
        viewList = new ArrayList<>();
        // 0
        VAPPWebView overviewWebView = new VAPPWebView(mActivity);
        overviewWebView.startLoadUrl(StudyStatisticsUtil.getWebUrl(getStudentOverviewParams()), null);
        viewList.add(overviewWebView);
        // 1
        VAPPWebView abilityMapWebView = new VAPPWebView(mActivity);
        abilityMapWebView.startLoadUrl(StudyStatisticsUtil.getWebUrl(getabilityMapParams()), null);
        viewList.add(abilityMapWebView);
        // 2
        initClassHomeworkView();

        // With three pages this is 2, so the pager keeps every page attached. Swiping then never
        // detaches the web views or the list.
        studentStatisticsVp.setOffscreenPageLimit(viewList.size() - 1);
        studentStatisticsVp.setAdapter(new StudentStatisticsPagerAdapter());
        // Keeps the header's highlighted tab in step when the user swipes instead of tapping a
        // tab.
        studentStatisticsVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                header.updateTabChoosePosition(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private void initClassHomeworkView() {
        // Inflated without a parent; refresh and loadMore later cast this root to RelativeLayout,
        // so the layout's root must stay a RelativeLayout.
        final View homeworkPage = LayoutInflater.from(mActivity).inflate(R.layout.te_item_statistics_list_view, null);
        RecyclerView contentListRV = homeworkPage.findViewById(R.id.content_list_rv);
        SmartRefreshLayout contentListSRL = homeworkPage.findViewById(R.id.content_list_srl);
        // 没有内容提示内容
        View hintview = homeworkPage.findViewById(R.id.hintview);

        SmartRefreshLayoutUtils.initSRLDefaultHeader(contentListSRL, mActivity);
        // rv
        contentListRV.setLayoutManager(new LinearLayoutManager(mActivity));
        contentListRV.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 5dp above every row except the first, so rows are spaced without a gap at
                // the top of the list.
                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.top = ViewUtils.dp2px(mActivity, 5);
                }
            }
        });
        // Both gestures read the dates field when they fire, so they always query the latest
        // header selection.
        contentListSRL.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore(dates);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refresh(dates, true);
            }
        });

        // Tapping the empty or error hint retries the first page with the loading overlay.
        hintview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh(dates, false);
            }
        });
        // adapter
        StatisticsClassHomeworkAdapter statisticsClassHomeworkAdapter = new StatisticsClassHomeworkAdapter(R.layout.te_item_statistics_class_homework, new ArrayList<>());
        contentListRV.setAdapter(statisticsClassHomeworkAdapter);
        statisticsClassHomeworkAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Rows with status 1 and rows of type 2 only show a message. Any other row fetches
                // its homework by studentHwId and opens it through
                // StudentHomework.gotoStudentHwPage.
                StatisticsClassStudentHw item = statisticsClassHomeworkAdapter.getData().get(position);
                if (item.status == 1) {
                    showText(Utils.getApp().getString(R.string.te_string_id414));
                } else if (item.type == 2) {
                    showText(Utils.getApp().getString(R.string.te_string_id367));
                } else {
                    // A transparent loading indicator covers the fetch; both callbacks hide it
                    // before doing anything else.
                    showLoading("", Integer.valueOf(BaseActivity.STYLE_TRANSPARENT));
                    networkManager.getStudentHwInfo(item.studentHwId, new RequestListener<HwInfoResponse>() {
                        @Override
                        public void onSuccess(HwInfoResponse data) {
                            hideLoading();
                            StudentHomework stuHw = data.studentHomework;
                            StudentHomework.gotoStudentHwPage(mActivity, stuHw);
                        }

                        @Override
                        public void onFailure(@Nullable BaseException error, Throwable e) {
                            hideLoading();
                            networkManager.handleNetworkFailure(error, e);
                        }
                    });
                }
            }
        });
        viewList.add(homeworkPage);

        // 加载第一页
        refresh(dates, false);
    }

    /**
     * Reloads page 1 and replaces the list contents. isRefresh is true when a pull gesture started
     * the call, so the refresh header is closed; when false, an overlay is shown on the page and
     * hidden afterwards.
     */
    public void refresh(List<Date> dates, boolean isRefresh) {
        // The list views are looked up again from the stored page on each call instead of being
        // kept in fields.
        RelativeLayout homeworkPage = (RelativeLayout) viewList.get(2);
        RecyclerView contentListRV = homeworkPage.findViewById(R.id.content_list_rv);
        SmartRefreshLayout contentListSRL = homeworkPage.findViewById(R.id.content_list_srl);
        StatisticsClassHomeworkAdapter statisticsClassHomeworkAdapter = (StatisticsClassHomeworkAdapter) contentListRV.getAdapter();

        View hintView = homeworkPage.findViewById(R.id.hintview);

        if (!isRefresh) {
            ViewUtils.showLoading(homeworkPage, "", ViewUtils.STYLE_TRANSPARENT);
        }
        // The hint is hidden before the request. It is shown again only for an empty result, or
        // for a failure while the list is empty.
        hintView.setVisibility(View.GONE);
        // Turns the selected dates into the first/second time bounds sent to the server.
        Pair<Long, Long> fromTimeAndToTime = StudyStatisticsUtil.getFromTimeAndToTime(dates);
        // network
        networkManager.getStatisticsClassStudentHwList(classId, studentListStat.stuId, fromTimeAndToTime.first, fromTimeAndToTime.second, 1, HW_PAGE_SIZE, new RequestListener<StatisticsClassStudentHwListResponse>() {
            @Override
            public void onSuccess(StatisticsClassStudentHwListResponse data) {
                if (isRefresh) {
                    contentListSRL.finishRefresh(true);
                } else {
                    ViewUtils.hideLoading(homeworkPage);
                }
                // Clearing before adding makes this a replace, so rows from the old date range
                // never mix with the new ones.
                statisticsClassHomeworkAdapter.getData().clear();
                if (DataUtils.isListEmpty(data.classStudentHwList)) {
                    hintView.setVisibility(View.VISIBLE);
                    ((ImageView) hintView.findViewById(R.id.hintview_image)).setImageResource(R.drawable.img_metadata_g);
                } else {
                    statisticsClassHomeworkAdapter.getData().addAll(data.classStudentHwList);
                }
                statisticsClassHomeworkAdapter.notifyDataSetChanged();
                // Load-more stays on only when a full page came back. For example, 15 rows enable
                // it, while 9 rows or a null list disable it.
                contentListSRL.setEnableLoadMore(!(data.classStudentHwList == null || data.classStudentHwList.size() != HW_PAGE_SIZE));
            }

            @Override
            public void onFailure(@Nullable BaseException error, Throwable e) {
                if (isRefresh) {
                    contentListSRL.finishRefresh(false);
                } else {
                    ViewUtils.hideLoading(homeworkPage);
                }
                // On failure any rows already shown are kept; the network-error image appears only
                // when there is nothing to show.
                if (DataUtils.isListEmpty(statisticsClassHomeworkAdapter.getData())) {
                    hintView.setVisibility(View.VISIBLE);
                    ((ImageView) hintView.findViewById(R.id.hintview_image)).setImageResource(R.drawable.bg_nonenet);
                }
                networkManager.handleNetworkFailure(error, e);
            }
        });
    }

    /**
     * Appends the next page to the homework list, using the same date range and class/student
     * filter as refresh.
     */
    public void loadMore(List<Date> dates) {
        RelativeLayout homeworkPage = (RelativeLayout) viewList.get(2);
        RecyclerView contentListRV = homeworkPage.findViewById(R.id.content_list_rv);
        SmartRefreshLayout contentListSRL = homeworkPage.findViewById(R.id.content_list_srl);
        StatisticsClassHomeworkAdapter statisticsClassHomeworkAdapter = (StatisticsClassHomeworkAdapter) contentListRV.getAdapter();

        Pair<Long, Long> fromTimeAndToTime = StudyStatisticsUtil.getFromTimeAndToTime(dates);
        // network
        networkManager.getStatisticsClassStudentHwList(classId, studentListStat.stuId, fromTimeAndToTime.first, fromTimeAndToTime.second, statisticsClassHomeworkAdapter.getData().size() / HW_PAGE_SIZE + 1, HW_PAGE_SIZE, new RequestListener<StatisticsClassStudentHwListResponse>() {
            @Override
            public void onSuccess(StatisticsClassStudentHwListResponse data) {
                contentListSRL.finishLoadMore(true);
                // A null list adds nothing but still turns load-more off through the check below.
                if (data.classStudentHwList != null) {
                    statisticsClassHomeworkAdapter.getData().addAll(data.classStudentHwList);
                }
                statisticsClassHomeworkAdapter.notifyDataSetChanged();
                contentListSRL.setEnableLoadMore(!(data.classStudentHwList == null || data.classStudentHwList.size() != HW_PAGE_SIZE));
            }

            @Override
            public void onFailure(@Nullable BaseException error, Throwable e) {
                // Closes the load-more footer as failed; rows already loaded stay unchanged.
                contentListSRL.finishLoadMore(false);
                networkManager.handleNetworkFailure(error, e);
            }
        });
    }

    /**
     * Query values for the overview web page, passed to StudyStatisticsUtil.getWebUrl; routerName
     * selects the page and the other keys carry the token and filters.
     */
    @NonNull
    public HashMap<String, Object> getStudentOverviewParams() {
        // Bounds are recomputed from the current dates on each call, so a reload after a date
        // change uses the new range.
        Pair<Long, Long> fromTimeAndToTime = StudyStatisticsUtil.getFromTimeAndToTime(dates);
        HashMap<String, Object> data = new HashMap<>();
        data.put("token", TeacherManager.GetInstance().getToken());
        data.put("studentId", studentListStat.stuId);
        data.put("classId", classId);
        data.put("fromTime", fromTimeAndToTime.first);
        data.put("toTime", fromTimeAndToTime.second);
        data.put("routerName", "studentoverview");
        return data;
    }

    /**
     * Same keys as getStudentOverviewParams; only routerName differs, selecting the ability-map
     * page.
     */
    @NonNull
    public HashMap<String, Object> getabilityMapParams() {
        Pair<Long, Long> fromTimeAndToTime = StudyStatisticsUtil.getFromTimeAndToTime(dates);
        HashMap<String, Object> data = new HashMap<>();
        data.put("token", TeacherManager.GetInstance().getToken());
        data.put("studentId", studentListStat.stuId);
        data.put("classId", classId);
        data.put("fromTime", fromTimeAndToTime.first);
        data.put("toTime", fromTimeAndToTime.second);
        data.put("routerName", "abilitymap");
        return data;
    }

    /**
     * Serves the views already built in viewList rather than creating pages. instantiateItem
     * attaches the stored view and destroyItem only detaches it, so the same views are reused when
     * a page comes back.
     */
    class StudentStatisticsPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // Each page's key object is its view itself, so a page matches only when the view and
            // the key are the same object.
            return view == o;
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = viewList.get(position);
            // The stored view is added as is; it must not still be attached to another parent when
            // the pager asks for it.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view from the pager but keeps it in viewList for reuse.
            container.removeView(viewList.get(position));
        }
    }
}
