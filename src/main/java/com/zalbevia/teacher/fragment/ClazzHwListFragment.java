/*
 * Shows one class's homework in a paged, pull-to-refresh list, with optional sort and status
 * filters. The fragment's arguments pick the class and the tab type; initData turns the type into
 * a status filter and a sort order, which initView hands to the adapter and menus. refresh then
 * loads the first page, and loadMore appends pages. Menu choices rewrite the shared statusList and
 * orderByTime fields and reload. Bus events either reload the list or, on the finished tab, patch
 * a single homework's counts.
 */
package com.zalbevia.teacher.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.tencent.cos.xml.utils.SharePreferenceUtils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.adapter.classhw.ClazzHwAdapter;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.TeacherManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.ClassHwInfoResponse;
import com.zalbevia.teacher.response.ClassHwListResponse;
import com.zalbevia.teacher.response.TeacherInfoResponse;
import com.zalbevia.teacher.response.vo.ClassHomework;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.view.DropdownIndicatorIcon;
import com.zalbevia.teacher.view.SimpleMenu;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 班级作业列表
 */
public class ClazzHwListFragment extends BaseFragment {
    /**
     * Keys read from the arguments Bundle in initData; callers must put the class id as an int and
     * the tab type as a byte.
     */
    public static final String PARAMS_CLASS_ID = "params_class_id";
    public static final String PARAMS_TYPE = "params_type";

    /**
     * Tab types. orderByTime is only assigned for these two values, and initFilterView and refresh
     * both need it to be set.
     */
    public static final byte TYPE_ALL = 1;
    public static final byte TYPE_FINISHED = 2;
    /**
     * The tab type from the arguments. It decides the starting filters, whether the filter bar is
     * shown, and which empty-list hint appears.
     */
    private byte type;

    public static final String MENU_ITEM_ORDER_PUBLISH_TIME = "按发布时间排序";
    public static final String MENU_ITEM_ORDER_CREATE_TIME = "按创建时间排序";

    /**
     * Sort codes sent to the server and given to the adapter; the order is stored per teacher by
     * setOrderData.
     */
    public static final Integer ORDER_BY_PUBLISH_TIME = 1; //按发布时间排序
    public static final Integer ORDER_BY_CREATE_TIME = 2; //按创建时间排序

    public static final String MENU_ITEM_STATUS_ALL = "全部";
    public static final String MENU_ITEM_STATUS_PUBLISHED = "已发布";
    public static final String MENU_ITEM_STATUS_PUBLISH_SCHEDULED = "等待发布";

    /**
     * Status codes sent to the server as the filter list. "已发布" expands to codes 1 to 5, and
     * "等待发布" maps to 20 alone.
     */
    public static final byte STATUS_PUBLISHED = 1; //已发布
    public static final byte STATUS_PARTIAL_FINISHED = 2; //部分已完成
    public static final byte STATUS_ALL_FINISHED_NOT_JUDGED = 3; //全部已完成但未判分
    public static final byte STATUS_ALL_FINISHED_JUDGED = 4; //全部已完成并判分
    private static final byte STATUS_NOT_JUDGED_OR_NOT_VIEWED = 5; //未判分或未阅的作业
    private static final byte STATUS_PUBLISH_SCHEDULED = 20; //等待发布

    private int classId;
    /**
     * The adapter is built on this same instance, so it is only ever cleared and refilled in place
     * and then followed by notifyDataSetChanged. If it were reassigned, the adapter would keep
     * showing the old list.
     */
    private List<ClassHomework> classHomeworkList;
    /**
     * An empty list asks for every status. initFilterView reads its shape back: empty means "全部",
     * more than one entry means "已发布", and a single 20 means "等待发布".
     */
    private List<Byte> statusList;
    private Integer orderByTime;
    private SmartRefreshLayout clazzHwlistSrl;
    private RecyclerView clazzHwlistRv;
    private ClazzHwAdapter clazzHwAdapter;
    private TextView filterLeftTv;
    private DropdownIndicatorIcon filterLeftIc;
    private TextView filterRightTv;
    private DropdownIndicatorIcon filterRightIc;
    private SimpleMenu filterLeftMenu;
    private SimpleMenu filterRightMenu;
    /**
     * Page size. A page with exactly this many items is taken to mean more may follow.
     */
    private static final int HW_PAGE_SIZE = 15;
    private View hintView;

    private View view;

    /**
     * Retry handler for the hint view: hides the hint, then reloads with the loading overlay.
     */
    private final View.OnClickListener hintListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideFragHintView(hintView);
            refresh(true);
        }
    };

    /**
     * Any homework deletion reloads the whole list from its first page.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.DeleteClassHwEvent event) {
        refresh(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventConsts.HwUpdateEvent event) {
        // On the finished tab, an update that names a homework only patches that row through
        // simulateRefresh; every other case reloads the whole list.
        if (event.classHomeworkId != null && this.type == TYPE_FINISHED) {
            simulateRefresh(event.classHomeworkId);
        } else {
            refresh(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.te_fragment_clazz_hw_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters. initView needs orderByTime and statusList from initData to set up the
        // adapter and menus, and refresh needs the adapter that initView creates.
        initData();
        initView();
        refresh(true);
    }

    private void initData() {
        Bundle arguments = getArguments();
        classId = arguments.getInt(PARAMS_CLASS_ID);
        type = arguments.getByte(PARAMS_TYPE);
        classHomeworkList = new ArrayList<>();
        statusList = new ArrayList<>();

        // The finished tab always filters on status 5 and sorts by publish time, and it never
        // reads the saved order.
        if (type == TYPE_FINISHED) {
            statusList.add(STATUS_NOT_JUDGED_OR_NOT_VIEWED);
            orderByTime = ORDER_BY_PUBLISH_TIME;
        }
        // The all tab starts with no status filter and sorts by create time, unless this teacher
        // has a saved order. For example, a stored "1" switches it to publish time.
        if (type == TYPE_ALL) {
            statusList.clear();
            orderByTime = ORDER_BY_CREATE_TIME;
            if (getOrderData() != null) {
                orderByTime = getOrderData();
            }
        }
    }

    private void initView() {
        final View view = getView();
        clazzHwlistSrl = view.findViewById(R.id.clazz_hwlist_srl);
        clazzHwlistRv = view.findViewById(R.id.clazz_hwlist_rv);
        filterLeftTv = view.findViewById(R.id.clazz_hwlist_filter_left_tv);
        filterLeftIc = view.findViewById(R.id.clazz_hwlist_filter_left_ic);
        filterRightTv = view.findViewById(R.id.clazz_hwlist_filter_right_tv);
        filterRightIc = view.findViewById(R.id.clazz_hwlist_filter_right_ic);
        hintView = view.findViewById(R.id.hintview);

        SmartRefreshLayoutUtils.initSRLDefaultHeader(clazzHwlistSrl, activity);
        clazzHwlistSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh(false);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        clazzHwlistRv.setLayoutManager(linearLayoutManager);

        // The adapter gets the live classHomeworkList, so the click handler below can index that
        // list with the adapter position.
        clazzHwAdapter = new ClazzHwAdapter(R.layout.te_item_clazz_hw, classHomeworkList, true, true);
        clazzHwAdapter.setOrderByTime(orderByTime);

        clazzHwlistRv.setAdapter(clazzHwAdapter);
        clazzHwAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ClassHomework.gotoClassHwPage(activity, classHomeworkList.get(position));
            }
        });

        initFilterView();

    }

    /**
     * Syncs the menu check marks and the labels with the current filters, then shows the bar only
     * on the all tab. On the finished tab, statusList holds only 5, so none of the status branches
     * match, and the bar is hidden anyway.
     */
    private void initFilterView() {
        initFilterBar();
        initFilterMenu();

        if (orderByTime.equals(ORDER_BY_PUBLISH_TIME)) {
            filterLeftMenu.setItemChecked(0);
            filterLeftTv.setText("按发布时间排序");
        } else if (orderByTime.equals(ORDER_BY_CREATE_TIME)) {
            filterLeftMenu.setItemChecked(1);
            filterLeftTv.setText("按创建时间排序");
        }

        if (statusList.isEmpty()) {
            filterRightMenu.setItemChecked(0);
            filterRightTv.setText("全部");
        } else if (statusList.size() > 1) {
            filterRightMenu.setItemChecked(1);
            filterRightTv.setText("已发布");
        } else if (statusList.get(0) == STATUS_PUBLISH_SCHEDULED) {
            filterRightMenu.setItemChecked(2);
            filterRightTv.setText("等待发布");
        }

        boolean isShowFilterView =  (type == TYPE_ALL);
        isShowFilter(isShowFilterView);
    }

    /**
     * Tapping either the label or the arrow opens the same menu: the left pair opens the sort menu
     * and the right pair opens the status menu.
     */
    private void initFilterBar() {

        View.OnClickListener leftListener = view -> setMenuStyleExpanded(true);
        View.OnClickListener rightListener = view -> setMenuStyleExpanded(false);
        this.filterLeftTv.setOnClickListener(leftListener);
        this.filterLeftIc.setOnClickListener(leftListener);
        this.filterRightTv.setOnClickListener(rightListener);
        this.filterRightIc.setOnClickListener(rightListener);
    }

    /**
     * Builds both popup menus. Their item order (publish, create and all, published, scheduled)
     * must match the indexes passed to setItemChecked here and in initFilterView. A chosen item's
     * text updates the label and is mapped back to filters in updatePageData, and dismissing a
     * menu resets its arrow.
     */
    private void initFilterMenu() {
        filterLeftMenu = new SimpleMenu(getContext());
        filterLeftMenu.setImageViewPosition(0.3f);
        List<String> order = new ArrayList<>();
        order.add(MENU_ITEM_ORDER_PUBLISH_TIME);
        order.add(MENU_ITEM_ORDER_CREATE_TIME);
        filterLeftMenu.setItemsData(order);
        filterLeftMenu.setOnDismissListener(() -> setMenuStyleCollapsed(true));
        filterLeftMenu.setOnMenuItemClickListener(new SimpleMenu.onMenuItemClickListener() {
            @Override
            public void menuItemClickListener(View view, int position) {
                setMenuStyleCollapsed(true, order.get(position));
                updatePageData(order.get(position));
            }
        });

        this.filterRightMenu = new SimpleMenu(getContext());
        this.filterRightMenu.setImageViewPosition(0.7f);
        List<String> status = new ArrayList<>();
        status.add(MENU_ITEM_STATUS_ALL);
        status.add(MENU_ITEM_STATUS_PUBLISHED);
        status.add(MENU_ITEM_STATUS_PUBLISH_SCHEDULED);
        this.filterRightMenu.setItemsData(status);
        this.filterRightMenu.setOnDismissListener(() -> setMenuStyleCollapsed(false));
        this.filterRightMenu.setOnMenuItemClickListener(new SimpleMenu.onMenuItemClickListener() {
                              @Override
                              public void menuItemClickListener(View view, int position) {
                                  setMenuStyleCollapsed(false, status.get(position));
                                  updatePageData(status.get(position));
                              }
                          }
        );

        if (orderByTime.equals(ORDER_BY_PUBLISH_TIME)) {
            filterLeftMenu.setItemChecked(0);
        } else if (orderByTime.equals(ORDER_BY_CREATE_TIME)) {
            filterLeftMenu.setItemChecked(1);
        }

        if (statusList.isEmpty()) {
            filterRightMenu.setItemChecked(0);
        } else if (statusList.size() > 1) {
            filterRightMenu.setItemChecked(1);
        } else if (statusList.get(0) == STATUS_PUBLISH_SCHEDULED) {
            filterRightMenu.setItemChecked(2);
        }
    }

    /**
     * Flips the arrow up and drops the menu below its label. The dp offsets are turned into pixels
     * and applied as negative shifts, so the popup moves left and up; the left menu aligns to the
     * start and the right menu to the end.
     */
    private void setMenuStyleExpanded(boolean isLeft) {

        if (isLeft) {
            this.filterLeftIc.setUp(true);
            int five = SizeUtils.dp2px(10);
            int twenty = SizeUtils.dp2px(28);
            filterLeftMenu.showAsDropDown(this.filterLeftTv, -five, -twenty, Gravity.START);
        } else {
            this.filterRightIc.setUp(true);
            int sixtyFive = SizeUtils.dp2px(74);
            int twenty = SizeUtils.dp2px(28);
            filterRightMenu.showAsDropDown(this.filterRightTv, -sixtyFive, -twenty, Gravity.END);
        }
    }

    /**
     * Used after an item is picked: shows the chosen text on the label and turns the arrow back
     * down.
     */
    private void setMenuStyleCollapsed(boolean isLeft, String menuText) {

        if (isLeft) {
            this.filterLeftTv.setText(menuText);
            this.filterLeftIc.setUp(false);
        } else {
            this.filterRightTv.setText(menuText);
            this.filterRightIc.setUp(false);
        }
    }

    /**
     * Used on dismiss without a pick: only the arrow is reset, and the label keeps its text.
     */
    private void setMenuStyleCollapsed(boolean isLeft) {
        if (isLeft) {
            this.filterLeftIc.setUp(false);
        } else {
            this.filterRightIc.setUp(false);
        }
    }

    /**
     * Maps a menu text back onto the filter fields. Sort texts change orderByTime and save it;
     * status texts rebuild statusList. Any pick reloads the list, even one that matches the
     * current choice.
     */
    private void updatePageData(String menuText) {
        if (menuText == null) {
            return;
        }

        if (menuText.equals(MENU_ITEM_ORDER_CREATE_TIME)) {
            orderByTime = ORDER_BY_CREATE_TIME;
            setOrderData(orderByTime);
        } else if (menuText.equals(MENU_ITEM_ORDER_PUBLISH_TIME)) {
            orderByTime = ORDER_BY_PUBLISH_TIME;
            setOrderData(orderByTime);
        }

        if (menuText.equals(MENU_ITEM_STATUS_ALL)) {
            statusList.clear();
        } else if (menuText.equals(MENU_ITEM_STATUS_PUBLISHED)) {
            statusList.clear();
            statusList.add(STATUS_PUBLISHED);
            statusList.add(STATUS_PARTIAL_FINISHED);
            statusList.add(STATUS_ALL_FINISHED_NOT_JUDGED);
            statusList.add(STATUS_ALL_FINISHED_JUDGED);
            statusList.add(STATUS_NOT_JUDGED_OR_NOT_VIEWED);
        } else if (menuText.equals(MENU_ITEM_STATUS_PUBLISH_SCHEDULED)) {
            statusList.clear();
            statusList.add(STATUS_PUBLISH_SCHEDULED);
        }

        refresh(true);
    }

    /**
     * Loads the first page: last id 0 and offset 0. With showLoading true, a full overlay covers
     * the fragment; with false, the call came from pull-to-refresh, so the refresh header is
     * closed instead.
     */
    public void refresh(boolean showLoading) {

        if (showLoading)
            showFragLoading("", STYLE_TRANSPARENT.intValue());

        clazzHwAdapter.setOrderByTime(orderByTime);
        networkManager.getClassHomeworkList(classId, HW_PAGE_SIZE, statusList, 0, 0, orderByTime, new RequestListener<ClassHwListResponse>() {
            @Override
            public void onSuccess(ClassHwListResponse response) {
                // Whichever indicator was started must be the one stopped, or the overlay or
                // header stays on screen.
                if (showLoading)
                    hideFragLoading();
                else
                    clazzHwlistSrl.finishRefresh();

                classHomeworkList.clear();
                hideFragHintView(hintView);

                // An empty or null page replaces the list with a hint image, using text that
                // depends on the tab type; otherwise the new page replaces the old rows.
                if (DataUtils.isListEmpty(response.classHwList)) {

                    String hintStr = type == TYPE_FINISHED ?
                            Utils.getApp().getString(R.string.te_string_id1125)
                            : Utils.getApp().getString(R.string.te_string_id1126);
                    showFragHintView(hintView, R.drawable.bg_noneexercises_0, hintStr, hintListener);
                } else
                    classHomeworkList.addAll(response.classHwList);

                clazzHwAdapter.notifyDataSetChanged();
                // Load-more is enabled only after a full page. For example, 15 items enable it,
                // while 12 items, or none, disable it.
                clazzHwlistSrl.setEnableLoadMore(response.classHwList != null && response.classHwList.size() == HW_PAGE_SIZE);
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                if (showLoading)
                    hideFragLoading();
                else
                    clazzHwlistSrl.finishRefresh(false);

                networkManager.handleNetworkFailure(e, t);
                // On failure the rows already shown stay in place; the no-network hint appears
                // only when there is nothing to show.
                if (classHomeworkList.size() == 0) {
                    showFragHintView(hintView, R.drawable.bg_nonenet, hintListener);
                }
            }
        });
    }

    /**
     * Fetches the next page after the last shown row. It sends that row's id and the current count
     * as the offset; after one full page, that is the 15th item's id and offset 15. It reads the
     * last element, so it needs a non-empty list, which holds because load-more is only enabled
     * after a full page.
     */
    public void loadMore() {
        networkManager.getClassHomeworkList(classId, HW_PAGE_SIZE,
                statusList, classHomeworkList.get(classHomeworkList.size() - 1).id, classHomeworkList.size(), orderByTime, new RequestListener<ClassHwListResponse>() {
                    @Override
                    public void onSuccess(ClassHwListResponse response) {
                        clazzHwlistSrl.finishLoadMore();
                        // New rows are appended; a null page just ends loading and disables
                        // load-more.
                        if (response.classHwList != null)
                            classHomeworkList.addAll(response.classHwList);
                        clazzHwAdapter.notifyDataSetChanged();
                        clazzHwlistSrl.setEnableLoadMore(response.classHwList != null && response.classHwList.size() == HW_PAGE_SIZE);
                    }

                    @Override
                    public void onFailure(BaseException e, Throwable t) {
                        networkManager.handleNetworkFailure(e, t);
                        clazzHwlistSrl.finishLoadMore(false);
                    }
                });
    }

    /**
     * 根据hwId更新列表中对应作业的统计数据
     */
    private void simulateRefresh(Integer hwId) {
        // The homework is found by id in the current list. Its counts are copied onto the existing
        // row, and the row is dropped when nothing is left to handle. If the id isn't in the list,
        // only the loading overlay is shown and hidden.
        showFragLoading(null);
        networkManager.getClassHomeworkInfo(hwId, new RequestListener<ClassHwInfoResponse>() {
            @Override
            public void onSuccess(ClassHwInfoResponse response) {
                hideFragLoading();
                ClassHomework homework = response.classHomework;
                for (int i = 0; i < classHomeworkList.size(); i++) {
                    ClassHomework old = classHomeworkList.get(i);
                    if (homework.id != old.id) continue; //跳过非匹配作业
                    old.practiceUnviewedCount = homework.practiceUnviewedCount;
                    old.finishedCount = homework.finishedCount;
                    old.unfinishedCount = homework.unfinishedCount;
                    old.judgedCount = homework.judgedCount;
                    old.giveupCount = homework.giveupCount;
                    // For homework types 14, 15, 17 and 18, the row stays while unviewed practice
                    // remains; for any other type, it stays while at least one student has
                    // finished.
                    byte oldHwType = old.resolveHomeworkType();
                    if (oldHwType == 14
                            || oldHwType == 15 || oldHwType == 17 || oldHwType == 18) {
                        if (old.practiceUnviewedCount == 0) //全部已阅或0提交
                            classHomeworkList.remove(old);
                    } else {
                        if (old.finishedCount == 0) //未有学生提交
                            classHomeworkList.remove(old);
                    }
                    // After a removal the list may be empty. The hint then uses the same text as
                    // an empty first page on the finished tab.
                    clazzHwAdapter.notifyDataSetChanged();
                    if (DataUtils.isListEmpty(classHomeworkList)) {
                        String hintStr = Utils.getApp().getString(R.string.te_string_id1125);
                        showFragHintView(hintView, R.drawable.bg_noneexercises_0, hintStr, hintListener);
                    }
                    // Stops at the first match, so the loop never goes on after the list has been
                    // changed by remove.
                    break;
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                hideFragLoading();
                networkManager.handleNetworkFailure(e, t);
            }
        });
    }

    /**
     * Shows or hides all four filter controls together, so the labels and arrows never get out of
     * step.
     */
    private void isShowFilter(boolean isShow) {
        if (isShow) {
            this.filterRightTv.setVisibility(View.VISIBLE);
            this.filterRightIc.setVisibility(View.VISIBLE);
            this.filterLeftTv.setVisibility(View.VISIBLE);
            this.filterLeftIc.setVisibility(View.VISIBLE);
        } else {
            this.filterRightTv.setVisibility(View.GONE);
            this.filterRightIc.setVisibility(View.GONE);
            this.filterLeftTv.setVisibility(View.GONE);
            this.filterLeftIc.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the sort code as a string under a key that ends with the teacher id, so each teacher
     * keeps their own order. For example, teacher 42 uses "HOMEWORK_LIST_SORT_ORDER_42". Nothing
     * is saved when there is no teacher info or no context.
     */
    private void setOrderData(Integer orderBy) {
        TeacherInfoResponse teacherInfo = TeacherManager.GetInstance().getTeacherInfoResponse();
        if (teacherInfo == null || teacherInfo.teacher == null) return;
        int teacherId = teacherInfo.teacher.id;
        if (getContext() == null) return;
        String prefKey = "HOMEWORK_LIST_SORT_ORDER_" + teacherId;
        SharePreferenceUtils.instance(getContext()).updateValue(prefKey, orderBy.toString());
    }

    /**
     * Reads back the value written by setOrderData for the current teacher. It returns null when
     * there is no teacher, no context or no stored value, and the caller then keeps its default. A
     * stored value is parsed with Integer.parseInt, which throws NumberFormatException on text
     * that isn't a number.
     */
    private Integer getOrderData() {
        TeacherInfoResponse teacherInfo = TeacherManager.GetInstance().getTeacherInfoResponse();
        if (teacherInfo == null || teacherInfo.teacher == null) return null;
        int teacherId = teacherInfo.teacher.id;
        String prefKey = "HOMEWORK_LIST_SORT_ORDER_" + teacherId;
        if (getContext() == null) return null;
        String value = SharePreferenceUtils.instance(getContext()).getValue(prefKey);
        if (value != null) {
            return Integer.parseInt(value);
        }
        return null;
    }
}
