/*
 * Shows a study-statistics list for the teacher's current organization. When curOrg is null or its
 * organizationTeacher.role is 1, it lists class stats; for any other role it lists teacher stats.
 * loadData picks the organization once, preferring the one saved in preferences. refreshByCurOrg
 * then sets the header and calls refresh, which asks networkManager for stats over the chosen
 * dates and turns the response into ViewItem rows bound to one BaseQuickAdapter. For class stats,
 * the unfiltered response is kept in originalClassStatList. The three-way filter popup, or a
 * FilterUpdateEvent, rebuilds the rows from that list through sortClazzStats without a new
 * request.
 */
package com.zalbevia.teacher.fragment.tab;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.VAPPSdk.VAPPWebViewActivity;
import com.zalbevia.teacher.activity.studystatistics.StatisticsClazzPreviewActivity;
import com.zalbevia.teacher.activity.studystatistics.StatisticsLandActivity;
import com.zalbevia.teacher.activity.studystatistics.StatisticsTeacherPreviewActivity;
import com.zalbevia.teacher.compose.ui.statisticsFilter.StatisticsFilterKt;
import com.zalbevia.teacher.compose.ui.statisticsFilter.StatisticsFilterStateHolder;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.fragment.BaseFragment;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.manager.TeacherOrganizationManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.ClassStatListResponse;
import com.zalbevia.teacher.response.TeacherStatListResponse;
import com.zalbevia.teacher.response.vo.ClassStat;
import com.zalbevia.teacher.response.vo.Organization;
import com.zalbevia.teacher.response.vo.TeacherListStat;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.StudyStatisticsUtil;
import com.zalbevia.teacher.view.OrganizationChooseDialog;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;
import com.zalbevia.teacher.view.time.DateChooseDialog;
import com.zalbevia.teacher.view.time.OnDateSelectListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 面板-学习统计
 */
public class TabStudyStatFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private View headerView;

    private TextView orgNameTV;
    private ImageView pulldownIV; //下拉图标
    private TextView dateTV; //日期
    private ImageView calenderIV; //日历
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;

    private LinearLayout hsoMoreDataLl;
    private TextView headerListNameTV;
    private ImageView headerExplainIV;
    private ImageView headerNoneDataIV;
    private ImageView filterIv;
    private ComposeView composeFilter;

    private BaseQuickAdapter<ViewItem, BaseViewHolder> adapter;

    /**
     * Null while no organization is known; otherwise the list from TeacherOrganizationManager,
     * which the organization dialog indexes into.
     */
    private List<Organization> organizationList;
    /**
     * Always an element of organizationList once set, so the indexOf call in the organization
     * dialog finds it; null means no organization, and isNormalRole then treats the screen as the
     * class list.
     */
    private Organization curOrg;
    /**
     * Either one date (a single day) or two dates (used by setDates as start and end). The list is
     * passed as-is to the time-range helper and to every statistics screen started from here.
     */
    private List<Date> dates;
    /**
     * Makes loadData run its body only once per fragment instance, on the first call made while
     * the fragment is visible.
     */
    private boolean hasInit;
    /**
     * Unfiltered class stats from the latest class response; every filter change re-derives the
     * visible rows from this list.
     */
    private List<ClassStat> originalClassStatList = new ArrayList<>();
    private StatisticsFilterStateHolder filterStateHolder;

    /**
     * The adapter is built over this list, so callers clear or fill it and then call
     * notifyDataSetChanged.
     */
    private List<ViewItem> viewItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.te_fragment_tab_study_stat, container, false);
    }

    /**
     * Order matters: initData creates dates before initView calls setDates, and initView finds the
     * views before loadData writes to them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initView();
        loadData();
    }

    /**
     * A fragment first created hidden skips loading in onActivityCreated; this call loads it the
     * first time it is shown, and later calls return at the hasInit guard.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        loadData();
    }

    /**
     * Chooses the current organization and starts the first request. With no organizations, it
     * shows the empty image in the list header and sends no request.
     */
    private void loadData() {
        if (isHidden() || hasInit) return;
        hasInit = true;
        List<Organization> _organizationList = TeacherOrganizationManager.getInstance().getOrganizationList();
        if (DataUtils.isListEmpty(_organizationList)) {
            organizationList = null;
            curOrg = null;
            headerNoneDataIV.setVisibility(View.VISIBLE);
            headerNoneDataIV.setImageResource(R.drawable.img_metadata_g);
        } else {
            organizationList = _organizationList;
            if (organizationList.size() > 1) {
                pulldownIV.setVisibility(View.VISIBLE);
            } else {
                pulldownIV.setVisibility(View.GONE);
            }
            // The saved choice is stored per teacher id under the key that the organization dialog
            // in onClick writes, as JSON of the Organization.
            Organization lastChoose = (Organization) DataUtils.GetPreferenceObject(activity, "com_tiantian_student_perpetual",
                    "STUDY_STATISTICS_LAST_CHOOSE_ORG_" + teacherManager.getTeacherInfoResponse().teacher.id, Organization.class);
            Organization _curOrg = null;
            if (lastChoose != null) {
                // Matching is by id, and the instance taken from the fresh list is kept, not the
                // deserialized copy, so later indexOf calls and field reads use current data.
                for (Organization org : organizationList) {
                    if (org.id == lastChoose.id) {
                        _curOrg = org;
                        break;
                    }
                }
            }
            // If there is no saved choice, or the saved organization is no longer in the list, the
            // first organization is used.
            if (_curOrg == null) {
                _curOrg = organizationList.get(0);
            }
            curOrg = _curOrg;

            refreshByCurOrg();
        }
    }


    /**
     * Starts with a single date holding the current time, so the first request covers one day.
     */
    private void initData() {
        dates = new ArrayList<>();
        dates.add(new Date()); //初始为今天
    }

    /**
     * Runs once. It looks up views from the fragment layout and from a separately inflated header,
     * sets up pull-to-refresh, the Compose filter popup and the adapter, and finally shows the
     * initial dates.
     */
    private void initView() {
        rootView = getView();
        orgNameTV = rootView.findViewById(R.id.ftss_header_org_name);
        pulldownIV = rootView.findViewById(R.id.pulldown_iv);
        dateTV = rootView.findViewById(R.id.ftss_header_date_text);
        calenderIV = rootView.findViewById(R.id.ftss_header_cal_img);
        smartRefreshLayout = rootView.findViewById(R.id.ftss_smartRefreshLayout);
        recyclerView = rootView.findViewById(R.id.ftss_recyclerView);

        // The header holds the list title, filter icon, explain icon, more-data link and the empty
        // or no-network image, and scrolls with the rows as the adapter header.
        headerView = LayoutInflater.from(activity).inflate(R.layout.te_header_statistics_org, null);
        filterIv = headerView.findViewById(R.id.filter_iv);
        headerListNameTV = headerView.findViewById(R.id.hso_listname_tv);
        headerExplainIV = headerView.findViewById(R.id.hso_explain_iv);
        hsoMoreDataLl = headerView.findViewById(R.id.hso_more_data_ll);
        headerNoneDataIV = headerView.findViewById(R.id.hso_noneData_iv);

        orgNameTV.setOnClickListener(this);
        calenderIV.setOnClickListener(this);
        dateTV.setOnClickListener(this);

        SmartRefreshLayoutUtils.initSRLDefaultHeader(smartRefreshLayout, activity);
        // Pull-to-refresh reloads without the overlay spinner; with no organizations there is
        // nothing to request, so the spinner is only stopped.
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (!DataUtils.isListEmpty(organizationList)) {
                    refresh(false);
                } else {
                    smartRefreshLayout.finishRefresh();
                }
            }
        });
        // All rows arrive in one response, so paging is turned off.
        smartRefreshLayout.setEnableLoadMore(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        composeFilter = rootView.findViewById(R.id.compose_filter);
        // setContent returns the holder that drives the popup state; the three labels map to
        // indexes 0 (all), 1 (status not -1) and 2 (status -1), as sortClazzStats reads them.
        filterStateHolder = StatisticsFilterKt.setContent(composeFilter);
        filterStateHolder
                .setItems(Arrays.asList("全部班级", "当前班级", "已删除班级"));
        // Rows are rebuilt only when the index actually changes; the filter icon drawable is
        // switched even when the same entry is picked again.
        filterStateHolder.setOnSelected(idx -> {
            if (idx != filterStateHolder.getSelectedIdx()) {
                filterStateHolder.setSelectedIdx(idx);
                sortClazzStatsAndNotify();
            }
            filterIv.setImageResource(R.drawable.t_scavenger11_btn_screen_s);
        });
        // Shared by the header title and the filter icon, so tapping either opens the popup just
        // below the icon.
        View.OnClickListener filterBtnClickListener = v -> {
            int[] location = new int[2];
            filterIv.getLocationInWindow(location);
            // Window position in pixels is divided by the system density to get dp for Compose;
            // e.g. x = 300 px at density 3.0 gives 100, and y gets 10 more so the popup sits a
            // little lower.
            float x = location[0] / Resources.getSystem().getDisplayMetrics().density;
            float y = location[1] / Resources.getSystem().getDisplayMetrics().density + 10;
            filterStateHolder.setOffsetX(x);
            filterStateHolder.setOffsetY(y);
            // The popup only filters class rows, so it opens only in the class-list role.
            if (TabStudyStatFragment.this.isNormalRole()) {
                filterStateHolder.setShowPopup(true);
            }
        };
        headerListNameTV.setOnClickListener(filterBtnClickListener);
        filterIv.setOnClickListener(filterBtnClickListener);

        // Teacher and class rows share one layout: the same views are relabelled and refilled by
        // viewType, and every branch sets all the texts it uses.
        adapter = new BaseQuickAdapter<ViewItem, BaseViewHolder>(R.layout.te_item_statistics_clazz_study, viewItems) {
            @Override
            protected void convert(final BaseViewHolder helper, ViewItem item) {
                if (item.viewType == ViewItem.TYPE_TEACHER) {
                    RoundedImageView imageView = helper.getView(R.id.item_clazz_img_iv);
                    // A 25 dp corner on the teacher portrait against 10 dp on class images sets
                    // the two row kinds apart.
                    imageView.setCornerRadius(ConvertUtils.dp2px(25));
                    ImageManager.GetInstance(activity).displayPortrait(item.teacherStat.teacherPortraitUrl, imageView);
                    helper.setText(R.id.item_clazz_name_tv, item.teacherStat.teacherName);
                    helper.setText(R.id.item_teacher_name_tv, Utils.getApp().getString(R.string.te_string_id1147) + item.teacherStat.classCount + Utils.getApp().getString(R.string.te_string_id1148) + item.teacherStat.studentCount);
                    helper.setText(R.id.item_bottom_tip_0, Utils.getApp().getString(R.string.te_string_id1149));
                    helper.setText(R.id.item_bottom_tip_1, Utils.getApp().getString(R.string.te_string_id732));
                    helper.setText(R.id.item_bottom_tip_2, Utils.getApp().getString(R.string.te_string_id733));
                    helper.setText(R.id.item_bottom_tip_3, Utils.getApp().getString(R.string.te_string_id737));
                    helper.setText(R.id.item_bottom_tip_4, Utils.getApp().getString(R.string.te_string_id725));
                    // The score is rounded to one decimal, with Locale.US so parseDouble accepts
                    // the dot, before it is compared, so the colour matches the shown value: 2.96
                    // becomes 3.0 (orange), 3.95 becomes 4.0 (green), and 2.94 becomes 2.9 (red).
                    if (Double.parseDouble(String.format(Locale.US, "%.1f", item.teacherStat.evaluation)) < 3) {
                        helper.setTextColor(R.id.item_clazz_average_score_tv, ContextCompat.getColor(activity, R.color.te_red_l));
                    } else if (Double.parseDouble(String.format(Locale.US, "%.1f", item.teacherStat.evaluation)) >= 4) {
                        helper.setTextColor(R.id.item_clazz_average_score_tv, ContextCompat.getColor(activity, R.color.te_green_i));
                    } else {
                        helper.setTextColor(R.id.item_clazz_average_score_tv, ContextCompat.getColor(activity, R.color.te_orange_a));
                    }
                    helper.setText(R.id.item_clazz_average_score_tv, String.format("%.1f", item.teacherStat.evaluation));
                    helper.setText(R.id.item_publish_times_tv, "" + String.format("%.1f", item.teacherStat.avgHwFinishedCount));
                    helper.setText(R.id.item_finish_rate_tv, "" + item.teacherStat.classHwPublishedCount);
                    helper.setText(R.id.item_judge_rate_tv, "" + item.teacherStat.hwJudgedCount);
                    // Rates are fractions turned into whole percentages; e.g. 0.857 × 100 = 85.7,
                    // shown as "86".
                    helper.setText(R.id.item_pass_rate_tv, String.format("%.0f", item.teacherStat.hwFinishedRate.floatValue() * 100));

                    // setGone gets true for the column that holds a percentage here and false for
                    // the two columns that hold plain counts.
                    helper.setGone(R.id.item_finish_rate_symbol_tv, false);
                    helper.setGone(R.id.item_judge_rate_symbol_tv, false);
                    helper.setGone(R.id.item_pass_rate_symbol_tv, true);
                } else if (item.viewType == ViewItem.TYPE_CLASS) {
                    RoundedImageView imageView = helper.getView(R.id.item_clazz_img_iv);
                    imageView.setCornerRadius(ConvertUtils.dp2px(10));
                    ImageManager.GetInstance(activity).displayClazzPortrait(item.classStat.classPortraitUrl, imageView);
                    helper.setText(R.id.item_clazz_name_tv, item.classStat.className);
                    helper.setText(R.id.item_teacher_name_tv, Utils.getApp().getString(R.string.te_string_id930) + item.classStat.headTeacher);
                    helper.setText(R.id.item_bottom_tip_0, Utils.getApp().getString(R.string.te_string_id721));
                    helper.setText(R.id.item_bottom_tip_1, Utils.getApp().getString(R.string.te_string_id723));
                    helper.setText(R.id.item_bottom_tip_2, Utils.getApp().getString(R.string.te_string_id725));
                    helper.setText(R.id.item_bottom_tip_3, Utils.getApp().getString(R.string.te_string_id726));
                    helper.setText(R.id.item_bottom_tip_4, Utils.getApp().getString(R.string.te_string_id728));
                    helper.setText(R.id.item_clazz_average_score_tv, "" + item.classStat.avgScore);
                    helper.setText(R.id.item_publish_times_tv, "" + item.classStat.hwPublishedCount);
                    // All three class columns are percentages, so each gets true for its symbol
                    // view, unlike the teacher row.
                    helper.setText(R.id.item_finish_rate_tv, String.format("%.0f", item.classStat.hwFinishedRate.floatValue() * 100));
                    helper.setGone(R.id.item_finish_rate_symbol_tv, true);
                    helper.setText(R.id.item_judge_rate_tv, String.format("%.0f", item.classStat.hwJudgedRate.floatValue() * 100));
                    helper.setGone(R.id.item_judge_rate_symbol_tv, true);
                    helper.setText(R.id.item_pass_rate_tv, String.format("%.0f", item.classStat.hwPassedRate.floatValue() * 100));
                    helper.setGone(R.id.item_pass_rate_symbol_tv, true);

                    // Both status branches set every coloured view, because RecyclerView reuses
                    // row views; a grey colour left over from a status -1 row would otherwise
                    // carry into the next class bound to the same view.
                    if(item.classStat.status==-1){
                        helper.setTextColor(R.id.item_clazz_name_tv,ContextCompat.getColor(mContext,R.color.te_black_a));
                        helper.setTextColor(R.id.item_teacher_name_tv,ContextCompat.getColor(mContext,R.color.te_black_a));
                        helper.setTextColor(R.id.item_publish_times_tv,ContextCompat.getColor(mContext,R.color.te_black_a));

                        helper.setTextColor(R.id.item_finish_rate_tv,ContextCompat.getColor(mContext,R.color.te_black_a));
                        helper.setTextColor(R.id.item_finish_rate_symbol_tv,ContextCompat.getColor(mContext,R.color.te_black_a));
                        helper.setTextColor(R.id.item_judge_rate_tv,ContextCompat.getColor(mContext,R.color.te_black_a));
                        helper.setTextColor(R.id.item_judge_rate_symbol_tv,ContextCompat.getColor(mContext,R.color.te_black_a));
                        helper.setTextColor(R.id.item_pass_rate_tv,ContextCompat.getColor(mContext,R.color.te_black_a));
                        helper.setTextColor(R.id.item_pass_rate_symbol_tv,ContextCompat.getColor(mContext,R.color.te_black_a));
                        helper.setTextColor(R.id.item_clazz_average_score_tv,ContextCompat.getColor(mContext,R.color.te_black_a));
                        helper.setTextColor(R.id.item_bottom_tip_0,ContextCompat.getColor(mContext,R.color.te_black_a));
                        helper.setTextColor(R.id.item_bottom_tip_1,ContextCompat.getColor(mContext,R.color.te_black_a));
                        helper.setTextColor(R.id.item_bottom_tip_2,ContextCompat.getColor(mContext,R.color.te_black_a));
                        helper.setTextColor(R.id.item_bottom_tip_3,ContextCompat.getColor(mContext,R.color.te_black_a));
                        helper.setTextColor(R.id.item_bottom_tip_4,ContextCompat.getColor(mContext,R.color.te_black_a));
                    } else {
                        helper.setTextColor(R.id.item_clazz_name_tv,ContextCompat.getColor(mContext,R.color.te_black_d));
                        helper.setTextColor(R.id.item_teacher_name_tv,ContextCompat.getColor(mContext,R.color.te_black_b));
                        helper.setTextColor(R.id.item_publish_times_tv,ContextCompat.getColor(mContext,R.color.te_black_d));

                        helper.setTextColor(R.id.item_finish_rate_tv,ContextCompat.getColor(mContext,R.color.te_black_d));
                        helper.setTextColor(R.id.item_finish_rate_symbol_tv,ContextCompat.getColor(mContext,R.color.te_black_d));
                        helper.setTextColor(R.id.item_judge_rate_tv,ContextCompat.getColor(mContext,R.color.te_black_d));
                        helper.setTextColor(R.id.item_judge_rate_symbol_tv,ContextCompat.getColor(mContext,R.color.te_black_d));
                        helper.setTextColor(R.id.item_pass_rate_tv,ContextCompat.getColor(mContext,R.color.te_black_d));
                        helper.setTextColor(R.id.item_pass_rate_symbol_tv,ContextCompat.getColor(mContext,R.color.te_black_d));
                        // The average score is compared through intValue(), so a value such as
                        // 79.9 counts as 79 and stays orange; below 60 is red and 80 or above is
                        // green.
                        if (item.classStat.avgScore.intValue() < 60) {
                            helper.setTextColor(R.id.item_clazz_average_score_tv, ContextCompat.getColor(mContext, R.color.te_red_l));
                        } else if (item.classStat.avgScore.intValue() >= 80) {
                            helper.setTextColor(R.id.item_clazz_average_score_tv, ContextCompat.getColor(mContext, R.color.te_green_i));
                        } else {
                            helper.setTextColor(R.id.item_clazz_average_score_tv, ContextCompat.getColor(mContext, R.color.te_orange_a));
                        }
                        helper.setTextColor(R.id.item_bottom_tip_0,ContextCompat.getColor(mContext,R.color.te_black_b));
                        helper.setTextColor(R.id.item_bottom_tip_1,ContextCompat.getColor(mContext,R.color.te_black_b));
                        helper.setTextColor(R.id.item_bottom_tip_2,ContextCompat.getColor(mContext,R.color.te_black_b));
                        helper.setTextColor(R.id.item_bottom_tip_3,ContextCompat.getColor(mContext,R.color.te_black_b));
                        helper.setTextColor(R.id.item_bottom_tip_4,ContextCompat.getColor(mContext,R.color.te_black_b));
                    }
                    
                }

            }
        };
        // Opens a detail screen for the tapped row. Teacher rows pass the organization id and
        // teacher stat; class rows pass the class stat, and both pass the current dates.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (!isNormalRole()) {
                    StatisticsTeacherPreviewActivity.Start(activity, curOrg.id, viewItems.get(position).teacherStat, dates);
                } else {
                   ClassStat classStat = viewItems.get(position).classStat;
                    // A class with status -1 opens no detail screen; a message is shown instead.
                    if(classStat.status==-1){
                        showText(Utils.getApp().getString(R.string.te_string_id766));
                        return;
                    }
                    StatisticsClazzPreviewActivity.Start(activity, classStat, dates);
                }
            }
        });
        // The header must be added before binding so the empty image, which lives in it, is
        // visible even when there are no rows.
        adapter.addHeaderView(headerView);
        adapter.bindToRecyclerView(recyclerView);

        headerExplainIV.setOnClickListener(this);
        hsoMoreDataLl.setOnClickListener(this);
        headerNoneDataIV.setOnClickListener(this);
        
        // Fills dateTV with the initial single date from initData.
        setDates(dates);
    }

    /**
     * Re-applies everything that depends on curOrg (name, list title, filter icon visibility) and
     * then reloads with the overlay spinner; curOrg must be non-null here.
     */
    private void refreshByCurOrg() {
        orgNameTV.setText(curOrg.name);
        if (isNormalRole()) {
            headerListNameTV.setText(Utils.getApp().getString(R.string.te_string_id764));
            filterIv.setVisibility(View.VISIBLE);
        } else {
            headerListNameTV.setText(Utils.getApp().getString(R.string.te_string_id1162));
            filterIv.setVisibility(View.GONE);
        }
        headerNoneDataIV.setVisibility(View.GONE);
        refresh(true);
    }

    /**
     * isShowLoading selects which indicator is started and later stopped: the overlay spinner
     * (true) or the pull-to-refresh header (false). Both callbacks end the same indicator that was
     * started here.
     */
    private void refresh(final boolean isShowLoading) {
        if (isShowLoading) {
            showFragLoading("", STYLE_TRANSPARENT);
        }
        headerNoneDataIV.setVisibility(View.GONE);
        // Turns the one- or two-date selection into the from/to time values the requests take.
        final Pair<Long, Long> timePair = StudyStatisticsUtil.getFromTimeAndToTime(dates);
        // Both branches send the organization id and time range; only the class request also sends
        // the teacher id.
        if (isNormalRole()) {
            networkManager.getClassStatList(curOrg.id, timePair.first, timePair.second,
                    (long) teacherManager.getTeacherInfoResponse().teacher.id,
                    new RequestListener<ClassStatListResponse>() {
                        @Override
                        public void onSuccess(ClassStatListResponse response) {
                            if (isShowLoading) {
                                hideFragLoading();
                            } else {
                                smartRefreshLayout.finishRefresh(0, true);
                            }
                            // The old rows and the source list are cleared before the new data is
                            // added, so an empty response leaves an empty list with the empty
                            // image in the header.
                            viewItems.clear();
                            originalClassStatList.clear();
                            if (DataUtils.isListEmpty(response.classList)) {
                                headerNoneDataIV.setVisibility(View.VISIBLE);
                                headerNoneDataIV.setImageResource(R.drawable.img_metadata_g);
                            } else {
                                addClazzs(response.classList);
                            }
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(BaseException error, Throwable ex) {
                            if (isShowLoading) {
                                hideFragLoading();
                            } else {
                                smartRefreshLayout.finishRefresh(0, false);
                            }
                            networkManager.handleNetworkFailure(error, ex);
                            // On failure, rows already shown are kept; the no-network image
                            // appears only when there is nothing to show.
                            if (DataUtils.isListEmpty(adapter.getData())) {
                                headerNoneDataIV.setVisibility(View.VISIBLE);
                                headerNoneDataIV.setImageResource(R.drawable.bg_nonenet);
                            }
                        }
                    });
        } else {
            // Teacher list path for roles other than 1. Its success handler replaces viewItems but
            // leaves originalClassStatList untouched.
            networkManager.getTeacherStatList(curOrg.id, timePair.first, timePair.second,
                    new RequestListener<TeacherStatListResponse>() {
                        @Override
                        public void onSuccess(TeacherStatListResponse response) {
                            if (isShowLoading) {
                                hideFragLoading();
                            } else {
                                smartRefreshLayout.finishRefresh(0, true);
                            }
                            viewItems.clear();
                            if (DataUtils.isListEmpty(response.teacherStatListVOList)) {
                                headerNoneDataIV.setVisibility(View.VISIBLE);
                                headerNoneDataIV.setImageResource(R.drawable.img_metadata_g);
                            } else {
                                addTeachers(response.teacherStatListVOList);
                            }
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(BaseException error, Throwable ex) {
                            if (isShowLoading) {
                                hideFragLoading();
                            } else {
                                smartRefreshLayout.finishRefresh(0, false);
                            }
                            networkManager.handleNetworkFailure(error, ex);
                            if (DataUtils.isListEmpty(adapter.getData())) {
                                headerNoneDataIV.setVisibility(View.VISIBLE);
                                headerNoneDataIV.setImageResource(R.drawable.bg_nonenet);
                            }
                        }
                    });
        }
    }

    /**
     * A missing organization also counts as the class-list role, so header taps and filtering
     * still behave as the class list before any organization is chosen.
     */
    private boolean isNormalRole() {
        return curOrg == null || curOrg.organizationTeacher.role == 1;
    }

    /**
     * Sorts the response in place by the evaluation field, highest first, and then wraps each
     * entry as a teacher row.
     */
    private void addTeachers(List<TeacherListStat> teacherStatListVOList) {
        sortTeacherStats("evaluation",teacherStatListVOList);
        for (TeacherListStat teacherStat : teacherStatListVOList) {
            ViewItem item = new ViewItem();
            item.viewType = ViewItem.TYPE_TEACHER;
            item.teacherStat = teacherStat;
            this.viewItems.add(item);
        }
    }

    /**
     * The raw list is copied into originalClassStatList first, because sortClazzStats clears the
     * list it is given and refills it with only the entries that pass the current filter.
     */
    private void addClazzs(List<ClassStat> classStatList) {
        originalClassStatList.addAll(classStatList);
        sortClazzStats("avgScore",classStatList);
        for (ClassStat classStat : classStatList) {
            ViewItem item = new ViewItem();
            item.viewType = ViewItem.TYPE_CLASS;
            item.classStat = classStat;
            this.viewItems.add(item);
        }
    }

    /**
     * Rebuilds the class rows from originalClassStatList under the current filter index, without a
     * network call. The fresh list is only a target that sortClazzStats fills.
     */
    private void sortClazzStatsAndNotify(){
        List<ClassStat> classStatList = new ArrayList<>();
        sortClazzStats("avgScore",classStatList);
        viewItems.clear();
        for (ClassStat classStat : classStatList) {
            ViewItem item = new ViewItem();
            item.viewType = ViewItem.TYPE_CLASS;
            item.classStat = classStat;
            this.viewItems.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Dispatches header taps by view id.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.ftss_header_org_name) {  //选择机构
            // Covers both no organizations and a list that never produced a current choice.
            if (DataUtils.isListEmpty(organizationList) || curOrg == null) {
                showText(Utils.getApp().getString(R.string.te_string_id1163));
            } else if (organizationList.size() == 1) {

            } else {
                // The dialog is only shown when there is more than one organization; a single
                // organization gives nothing to switch to.
                OrganizationChooseDialog.show(activity, organizationList, organizationList.indexOf(curOrg), new OrganizationChooseDialog.OnOrgChooseListener() {
                    @Override
                    public void onChoose(int which) {
                        curOrg = organizationList.get(which);
                        // The choice is saved under the per-teacher key that loadData reads, so it
                        // is restored on the next launch.
                        DataUtils.SetPreference(activity, "com_tiantian_student_perpetual",
                              "STUDY_STATISTICS_LAST_CHOOSE_ORG_"+ teacherManager.getTeacherInfoResponse().teacher.id,
                         DataUtils.Obj2JsonStr(curOrg));
                        refreshByCurOrg();
                    }
                });
            }
        } else if (i == R.id.ftss_header_cal_img) {
            // The date icon and the date text open the same picker; new dates are shown right
            // away, but reloading needs a current organization.
            DateChooseDialog.start(activity, new OnDateSelectListener() {
                @Override
                public void onDateSelect(List<Date> datesArray) {
                    setDates(datesArray);
                    if (curOrg != null) {
                        refreshByCurOrg();
                    }
                }
            });
        } else if (i == R.id.ftss_header_date_text) {
            DateChooseDialog.start(activity, new OnDateSelectListener() {
                @Override
                public void onDateSelect(List<Date> datesArray) {
                    setDates(datesArray);
                    if (curOrg != null) {
                        refreshByCurOrg();
                    }
                }
            });
        } else if (i == R.id.hso_explain_iv) {//说明
            // The explanation page asked for depends on whether the class list or the teacher list
            // is on screen.
            if (isNormalRole()) {
                VAPPWebViewActivity.Start(activity, StudyStatisticsUtil.getWebUrl(StudyStatisticsUtil.getInstructParams("ClassListDesc")), null);
            } else {
                VAPPWebViewActivity.Start(activity, StudyStatisticsUtil.getWebUrl(StudyStatisticsUtil.getInstructParams("TeacherListDesc")), null);
            }
        } else if (i == R.id.hso_more_data_ll) {//更多数据
            // The landscape screen needs the teacher's id and name, so nothing opens without
            // teacher info.
            if (teacherManager.getTeacherInfoResponse() == null) return;
            String name;
            if (isNormalRole()) {
                name = teacherManager.getTeacherInfoResponse().teacher.name + Utils.getApp().getString(R.string.te_string_id765);
            } else {
                name = curOrg.name;
            }
            // When there is no organization, 0 is sent as its id. The mode is 2 for the class list
            // and 1 for the teacher list, and the current filter index is passed along so the
            // landscape view can start with the same filter.
            StatisticsLandActivity.Start(activity, name, dates, curOrg != null ? curOrg.id : 0, (long) teacherManager.getTeacherInfoResponse().teacher.id,
                    isNormalRole() ? 2 : 1, filterStateHolder != null ? filterStateHolder.getSelectedIdx():0);
        } else if (i == R.id.hso_noneData_iv) {
            // The empty or no-network image doubles as a retry button while organizations exist.
            if (!DataUtils.isListEmpty(organizationList)) {
                refreshByCurOrg();
            }
        }
    }

    /**
     * Applies a filter index chosen elsewhere and posted through EventBus, on the main thread. The
     * null checks drop events that arrive before initView has created the holder and the icon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventConsts.FilterUpdateEvent event) {
        if (event.filterSelected != null && filterStateHolder != null && filterIv != null) {
            filterStateHolder.setSelectedIdx(event.filterSelected);
            filterIv.setImageResource(R.drawable.t_scavenger11_btn_screen_s);
            sortClazzStatsAndNotify();
        }
    }

    /**
     * Stores the selection and updates the header text; it does not reload, so callers call
     * refreshByCurOrg themselves.
     */
    public void setDates(List<Date> datesArray) {
        this.dates = datesArray;
        // One date gives one line, formatted with the current-year pattern when it falls in this
        // year and with the other pattern otherwise.
        if (datesArray.size() == 1) {
            if (CommonUtils.isSameYear(datesArray.get(0).getTime(), System.currentTimeMillis())) {
                dateTV.setText(CommonUtils.GetCommonDateAndTimeString(datesArray.get(0).getTime(), Utils.getApp().getString(R.string.te_string_id2518)));
            } else {
                dateTV.setText(CommonUtils.GetCommonDateAndTimeString(datesArray.get(0).getTime(), Utils.getApp().getString(R.string.te_string_id2519)));
            }
        } else {
            long currentTime = System.currentTimeMillis();
            // For a range, the shorter pattern is used only when both ends are in the current
            // year; the two ends are shown on separate lines.
            if (CommonUtils.isSameYear(datesArray.get(0).getTime(), currentTime)
                    && CommonUtils.isSameYear(datesArray.get(1).getTime(), currentTime)) {
                dateTV.setText(
                        CommonUtils.GetCommonDateAndTimeString(datesArray.get(0).getTime(), Utils.getApp().getString(R.string.te_string_id2518))
                                + "\n" + CommonUtils.GetCommonDateAndTimeString(datesArray.get(1).getTime(), Utils.getApp().getString(R.string.te_string_id2518)));
            } else {
                dateTV.setText(CommonUtils.GetCommonDateAndTimeString(datesArray.get(0).getTime(), Utils.getApp().getString(R.string.te_string_id2519))
                        + "\n" + CommonUtils.GetCommonDateAndTimeString(datesArray.get(1).getTime(), Utils.getApp().getString(R.string.te_string_id2519)));
            }
        }
    }

    /**
     * One list row: viewType tells convert and the click handler which of teacherStat or classStat
     * is filled.
     */
    static class ViewItem {
        static final byte TYPE_TEACHER = 1;
        static final byte TYPE_CLASS = 2;

        byte viewType;
        TeacherListStat teacherStat;
        ClassStat classStat;
    }

    /**
     * 按当前筛选项过滤原始班级数据，写入列表并按指定字段降序排序
     *
     * @param methodName   用于排序的字段名
     * @param viewItemList 接收结果的列表
     */
    public void sortClazzStats(final String methodName, List<ClassStat> viewItemList) {
        // Filters originalClassStatList by the popup index: 0 keeps all, 1 drops status -1, and 2
        // keeps only status -1. Any other index keeps nothing.
        List<ClassStat> filterList = new ArrayList<>();
        for(ClassStat classStat:originalClassStatList){
            //全部班级
            if(filterStateHolder.getSelectedIdx() == 0){
                filterList.add(classStat);
                continue;
            }
            //当前班级
            if(filterStateHolder.getSelectedIdx() == 1){
                if(classStat.status != -1){
                    filterList.add(classStat);
                }
                continue;
            }
            //已删除的班级
            if(filterStateHolder.getSelectedIdx() == 2){
                if(classStat.status == -1){
                    filterList.add(classStat);
                }
            }
        }
        // The result is collected in filterList first, so the target list can be cleared and
        // refilled safely.
        viewItemList.clear();
        viewItemList.addAll(filterList);

        // Sorts highest first: with obj1 = 70 and obj2 = 85, y - x = 15 > 0 returns 1, so 85 comes
        // before 70.
        Collections.sort(viewItemList, new Comparator<ClassStat>() {
            @Override
            public int compare(ClassStat obj1, ClassStat obj2) {
                try {
                    // The field is looked up by name through getField, so methodName must name a
                    // public field of ClassStat.
                    Field field = ClassStat.class.getField(methodName);
                    // Each value goes through String.valueOf and Double.valueOf, so any numeric
                    // type works; a null field gives "null", which throws, and the catch below
                    // then returns 0.
                    double x = Double.valueOf(String.valueOf(field.get(obj1)));
                    double y = Double.valueOf(String.valueOf(field.get(obj2)));
                    if (y - x > 0) {
                        return 1;
                    } else if (y - x < 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                } catch (Exception e) {
                    // On any reflection or parse failure, the message is shown and logged and the
                    // pair is treated as equal.
                    showText("viewItemList: " + e.getMessage());
                    Log.e("viewItemList", e.getMessage());
                    e.printStackTrace();
                }
                return 0;
            }
        });

    }

    /**
     * Sorts teacher stats in place, highest first, by the public field named by methodName. It
     * uses the same reflection and string-to-double steps as sortClazzStats, but has no filtering.
     */
    public void sortTeacherStats(final String methodName, List<TeacherListStat> viewItemList) {
        // With x = 3.2 and y = 4.5, y - x > 0 returns 1, so 4.5 comes first. A failed lookup or
        // parse shows the message and returns 0.
        Collections.sort(viewItemList, new Comparator<TeacherListStat>() {
            @Override
            public int compare(TeacherListStat obj1, TeacherListStat obj2) {
                try {
                    Field field = TeacherListStat.class.getField(methodName);
                    double x = Double.valueOf(String.valueOf(field.get(obj1)));
                    double y = Double.valueOf(String.valueOf(field.get(obj2)));
                    if (y - x > 0) {
                        return 1;
                    } else if (y - x < 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                } catch (Exception e) {
                    showText("viewItemList: " + e.getMessage());
                    Log.e("viewItemList", e.getMessage());
                    e.printStackTrace();
                }
                return 0;
            }
        });
    }
}
