/*
 * Builds the student's course tab as a single RecyclerView whose rows updateCourseInfoView throws
 * away and rebuilds whenever student info, a page of classes or the event entrance data arrives.
 * refresh issues the requests together: student info, which is tied to the loading overlay or the
 * pull-to-refresh header, then the first class page, events, badges and unread counts, each gated
 * on whether the tab's module configuration contains the matching node. The fragment and
 * CourseInfoAdapter share one viewItemList, so the adapter renders rows in the order they were
 * built and can also remove event rows itself. FunctionPagerAdapter lays out the function
 * shortcuts as grid pages inside one row, and VerticalImageSpan centres the trailing icon drawn
 * after class and event titles.
 */
package com.zalbevia.student.fragment;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.GlobalNavigationActivity;
import com.zalbevia.student.activity.MessageListActivity;
import com.zalbevia.student.activity.SetMyClassActivity;
import com.zalbevia.student.activity.TabActivity;
import com.zalbevia.student.activity.event.EventCompetitionDetailActivity;
import com.zalbevia.student.activity.event.EventDetailActivity;
import com.zalbevia.student.activity.hw.HwJumpCoverActivity;
import com.zalbevia.student.activity.hw.course.CourseClassActivity;
import com.zalbevia.student.consts.AppNodeConsts;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.manager.AppModuleNodeManager;
import com.zalbevia.student.manager.BadgeManager;
import com.zalbevia.student.manager.EventHomeShowManager;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.manager.StudentManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.BadgeListResponse;
import com.zalbevia.student.response.EntranceResponse;
import com.zalbevia.student.response.MessageCountResponse;
import com.zalbevia.student.response.StudentClassHomeResponse;
import com.zalbevia.student.response.StudentInfoResponse;
import com.zalbevia.student.response.StudentNoticeUnreadCountResponse;
import com.zalbevia.student.response.vo.AppModuleNode;
import com.zalbevia.student.response.vo.Badge;
import com.zalbevia.student.response.vo.Event;
import com.zalbevia.student.response.vo.Organization;
import com.zalbevia.student.response.vo.StudentClass;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.student.utils.GlideApp.GlideApp;
import com.zalbevia.student.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.RoundTextView;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lazily loaded tab. Nothing is fetched in onViewCreated; the first data pass runs from
 * onLazyLoadData. tabRootAppModuleNode, activity, studentManager and getNetworkManager are not
 * declared here, so they come from the BaseFragment hierarchy. tabRootAppModuleNode is the
 * configuration tree that every isAppModuleExist and findAppModuleNodeByType lookup in this class
 * is made against.
 */
public class TabCourseFragment extends BaseFragment {

    private static final String TAG = "TabCourseFragment";
    /**
     * Used as the number of classes requested per page and, in updateClazzModuleView, as the cap
     * on homework rows shown under each class card. With 3, a student with 7 classes loads them as
     * pages of 3, 3 and 1.
     */
    private static final int PAGE_SIZE = 3;      //班级分页数

    private View rootView;
    private SmartRefreshLayout courseInfoSrl;
    private View loadingView;
    private RecyclerView courseInfoRv;
    private CourseInfoAdapter courseInfoAdapter;
    /**
     * updateCourseInfoView reads organization from this without a null check, so it must be set
     * before any rebuild. updateView fills it from StudentManager, and each successful
     * student-info request replaces it.
     */
    private StudentInfoResponse studentInfoResponse;
    /**
     * Last class-page response received, or null before the first one. Its totalCount is compared
     * with studentClassList.size() to decide whether every class has been loaded. Only once they
     * are equal do the event rows and the bottom placeholder get built.
     */
    private StudentClassHomeResponse studentClassHomeResponse;
    private EntranceResponse entranceResponse;
    /**
     * Classes from every page received so far, in the order received. Only a successful page-1
     * response clears it, so a pull-to-refresh replaces the list and a load-more appends to it.
     */
    private List<StudentClass> studentClassList;
    /**
     * The same list instance is handed to CourseInfoAdapter, and the adapter also removes rows
     * from it directly. It must therefore be changed in place with clear and add, never
     * reassigned, or the adapter would keep rendering the old list.
     */
    private List<ViewItem> viewItemList;
    private AppModuleNodeManager appModuleNodeManager;


    /**
     * Marker event. Receiving it runs refresh(false), which reloads everything without showing the
     * loading overlay.
     */
    public static class RefreshEvent extends EventConsts.BaseEvent<Object> {
    }

    /**
     * Refresh on the header path: success or failure calls finishRefresh on courseInfoSrl instead
     * of hiding the overlay.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshEvent event) {
        refresh(false);
    }

    /**
     * Homework changes reload with the loading overlay shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventConsts.HwUpdateEvent event) {
        refresh(true);
    }

    /**
     * Only rebuilds the rows from the data already held; no request is made. studentInfoResponse
     * must already be set for this to work.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventConsts.InfoUpdateEvent event) {
        updateCourseInfoView();
    }

    /**
     * Class changes reload with the loading overlay shown, starting again from class page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventConsts.ClassUpdateEvent event) {
        refresh(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_course, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData must run first: initView passes viewItemList to the adapter, and that list
        // would still be null if the order were reversed.
        initData();
        initView();
    }

    @Override
    protected void onLazyLoadData() {
        // The first real data pass: draw the rows from cached data, then reload with the overlay
        // shown.
        super.onLazyLoadData();
        updateView();
    }

    private void initData() {
        appModuleNodeManager = AppModuleNodeManager.GetInstance();
        studentClassList = new ArrayList<>();
        viewItemList = new ArrayList<>();
    }

    private void initView() {
        rootView = getView();
        courseInfoSrl = rootView.findViewById(R.id.course_info_srl);
        loadingView = rootView.findViewById(R.id.loadingview);
        courseInfoRv = rootView.findViewById(R.id.course_info_rv);
        SmartRefreshLayoutUtils.initSRLDefaultHeader(courseInfoSrl, activity);
        // Lets the load-more footer trigger even when the rows do not fill the screen. With only a
        // few cards, the next class page could otherwise never be requested.
        courseInfoSrl.setEnableLoadMoreWhenContentNotFull(true);
        courseInfoSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The next page number comes from the number of classes already held. With 3
                // loaded and a page size of 3, 3 / 3 + 1 requests page 2; with 6 loaded it
                // requests page 3.
                getStudentClassHome(studentClassList.size() / PAGE_SIZE + 1);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh reloads everything. Passing false makes the student-info
                // callbacks close the refresh header rather than the overlay.
                refresh(false);
            }
        });

        courseInfoRv.setLayoutManager(new LinearLayoutManager(activity));
        courseInfoAdapter = new CourseInfoAdapter(activity, viewItemList);
        courseInfoRv.setAdapter(courseInfoAdapter);
    }


    private void updateView() {
        // Takes the cached student info from StudentManager so rows can be drawn straight away,
        // before refresh(true) fetches fresh data.
        studentInfoResponse = StudentManager.GetInstance().getStudentInfoResponse();

        //初始化数据
        updateCourseInfoView();

        //请求刷新
        refresh(true);
    }

    private void updateCourseInfoView() {
        // Every call rebuilds the whole list. Rows go in a fixed order: header, function grid,
        // class cards, event cards, then the bottom placeholder.
        viewItemList.clear();
        // A student with no organization gets the header, if it is configured, plus a single
        // no-class row. Both refresh and load-more are disabled, so none of the paging below
        // applies. The header row's data is null here, which sends updateOrgInfoModuleView to its
        // default-name branch.
        if (studentInfoResponse.organization == null) {
            AppModuleNode headerNode = appModuleNodeManager.findAppModuleNodeByType(tabRootAppModuleNode, AppModuleNode.TYPE_STUDENT_CLASS_TAB_HEADER);
            if (headerNode != null) {
                ViewItem viewItem = new ViewItem();
                viewItem.type = ViewItem.VIEW_TYPE_HEADER;
                viewItem.data = studentInfoResponse.organization;
                viewItem.appModuleNode = headerNode;
                viewItemList.add(viewItem);
            }

            //添加无班级模块
            ViewItem viewItem = new ViewItem();
            viewItem.type = ViewItem.VIEW_TYPE_NO_CLASS;
            viewItemList.add(viewItem);

            courseInfoSrl.setEnableRefresh(false);
            courseInfoSrl.setEnableLoadMore(false);
        } else {
            // Load-more is not switched on here. getStudentClassHome enables it only while more
            // classes remain, and refresh disables it when there is no class module.
            courseInfoSrl.setEnableRefresh(true);
            //组织
            if (appModuleNodeManager.isAppModuleExist(tabRootAppModuleNode, AppModuleNode.TYPE_STUDENT_CLASS_TAB_HEADER)) {
                AppModuleNode node = appModuleNodeManager.findAppModuleNodeByType(tabRootAppModuleNode, AppModuleNode.TYPE_STUDENT_CLASS_TAB_HEADER);
                ViewItem viewItem = new ViewItem();
                viewItem.type = ViewItem.VIEW_TYPE_HEADER;
                viewItem.data = studentInfoResponse.organization;
                viewItem.appModuleNode = node;
                viewItemList.add(viewItem);
            }

            //功能模块
            if (appModuleNodeManager.isAppModuleExist(tabRootAppModuleNode, AppModuleNode.TYPE_STUDENT_CLASS_TAB_FUNCTION)) {
                AppModuleNode node = appModuleNodeManager.findAppModuleNodeByType(tabRootAppModuleNode, AppModuleNode.TYPE_STUDENT_CLASS_TAB_FUNCTION);
                ViewItem viewItem = new ViewItem();
                viewItem.type = ViewItem.VIEW_TYPE_FUNCTION;
                viewItem.appModuleNode = node;
                viewItemList.add(viewItem);
            }

            //班级
            if (appModuleNodeManager.isAppModuleExist(tabRootAppModuleNode, AppModuleNode.TYPE_STUDENT_CLASS_TAB_CLASS_LIST)) {
                AppModuleNode node = appModuleNodeManager.findAppModuleNodeByType(tabRootAppModuleNode, AppModuleNode.TYPE_STUDENT_CLASS_TAB_CLASS_LIST);
                List<StudentClass> studentClassList = this.studentClassList;
                for (int i = 0; i < studentClassList.size(); i++) {
                    StudentClass studentClass = studentClassList.get(i);
                    ViewItem viewItem = new ViewItem();
                    viewItem.type = ViewItem.VIEW_TYPE_CLASS;
                    viewItem.data = studentClass;
                    viewItem.appModuleNode = node;
                    // Only the first class row shows the module title bar; the rows after it in
                    // the same run hide theirs.
                    if (i == 0) {
                        viewItem.isFirstViewSameModule = true;
                    }
                    viewItemList.add(viewItem);
                }
            }

            //活动
            if (appModuleNodeManager.isAppModuleExist(tabRootAppModuleNode, AppModuleNode.TYPE_STUDENT_CLASS_TAB_EVENT_LIST)) {
                // Events are added only when there is no class module, or when every class has
                // been loaded. This keeps event rows from sitting above class pages that load-more
                // could still append. Example: totalCount 7 with 3 loaded adds no events; with 7
                // loaded they appear.
                if (!appModuleNodeManager.isAppModuleExist(tabRootAppModuleNode, AppModuleNode.TYPE_STUDENT_CLASS_TAB_CLASS_LIST) ||
                        (studentClassHomeResponse != null && studentClassHomeResponse.totalCount == studentClassList.size())) {
                    AppModuleNode node = appModuleNodeManager.findAppModuleNodeByType(tabRootAppModuleNode, AppModuleNode.TYPE_STUDENT_CLASS_TAB_EVENT_LIST);
                    if (entranceResponse != null && !DataUtils.isListEmpty(entranceResponse.events)) {
                        List<Event> eventList = entranceResponse.events;
                        // A null hidden list means nothing is hidden. n counts only the events
                        // actually shown, so the first visible event gets the module title even if
                        // earlier events were hidden.
                        List<Long> homePageHiddenEventList = EventHomeShowManager.getInstance().getHomePageHiddenEventList(activity);
                        int n = 0;
                        for (int i = 0; i < eventList.size(); i++) {
                            Event event = eventList.get(i);
                            if (homePageHiddenEventList == null || !homePageHiddenEventList.contains(event.id)) {
                                ViewItem viewItem = new ViewItem();
                                viewItem.type = ViewItem.VIEW_TYPE_EVENT;
                                viewItem.data = event;
                                viewItem.appModuleNode = node;
                                if (n == 0) {
                                    viewItem.isFirstViewSameModule = true;
                                }
                                viewItemList.add(viewItem);
                                n++;
                            }
                        }
                    }
                }
            }

            //占位
            if (appModuleNodeManager.isAppModuleExist(tabRootAppModuleNode, AppModuleNode.TYPE_STUDENT_CLASS_TAB_EVENT_LIST)) {
                // The placeholder goes last, and only once the list is complete. With an event
                // module, that means either no class module or all classes loaded. With only a
                // class module, it means all classes loaded. With neither module, the placeholder
                // is always added.
                if ((appModuleNodeManager.isAppModuleExist(tabRootAppModuleNode, AppModuleNode.TYPE_STUDENT_CLASS_TAB_CLASS_LIST) &&
                        studentClassHomeResponse != null && studentClassHomeResponse.totalCount == studentClassList.size()) || !appModuleNodeManager.isAppModuleExist(tabRootAppModuleNode, AppModuleNode.TYPE_STUDENT_CLASS_TAB_CLASS_LIST)) {
                    ViewItem viewItem = new ViewItem();
                    viewItem.type = ViewItem.VIEW_TYPE_PLACEHOLDER;
                    viewItemList.add(viewItem);
                }
            } else if (appModuleNodeManager.isAppModuleExist(tabRootAppModuleNode, AppModuleNode.TYPE_STUDENT_CLASS_TAB_CLASS_LIST)) {
                if (studentClassHomeResponse != null && studentClassHomeResponse.totalCount == studentClassList.size()) {
                    ViewItem viewItem = new ViewItem();
                    viewItem.type = ViewItem.VIEW_TYPE_PLACEHOLDER;
                    viewItemList.add(viewItem);
                }
            } else {
                ViewItem viewItem = new ViewItem();
                viewItem.type = ViewItem.VIEW_TYPE_PLACEHOLDER;
                viewItemList.add(viewItem);
            }
        }
        // The whole list may have changed, so a full refresh of the adapter is issued rather than
        // item-level notifications.
        courseInfoAdapter.notifyDataSetChanged();
    }


    private void refresh(final boolean showLoading) {
        // The student-info request is the only one tied to the loading view or the refresh header.
        // Its success also rebuilds the rows, as the class and event callbacks do.
        getClassStudentInfo(showLoading);

        //获取班级列表
        if (appModuleNodeManager.isAppModuleExist(tabRootAppModuleNode, AppModuleNode.TYPE_STUDENT_CLASS_TAB_CLASS_LIST)) {
            // Always page 1. Its success clears studentClassList, so a refresh replaces the
            // classes rather than duplicating them.
            getStudentClassHome(1);
        } else {
            // getStudentClassHome is the only place that turns load-more on. Without a class
            // module it has to be off, because there is nothing to page.
            courseInfoSrl.setEnableLoadMore(false);
        }

        //获取活动列表
        if (appModuleNodeManager.isAppModuleExist(tabRootAppModuleNode, AppModuleNode.TYPE_STUDENT_CLASS_TAB_EVENT_LIST)) {
            getEventEntranceInfo();
        }

        //获取徽章列表
        getBudgeList();


        //根据动态配置加载所需数据
        //消息
        if (appModuleNodeManager.isAppModuleExist(tabRootAppModuleNode, AppModuleNode.TYPE_STUDENT_CLASS_TAB_MESSAGE)) {
            getMessageUnreadCount();
        }

        //公告
        if (appModuleNodeManager.isAppModuleExist(tabRootAppModuleNode, AppModuleNode.TYPE_STUDENT_CLASS_TAB_ANNOUNCEMENT)) {
            getNoticeUnreadCount();
        }
    }


    private void getClassStudentInfo(final boolean showLoading) {
        // showLoading chooses which indicator this request owns: the overlay when true, the
        // refresh header when false. Both callbacks close the same one.
        if (showLoading) {
            showFragLoadingView(loadingView);
        }
        getNetworkManager().getStudentInfo(new RequestListener<StudentInfoResponse>() {
            @Override
            public void onSuccess(StudentInfoResponse result) {
                if (showLoading) {
                    hideFragLoadingView(loadingView);
                } else {
                    courseInfoSrl.finishRefresh(true);
                }
                studentInfoResponse = result;
                // Storing the result in StudentManager means a later updateView starts from these
                // values rather than older cached ones.
                studentManager.setStudentInfoResponse(result);
                updateCourseInfoView();
            }

            @Override
            public void onFailure(BaseException e, Throwable cause) {
                if (showLoading) {
                    hideFragLoadingView(loadingView);
                } else {
                    courseInfoSrl.finishRefresh(false);
                }
                // On failure the rows keep their previous content; only the indicator is closed
                // and the error is handed to the network manager.
                getNetworkManager().handleNetworkFailure(e, cause);
            }
        });
    }

    private void getStudentClassHome(final int pageNumber) {
        getNetworkManager().getStudentClassHome(PAGE_SIZE, pageNumber, new RequestListener<StudentClassHomeResponse>() {
            @Override
            public void onSuccess(StudentClassHomeResponse result) {
                // Page 1 comes from refresh, not from the load-more footer, so only later pages
                // have a footer animation to finish.
                if (pageNumber != 1) {
                    courseInfoSrl.finishLoadMore(true);
                }
                studentClassHomeResponse = result;
                if (pageNumber == 1) {
                    studentClassList.clear();
                }
                // Pages are appended in arrival order. A later page that returned before page 1
                // would be wiped out by page 1's clear.
                studentClassList.addAll(result.classList);
                updateCourseInfoView();
                // Load-more stays enabled while fewer classes are held than totalCount. With
                // totalCount 7: after page 1 (3 held) it stays on, and after page 3 (7 held) it
                // turns off.
                courseInfoSrl.setEnableLoadMore(studentClassList.size() >= result.totalCount ? false : true);
            }

            @Override
            public void onFailure(BaseException e, Throwable cause) {
                if (pageNumber != 1) {
                    courseInfoSrl.finishLoadMore(false);
                }
                getNetworkManager().handleNetworkFailure(e, cause);
            }
        });
    }

    private void getEventEntranceInfo() {
        getNetworkManager().getEventEntranceInfoV2(new RequestListener<EntranceResponse>() {
            @Override
            public void onSuccess(EntranceResponse result) {
                entranceResponse = result;
                // The event list is also given to EventHomeShowManager before the rows are rebuilt
                // from entranceResponse.
                EventHomeShowManager.getInstance().setEventList(result.events);
                updateCourseInfoView();
            }

            @Override
            public void onFailure(BaseException e, Throwable cause) {
                getNetworkManager().handleNetworkFailure(e, cause);
            }
        });
    }

    private void getBudgeList() {
        getNetworkManager().getBudgeList(new RequestListener<BadgeListResponse>() {
            @Override
            public void onSuccess(BadgeListResponse result) {
                // Each badge is stored under its own position. An empty or missing list changes
                // nothing, and a failed request also leaves every badge as it was.
                if (result.badgeList != null && result.badgeList.size() > 0) {
                    for (int i = 0; i < result.badgeList.size(); i++) {
                        Badge badge = result.badgeList.get(i);
                        BadgeManager.GetInstance().setServerBadgeData(badge.position, badge, true);
                    }
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable cause) {

            }
        });
    }

    private void getMessageUnreadCount() {
        getNetworkManager().getMessageUnreadCount(new RequestListener<MessageCountResponse>() {
            @Override
            public void onSuccess(MessageCountResponse result) {
                // A count above zero sets the extra badge to that count. Zero or less consumes it,
                // so the badge clears once the server reports nothing unread. A failed request
                // leaves the badge unchanged.
                if (result.count > 0) {
                    BadgeManager.GetInstance().setExtraBadgeData((byte) 19, result.count, true);
                } else {
                    BadgeManager.GetInstance().consumeExtraBadge((byte) 19, true);
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable cause) {

            }
        });
    }

    private void getNoticeUnreadCount() {
        getNetworkManager().getNoticeUnreadCount(new RequestListener<StudentNoticeUnreadCountResponse>() {
            @Override
            public void onSuccess(StudentNoticeUnreadCountResponse response) {
                // Same rule as the message count, applied to the notice badge key: positive counts
                // set it, anything else consumes it.
                if (response.count > 0) {
                    BadgeManager.GetInstance().setExtraBadgeData((byte) 6, response.count, true);
                } else {
                    BadgeManager.GetInstance().consumeExtraBadge((byte) 6, true);
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable cause) {

            }
        });
    }

    /**
     * Renders the fragment's viewItemList. Each row's type field is used directly as the
     * RecyclerView view type, so the ViewItem constants select both the layout and the bind
     * method.
     */
    class CourseInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<ViewItem> viewItemList;
        private final BaseActivity activity;
        private final LayoutInflater layoutInflater;

        public CourseInfoAdapter(BaseActivity activity, List<ViewItem> viewItemList) {
            this.viewItemList = viewItemList;
            this.activity = activity;
            this.layoutInflater = LayoutInflater.from(activity);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            // A type with no case here returns a null holder, so every row added to viewItemList
            // must use one of the six ViewItem constants.
            switch (viewType) {
                case ViewItem.VIEW_TYPE_HEADER:
                    //header
                    View view = layoutInflater.inflate(R.layout.item_tab_course_header_module, parent, false);
                    viewHolder = new CourseInfoHeaderViewHolder(view);
                    break;
                case ViewItem.VIEW_TYPE_FUNCTION:
                    //function
                    view = layoutInflater.inflate(R.layout.item_tab_course_function_module, parent, false);
                    viewHolder = new CourseInfoFunctionViewHolder(view);
                    break;
                case ViewItem.VIEW_TYPE_CLASS:
                    //class
                    view = layoutInflater.inflate(R.layout.item_tab_course_class_module, parent, false);
                    viewHolder = new CourseInfoClassViewHolder(view);
                    break;
                case ViewItem.VIEW_TYPE_EVENT:
                    //event
                    view = layoutInflater.inflate(R.layout.item_tab_course_event_module, parent, false);
                    viewHolder = new CourseInfoEventViewHolder(view);
                    break;
                case ViewItem.VIEW_TYPE_PLACEHOLDER:
                    //placeholder
                    view = layoutInflater.inflate(R.layout.item_tab_course_bottom_placeholder, parent, false);
                    viewHolder = new CourseInfoPlaceholderViewHolder(view);
                    break;
                case ViewItem.VIEW_TYPE_NO_CLASS:
                    //no class
                    view = layoutInflater.inflate(R.layout.item_tab_course_no_class_module, parent, false);
                    viewHolder = new CourseInfoNoClassHolder(view);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewItem viewItem = viewItemList.get(position);
            int viewType = getItemViewType(position);
            // Placeholder rows have no case because they carry no data; the no-class row only
            // needs its button listener.
            switch (viewType) {
                case ViewItem.VIEW_TYPE_HEADER:
                    //header info
                    updateOrgInfoModuleView(viewItem, (CourseInfoHeaderViewHolder) holder);
                    break;
                case ViewItem.VIEW_TYPE_FUNCTION:
                    //function module
                    updateFunctionModuleView(viewItem, (CourseInfoFunctionViewHolder) holder);
                    break;
                case ViewItem.VIEW_TYPE_CLASS:
                    //class module
                    updateClazzModuleView(viewItem, (CourseInfoClassViewHolder) holder);
                    break;
                case ViewItem.VIEW_TYPE_EVENT:
                    //event module
                    updateEventModuleView(viewItem, (CourseInfoEventViewHolder) holder);
                    break;
                case ViewItem.VIEW_TYPE_NO_CLASS:
                    updateNoClassModuleView(viewItem, (CourseInfoNoClassHolder) holder);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            if (DataUtils.isListEmpty(viewItemList)) {
                return 0;
            }
            return viewItemList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return viewItemList.get(position).type;
        }

        private void updateNoClassModuleView(ViewItem viewItem, CourseInfoNoClassHolder holder) {
            holder.addClassRtv.setOnClickListener(view -> {
                SetMyClassActivity.Start(activity);
            });
        }

        /**
         * Binds one event card. ruleType 1 and 3 use the common card, which has an icon after the
         * title and an optional status bar. ruleType 2 uses the rank card. Some values such as the
         * title tag and the click listeners are reset on every bind because holders are recycled.
         */
        private void updateEventModuleView(ViewItem viewItem, CourseInfoEventViewHolder holder) {
            final Event event = (Event) viewItem.data;

            // On confirmation the event id is saved as hidden, so later rebuilds filter it out.
            // The row is then removed from the shared list immediately. If it carried the module
            // title, the title moves to the next row of the same type, which is the next event
            // because events are built in one run.
            View.OnClickListener cancelShow = view -> {
                DialogUtils.showConfirmCancelDialog(activity, Utils.getApp().getString(R.string.st_string10), confirmView -> {
                    EventHomeShowManager.getInstance().setEventHomePageHidden(activity, event.id);
                    viewItemList.remove(viewItem);
                    if (viewItem.isFirstViewSameModule) {
                        for (int i = 0; i < viewItemList.size(); i++) {
                            ViewItem item = viewItemList.get(i);
                            if (item.type == viewItem.type) {
                                item.isFirstViewSameModule = true;
                                break;
                            }
                        }
                    }
                    notifyDataSetChanged();
                }, null);
            };

            // Common-card branch.
            if (event.ruleType == 1) {
                holder.itemCommonEventLl.setVisibility(View.VISIBLE);
                holder.itemRankEventLl.setVisibility(View.GONE);
                // The tag holds the last title bound to this TextView. When a recycled holder gets
                // the same title again, the spannable rebuild and the relayout pass below are
                // skipped.
                Object data = holder.itemCommonEventTitleTv.getTag();
                if (!event.title.equals(data)) {
                    // Two spaces are appended and the icon span covers the last one, so the icon
                    // always follows the text with one space of gap.
                    SpannableString spannableString = new SpannableString(event.title + "  ");
                    spannableString.setSpan(new VerticalImageSpan(activity, R.drawable.img_dianji), spannableString.length() - 1, spannableString.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.itemCommonEventTitleTv.setText(spannableString);
                    // getLayout is null until the view has been measured, so the runnable re-posts
                    // itself until a layout exists.
                    holder.itemCommonEventTitleTv.post(new Runnable() {
                        @Override
                        public void run() {
                            Layout layout = holder.itemCommonEventTitleTv.getLayout();
                            if (layout == null) {
                                holder.itemCommonEventTitleTv.post(this);
                                return;
                            }
                            // When the last line is ellipsized, the text is cut so the icon
                            // survives. Example: title plus two spaces is 22 characters and
                            // ellipsisCount is 5, so the first 16 characters are kept, then "…",
                            // then two spaces, and the icon span goes on the final space.
                            int ellipsisCount = layout.getEllipsisCount(layout.getLineCount() - 1);
                            if (ellipsisCount > 0) {
                                String text = holder.itemCommonEventTitleTv.getText().subSequence(0, (holder.itemCommonEventTitleTv.getText().length() - ellipsisCount) - 1) + "…";
                                SpannableString spannableString = new SpannableString(text + "  ");
                                spannableString.setSpan(new VerticalImageSpan(activity, R.drawable.img_dianji), spannableString.length() - 1, spannableString.length(),
                                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                holder.itemCommonEventTitleTv.setText(spannableString);
                            }
                        }
                    });
                }
                // The tag is set whether or not the text was rebuilt, so the comparison above
                // always sees the newest title.
                holder.itemCommonEventTitleTv.setTag(event.title);

                Glide.with(holder.itemCommonEventTitleTv.getContext()).load(event.coverUrl).into(holder.itemCommonEventBgRiv);

                // When the status bar is shown, only the top corners of the cover are rounded so
                // the bar can sit flush beneath it. Otherwise all four corners use 20dp.
                int dp20 = ViewUtils.dp2px(activity, 20);
                if (StringUtils.isNotEmpty(event.runningStepDeepLinkUrl)) {
                    holder.itemEventStatusContainer.setVisibility(View.VISIBLE);
                    holder.itemEventStatusTv.setText(Utils.getApp().getString(R.string.st_string9));
                    holder.itemCommonEventBgRiv.setCornerRadius(dp20, dp20, 0, 0);
                    // The status bar's button routes to the running-step deep link. The card's own
                    // click, set further down, uses deepLinkUrl instead.
                    holder.itemEventFinishRtv.setOnClickListener(view -> {
                        GlobalNavigationActivity.routeByLinkUrl(activity, event.runningStepDeepLinkUrl);
                    });
                } else {
                    holder.itemCommonEventBgRiv.setCornerRadius(dp20, dp20, dp20, dp20);
                    holder.itemEventStatusContainer.setVisibility(View.GONE);
                }

                holder.itemCommonEventCancelShowTv.setOnClickListener(cancelShow);
                holder.itemCommonEventCancelShowTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            } else if (event.ruleType == 3) {
                holder.itemCommonEventLl.setVisibility(View.VISIBLE);
                holder.itemRankEventLl.setVisibility(View.GONE);
                Object data = holder.itemCommonEventTitleTv.getTag();
                Log.i(TAG, "updateEventModuleView -> tag: " + data + ", event: " + event);
                if (!event.title.equals(data)) {
                    SpannableString spannableString = new SpannableString(event.title + "  ");
                    spannableString.setSpan(new VerticalImageSpan(activity, R.drawable.img_dianji), spannableString.length() - 1, spannableString.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.itemCommonEventTitleTv.setText(spannableString);
                    holder.itemCommonEventTitleTv.post(new Runnable() {
                        @Override
                        public void run() {
                            Layout layout = holder.itemCommonEventTitleTv.getLayout();
                            if (layout == null) {
                                holder.itemCommonEventTitleTv.post(this);
                                return;
                            }
                            int ellipsisCount = layout.getEllipsisCount(layout.getLineCount() - 1);
                            if (ellipsisCount > 0) {
                                String text = holder.itemCommonEventTitleTv.getText().subSequence(0, (holder.itemCommonEventTitleTv.getText().length() - ellipsisCount) - 1) + "…";
                                SpannableString spannableString = new SpannableString(text + "  ");
                                spannableString.setSpan(new VerticalImageSpan(activity, R.drawable.img_dianji), spannableString.length() - 1, spannableString.length(),
                                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                holder.itemCommonEventTitleTv.setText(spannableString);
                            }
                        }
                    });
                }
                holder.itemCommonEventTitleTv.setTag(event.title);
                Glide.with(holder.itemCommonEventTitleTv.getContext()).load(event.coverUrl).into(holder.itemCommonEventBgRiv);

                int dp20 = ViewUtils.dp2px(activity, 20);
                if (StringUtils.isNotEmpty(event.runningStepDeepLinkUrl)) {
                    holder.itemEventStatusContainer.setVisibility(View.VISIBLE);
                    holder.itemEventStatusTv.setText(Utils.getApp().getString(R.string.st_string9));
                    holder.itemCommonEventBgRiv.setCornerRadius(dp20, dp20, 0, 0);
                    holder.itemEventFinishRtv.setOnClickListener(view -> {
                        Toast.makeText(activity, "竖版不支持查看该内容，请使用横版查看", Toast.LENGTH_SHORT).show();
                    });
                } else {
                    holder.itemCommonEventBgRiv.setCornerRadius(dp20, dp20, dp20, dp20);
                    holder.itemEventStatusContainer.setVisibility(View.GONE);
                }

                holder.itemCommonEventCancelShowTv.setOnClickListener(cancelShow);
                holder.itemCommonEventCancelShowTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            } else if (event.ruleType == 2) {
                holder.itemCommonEventLl.setVisibility(View.GONE);
                holder.itemRankEventLl.setVisibility(View.VISIBLE);
                ImageManager.GetInstance().displayGlideImage(activity, event.coverUrl, holder.itemRankEventBgRiv, R.drawable.img_huodongkepian);
                holder.itemRankEventTitleTv.setText(event.title);
                holder.itemRankEventCancelShowTv.setOnClickListener(cancelShow);
                holder.itemRankEventCancelShowTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            }

            // The module title bar appears only on the row flagged as first of its run.
            if (viewItem.isFirstViewSameModule) {
                holder.itemModuleNameTv.setText(viewItem.appModuleNode.title);
                holder.itemHeaderRl.setVisibility(View.VISIBLE);
            } else {
                holder.itemHeaderRl.setVisibility(View.GONE);
            }

            // A non-empty deepLinkUrl always wins. Otherwise the detail screen is chosen by
            // ruleType, and any other ruleType does nothing on click.
            holder.itemView.setOnClickListener(view -> {
                if (StringUtils.isNotEmpty(event.deepLinkUrl)) {
                    GlobalNavigationActivity.routeByLinkUrl(activity, event.deepLinkUrl);
                } else if (event.ruleType == 1 || event.ruleType == 3) {
                    //普通排版
                    EventDetailActivity.StartWithGetDetail(activity, event.id);
                } else if (event.ruleType == 2) {
                    //排名排版
                    EventCompetitionDetailActivity.Start(activity, event.id);
                }
            });
        }

        private void updateClazzModuleView(ViewItem viewItem, CourseInfoClassViewHolder holder) {
            final StudentClass studentClass = (StudentClass) viewItem.data;
            List<StudentHomework> homeworkList = studentClass.studentHomeworkList;
            // The tip line appears only when unfinishedCount is positive, and the count is
            // formatted into a string resource.
            if (studentClass.unfinishedCount > 0) {
                holder.itemClassTipTv.setVisibility(View.VISIBLE);
                String text = String.format(Utils.getApp().getString(R.string.st_string6), studentClass.unfinishedCount);
                holder.itemClassTipTv.setText(text);
            } else {
                holder.itemClassTipTv.setVisibility(View.GONE);
            }

            if (studentClass.classInfo.teacher == null) {
                holder.itemClassTeacherNameTv.setVisibility(View.GONE);
            } else {
                holder.itemClassTeacherNameTv.setVisibility(View.VISIBLE);
                holder.itemClassTeacherNameTv.setText(studentClass.classInfo.teacher.name);
            }

            // Same tag cache, spacing and ellipsis trimming as the event titles, applied here to
            // the class name.
            Object tag = holder.itemClassNameTv.getTag();
            if (!studentClass.classInfo.info.equals(tag)) {
                SpannableString spannableString = new SpannableString(studentClass.classInfo.info + "  ");
                spannableString.setSpan(new VerticalImageSpan(activity, R.drawable.img_dianji), spannableString.length() - 1, spannableString.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.itemClassNameTv.setText(spannableString);
                holder.itemClassNameTv.post(new Runnable() {
                    @Override
                    public void run() {
                        Layout layout = holder.itemClassNameTv.getLayout();
                        if (layout == null) {
                            holder.itemClassNameTv.post(this);
                            return;
                        }
                        int ellipsisCount = layout.getEllipsisCount(layout.getLineCount() - 1);
                        if (ellipsisCount > 0) {
                            String text = holder.itemClassNameTv.getText().subSequence(0, (holder.itemClassNameTv.getText().length() - ellipsisCount) - 1) + "…";
                            SpannableString spannableString = new SpannableString(text + "  ");
                            spannableString.setSpan(new VerticalImageSpan(activity, R.drawable.img_dianji), spannableString.length() - 1, spannableString.length(),
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            holder.itemClassNameTv.setText(spannableString);
                        }
                    }
                });
            }
            holder.itemClassNameTv.setTag(studentClass.classInfo.info);
            // Homework rows are built fresh on every bind, so the old ones must be removed first
            // or a recycled card would accumulate rows.
            holder.itemClassHomeworkContainerLl.removeAllViews();

            int dp20 = ViewUtils.dp2px(activity, 20);
            if (homeworkList != null && homeworkList.size() > 0) {
                holder.itemClassHomeworkContainerLl.setVisibility(View.VISIBLE);
                holder.itemClassBgRiv.setCornerRadius(dp20, dp20, 0, 0);
                // At most PAGE_SIZE homework rows are shown. Example: 5 homework items give 3 rows
                // with 2 one-dp dividers between them and none after the last.
                for (int i = 0; i < Math.min(PAGE_SIZE, homeworkList.size()); i++) {
                    View homeworkItem = LayoutInflater.from(activity).inflate(R.layout.item_tab_course_class_homework, null);
                    addHomeworkItemView(holder.itemClassHomeworkContainerLl, homeworkItem, homeworkList.get(i));
                    if (Math.min(PAGE_SIZE, homeworkList.size()) > 0 && i < Math.min(PAGE_SIZE, homeworkList.size()) - 1) {
                        View view = new View(activity);
                        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_l));
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(activity, 1));
                        holder.itemClassHomeworkContainerLl.addView(view, layoutParams);
                    }
                }
            } else {
                // With no homework, the cover has all four corners rounded; with homework, the
                // list attaches under a cover rounded only at the top.
                holder.itemClassBgRiv.setCornerRadius(dp20, dp20, dp20, dp20);
                holder.itemClassHomeworkContainerLl.setVisibility(View.GONE);
            }

            if (viewItem.isFirstViewSameModule) {
                holder.itemModuleNameTv.setText(viewItem.appModuleNode.title);
                holder.itemHeaderRl.setVisibility(View.VISIBLE);
            } else {
                holder.itemHeaderRl.setVisibility(View.GONE);
            }

            ImageManager.GetInstance().displayGlideImage(activity, studentClass.classInfo.coverUrl, holder.itemClassBgRiv, R.drawable.img_yinyukapian);
            holder.itemClassBgRiv.setOnClickListener(view -> {
                // The course id is -1 when the class has no studentCourse.
                CourseClassActivity.Start(activity, studentClass.classInfo.id, studentClass.studentCourse != null ? studentClass.studentCourse.id : -1);
            });
        }

        /**
         * Fills one freshly inflated homework row and appends it to the container with a fixed
         * 70dp height. Because the row is new, any view not touched by the status switch keeps its
         * layout defaults, including the tip line outside status 3.
         */
        private void addHomeworkItemView(LinearLayout homeworkContainerLl, View homeworkItem, StudentHomework studentHomework) {
            TextView itemHomeworkTitleTv = homeworkItem.findViewById(R.id.item_homework_title_tv);
            TextView itemHomeworkTipTv = homeworkItem.findViewById(R.id.item_homework_tip_tv);
            RoundTextView itemHomeworkStatusRtv = homeworkItem.findViewById(R.id.item_homework_status_rtv);
            itemHomeworkTitleTv.setText(studentHomework.title);
            // Statuses 2 and 3 share styling, and 1 and 4 share the filled style with white text.
            // Status 3 additionally shows a tip when there is either an audio comment list or a
            // non-empty text comment. Any other status leaves the badge as inflated.
            switch (studentHomework.status) {
                case 1:
                    itemHomeworkStatusRtv.setSolidColor(ContextCompat.getColor(activity, R.color.yellow_q));
                    itemHomeworkStatusRtv.setTextColor(Color.WHITE);
                    itemHomeworkStatusRtv.setText(Utils.getApp().getString(R.string.st_string4));
                    break;
                case 2:
                    itemHomeworkStatusRtv.setSolidColor(ContextCompat.getColor(activity, R.color.white));
                    itemHomeworkStatusRtv.setTextColor(ContextCompat.getColor(activity, R.color.yellow_q));
                    itemHomeworkStatusRtv.setText(Utils.getApp().getString(R.string.st_string5));
                    break;
                case 3:
                    itemHomeworkStatusRtv.setSolidColor(ContextCompat.getColor(activity, R.color.white));
                    itemHomeworkStatusRtv.setTextColor(ContextCompat.getColor(activity, R.color.yellow_q));
                    itemHomeworkStatusRtv.setText(Utils.getApp().getString(R.string.st_string5));

                    if (DataUtils.isListEmpty(studentHomework.audioCmtDataList) && !StringUtils.isNotEmpty(studentHomework.comment)) {
                        itemHomeworkTipTv.setVisibility(View.GONE);
                    } else {
                        itemHomeworkTipTv.setVisibility(View.VISIBLE);
                        itemHomeworkTipTv.setText(Utils.getApp().getString(R.string.st_string7));
                    }

                    break;
                case 4:
                    itemHomeworkStatusRtv.setSolidColor(ContextCompat.getColor(activity, R.color.yellow_q));
                    itemHomeworkStatusRtv.setTextColor(Color.WHITE);
                    itemHomeworkStatusRtv.setText(Utils.getApp().getString(R.string.st_string5));
                    break;
                default:
                    break;
            }

            homeworkItem.setOnClickListener(view -> {
                // Rapid repeat taps are dropped. A status-4 homework shows a toast and does not
                // open.
                if (ViewUtils.isFastClick()) {
                    return;
                }

                if (4 == studentHomework.status) {
                    ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id921));
                    return;
                }

                HwJumpCoverActivity.Start(activity, studentHomework.id);
            });

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(activity, 70));
            homeworkContainerLl.addView(homeworkItem, layoutParams);
        }

        private void updateFunctionModuleView(ViewItem viewItem, CourseInfoFunctionViewHolder holder) {
            // Binding happens only once per holder: once a pager adapter is set, later binds
            // return early. Pages, height and indicator dots are all fixed at that first bind.
            if (holder.functionModuleContainerVp.getAdapter() != null) {
                return;
            }
            List<AppModuleNode> appModuleNodeList = appModuleNodeManager.findAppModuleSubNodeListByType(viewItem.appModuleNode, AppModuleNode.TYPE_STUDENT_CLASS_TAB_FUNCTION);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Cell width is the screen width minus 32dp and two 14dp column gaps (28dp), divided
            // by 3; height is width × 56/105. Example at 3× density on a 1080px screen: (1080 − 96
            // − 84) / 3 = 300, and 300 × 56 / 105 = 160. More than 3 nodes means two rows plus a
            // 14dp gap: 160 × 2 + 42 = 362.
            int itemHeight = (int) ((ScreenUtils.getScreenWidth() - ViewUtils.dp2px(activity, 32) - ViewUtils.dp2px(activity, 28)) / FunctionPagerAdapter.COLUMN_COUNT * 56f / 105f);
            if (appModuleNodeList.size() <= 3) {
                layoutParams.height = itemHeight;
            } else if (appModuleNodeList.size() > 3) {
                layoutParams.height = itemHeight * 2 + ViewUtils.dp2px(activity, 14);
            }
            holder.functionModuleContainerVp.setLayoutParams(layoutParams);
            holder.functionModuleContainerVp.setAdapter(new FunctionPagerAdapter(activity, appModuleNodeList));

            // Ceiling division. 7 nodes with 6 per page give (7 − 1) / 6 + 1 = 2 pages, 6 nodes
            // give 1. With an empty list Java's −1 / 6 is 0, so this still yields 1 and no dots
            // are drawn.
            final int pageCount = (appModuleNodeList.size() - 1) / FunctionPagerAdapter.PAGE_SIZE + 1;
            holder.functionModuleContainerVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The selected dot widens to 14dp in the accent colour and the others shrink
                    // to 6dp in grey. The dots are indexed as children 0..pageCount−1 of the
                    // indicator, which the loop below creates.
                    if (pageCount > 1) {
                        for (int i = 0; i < pageCount; i++) {
                            View spotView = holder.functionModuleIndicatorLl.getChildAt(i);
                            ImageView spotImg = spotView.findViewById(R.id.item_viewpager_spot_img);
                            ViewGroup.LayoutParams params = spotView.getLayoutParams();
                            if (i == position) {
                                spotImg.setImageDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.orange_e)));
                                params.width = ConvertUtils.dp2px(14);
                            } else {
                                params.width = ConvertUtils.dp2px(6);
                                spotImg.setImageDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.gray_f)));
                            }
                            spotView.setLayoutParams(params);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Dots are added only for more than one page. The first dot starts in the selected
            // style to match page 0, and each dot except the last gets a 6dp right margin.
            holder.functionModuleIndicatorLl.removeAllViews();
            if (pageCount > 1) {
                holder.functionModuleIndicatorLl.setVisibility(View.VISIBLE);
                for (int i = 0; i < pageCount; i++) {
                    View spotView = LayoutInflater.from(activity).inflate(R.layout.item_loopimgae_spot, holder.functionModuleIndicatorLl, false);
                    ImageView spotImg = spotView.findViewById(R.id.item_viewpager_spot_img);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ConvertUtils.dp2px(6), ConvertUtils.dp2px(6));
                    if (i == 0) {
                        spotImg.setImageDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.orange_e)));
                        params.width = ConvertUtils.dp2px(14);
                    } else {
                        spotImg.setImageDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.gray_f)));
                        params.width = ConvertUtils.dp2px(6);
                    }

                    if (i < pageCount - 1) {
                        params.rightMargin = ConvertUtils.dp2px(6);
                    }
                    holder.functionModuleIndicatorLl.addView(spotView, params);
                }
            } else {
                holder.functionModuleIndicatorLl.setVisibility(View.GONE);
            }
        }

        /**
         * Binds the header: a message entry taken from the header node's children, plus the
         * organization name and logo.
         */
        private void updateOrgInfoModuleView(ViewItem viewItem, CourseInfoHeaderViewHolder holder) {
            //消息入口，目前位置放在这儿
            AppModuleNode node = appModuleNodeManager.findAppModuleNodeByType(viewItem.appModuleNode, AppModuleNode.TYPE_STUDENT_CLASS_TAB_MESSAGE);
            if (node != null) {
                holder.messageRl.setVisibility(View.VISIBLE);
                holder.messageRl.setTag(node);
                holder.messageRl.setOnClickListener(view -> {
                    AppModuleNode appModuleNode = (AppModuleNode) view.getTag();
                    BaseActivity.Start(activity, MessageListActivity.class, appModuleNode.title);
                });
                ImageManager.GetInstance().displayGlideImage(activity, node.iconUrl, holder.messageIconIv, R.drawable.ic_xiaoxi);
                TabActivity.updateBadgeView(holder.messageRl, node);
            } else {
                // INVISIBLE rather than GONE keeps the entry's space, so the header layout does
                // not shift when no message node exists.
                holder.messageRl.setVisibility(View.INVISIBLE);
            }

            // The global defaults are applied first. A non-empty name or logo on the organization
            // then overrides them. With null data only the default name is set, and the icon keeps
            // whatever the layout or the previous bind left.
            if (viewItem.data != null) {
                holder.orgInfoNameTv.setText(GlobalSettingManager.getOrgName());
                holder.orgIconIv.setImageDrawable(GlobalSettingManager.getOrgIcon());
                if (viewItem.data instanceof Organization) {
                    Organization organization = (Organization) viewItem.data;
                    //组织名称
                    if (StringUtils.isNotEmpty(organization.name)) {
                        holder.orgInfoNameTv.setText(organization.name);
                    }

                    //组织头像
                    if (StringUtils.isNotEmpty(organization.logoUrl)) {
                        GlideApp.with(holder.itemView).load(organization.logoUrl).placeholder(R.drawable.logo).into(holder.orgIconIv);
                    }
                }
            } else {
                holder.orgInfoNameTv.setText(GlobalSettingManager.getOrgName());
            }
        }

        /**
         * ImageSpan that centres its drawable on the text line, used for the icon after class and
         * event titles.
         */
        public class VerticalImageSpan extends ImageSpan {
            public VerticalImageSpan(Drawable drawable) {
                super(drawable);
            }

            public VerticalImageSpan(BaseActivity context, int resourceId) {
                super(context, resourceId);
            }

            @Override
            public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
                Drawable drawable = getDrawable();
                Rect rect = drawable.getBounds();
                if (fm != null) {
                    Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                    int fontHeight = fmPaint.bottom - fmPaint.top;
                    int drHeight = rect.bottom - rect.top;
                    int centerY = drHeight / 2;
                    int fontCenterY = fontHeight / 4;
                    int top = -(centerY + fontCenterY);
                    int botton = centerY - fontCenterY;
                    fm.ascent = top;
                    fm.top = fm.ascent;
                    fm.descent = botton;
                    fm.bottom = fm.descent;
                }
                return rect.right;
            }

            @Override
            public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                Drawable drawable = getDrawable();
                canvas.save();
                int transY = ((bottom - top) - drawable.getBounds().bottom) / 2 + top;
                canvas.translate(x, transY);
                drawable.draw(canvas);
                canvas.restore();
            }
        }
    }

    /**
     * Pager for the function shortcuts. Each page is a GridLayout holding up to PAGE_SIZE nodes in
     * COLUMN_COUNT columns, and every cell uses the shared click listener below.
     */
    static class FunctionPagerAdapter extends PagerAdapter {
        /**
         * Not final, and read by updateFunctionModuleView for the row height and the dot count. A
         * change here changes those calculations too.
         */
        public static int PAGE_SIZE = 6;
        public static int COLUMN_COUNT = 3;
        private final BaseActivity activity;
        private final LayoutInflater layoutInflater;
        private final List<AppModuleNode> appModuleNodeList;
        private final int itemWidth;
        private final View.OnClickListener functionItemOnClickListener;

        public FunctionPagerAdapter(BaseActivity activity, List<AppModuleNode> appModuleNodeList) {
            this.activity = activity;
            this.layoutInflater = LayoutInflater.from(activity);
            this.appModuleNodeList = appModuleNodeList;
            // Must use the same formula as the row-height calculation in updateFunctionModuleView,
            // otherwise the cells would not fit the ViewPager's fixed height.
            this.itemWidth = (ScreenUtils.getScreenWidth() - ViewUtils.dp2px(activity, 32) - ViewUtils.dp2px(activity, 28)) / COLUMN_COUNT;
            // The node comes from the clicked view's tag, set in instantiateItem. Its server badge
            // is consumed only when it has a badgePosition, and then the link is routed.
            this.functionItemOnClickListener = view -> {
                AppModuleNode appModuleNode = (AppModuleNode) view.getTag();
                if (appModuleNode.badgePosition != null) {
                    BadgeManager.GetInstance().consumeServerBadge(appModuleNode.badgePosition, true);
                }
                GlobalNavigationActivity.routeByLinkUrl(activity, appModuleNode.linkUrl);
            };
        }


        @Override
        public int getCount() {
            if (DataUtils.isListEmpty(appModuleNodeList)) {
                return 0;
            }
            // Ceiling division of the node count by PAGE_SIZE. For example, 13 nodes give (13 − 1)
            // / 6 + 1 = 3 pages; an empty or null list gives 0.
            return (appModuleNodeList.size() - 1) / PAGE_SIZE + 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View functionPageView = layoutInflater.inflate(R.layout.item_tab_course_function_page, null);
            GridLayout functionContainerGl = functionPageView.findViewById(R.id.function_container_gl);

            // i walks the absolute indices of this page's slice, while index restarts at 0 for
            // grid placement. Example: 8 nodes on page 1 give i = 6, 7 with index 0, 1.
            for (int i = PAGE_SIZE * position, index = 0; i < Math.min((position + 1) * PAGE_SIZE, appModuleNodeList.size()); i++, index++) {
                View functionView = layoutInflater.inflate(R.layout.item_tab_course_function, null);
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                // Index maps row-major onto the 3-column grid: index 4 becomes row 1, column 1.
                // Cells after the first column get a 14dp left margin and rows after the first get
                // a 14dp top margin.
                int colunm = index % COLUMN_COUNT;
                int row = index / COLUMN_COUNT;
                layoutParams.columnSpec = GridLayout.spec(colunm);
                layoutParams.rowSpec = GridLayout.spec(row);
                layoutParams.width = itemWidth;
                layoutParams.height = (int) (itemWidth * 56f / 105f);
                if (colunm > 0) {
                    layoutParams.leftMargin = ViewUtils.dp2px(activity, 14);
                }
                if (row > 0) {
                    layoutParams.topMargin = ViewUtils.dp2px(activity, 14);
                }
                functionView.setLayoutParams(layoutParams);

                AppModuleNode subAppModuleNode = appModuleNodeList.get(i);
                Integer appNodeIconResId = AppNodeConsts.getDefaultIconRes(subAppModuleNode.type);
                Integer appNodeBgResId = AppNodeConsts.getDefaultBgRes(subAppModuleNode.type);
                RoundedImageView itemFunctionBgRiv = functionView.findViewById(R.id.item_function_bg_riv);
                RoundedImageView itemFunctionIconRiv = functionView.findViewById(R.id.item_function_icon_riv);
                TextView itemFunctionTitleTv = functionView.findViewById(R.id.item_function_title_tv);
                // A null default resource from AppNodeConsts means the image loads with no
                // placeholder; otherwise the default resource is passed as the placeholder.
                if (appNodeIconResId == null) {
                    ImageManager.GetInstance().displayGlideImage(activity, subAppModuleNode.iconUrl, itemFunctionIconRiv);
                } else {
                    ImageManager.GetInstance().displayGlideImage(activity, subAppModuleNode.iconUrl, itemFunctionIconRiv, appNodeIconResId);
                }
                if (appNodeBgResId == null) {
                    ImageManager.GetInstance().displayGlideImage(activity, subAppModuleNode.backgroundImageUrl, itemFunctionBgRiv);
                } else {
                    ImageManager.GetInstance().displayGlideImage(activity, subAppModuleNode.backgroundImageUrl, itemFunctionBgRiv, appNodeBgResId);
                }

                Integer resId = AppNodeConsts.getDefaultTextColorRes(subAppModuleNode.type);
                // Colour precedence: the fixed hex is applied first, then any non-null default
                // from AppNodeConsts, then a non-empty titleColor from the node. The "0x" prefix
                // is rewritten to "#" for Color.parseColor, so "0xFF8800" becomes "#FF8800".
                itemFunctionTitleTv.setTextColor(Color.parseColor("0xF95B5B".replace("0x", "#")));
                if (resId != null) {
                    itemFunctionTitleTv.setTextColor(resId);
                }

                if (StringUtils.isNotEmpty(subAppModuleNode.titleColor)) {
                    itemFunctionTitleTv.setTextColor(Color.parseColor(subAppModuleNode.titleColor.replace("0x", "#")));
                }

                itemFunctionTitleTv.setText(subAppModuleNode.title);
                functionView.setTag(subAppModuleNode);
                functionView.setOnClickListener(functionItemOnClickListener);
                functionContainerGl.addView(functionView);
                // The badge is updated after the cell has been added to the grid, using the node's
                // own badge data.
                TabActivity.updateBadgeView(functionView, subAppModuleNode);
            }
            container.addView(functionPageView);
            return functionPageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object returned by instantiateItem is the page view itself, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    class CourseInfoPlaceholderViewHolder extends RecyclerView.ViewHolder {
        public CourseInfoPlaceholderViewHolder(View itemView) {
            super(itemView);
        }
    }

    class CourseInfoNoClassHolder extends RecyclerView.ViewHolder {

        RoundTextView addClassRtv;

        public CourseInfoNoClassHolder(View itemView) {
            super(itemView);
            addClassRtv = itemView.findViewById(R.id.add_class_rtv);
        }
    }

    /**
     * Holds views for both event cards. updateEventModuleView shows one card and hides the other
     * according to ruleType.
     */
    class CourseInfoEventViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout itemHeaderRl;
        TextView itemModuleNameTv;
        RoundedImageView itemRankEventBgRiv;
        TextView itemRankEventTitleTv;
        TextView itemRankEventCancelShowTv;
        LinearLayout itemRankEventLl;
        RoundedImageView itemCommonEventBgRiv;
        TextView itemCommonEventTitleTv;
        TextView itemCommonEventCancelShowTv;
        LinearLayout itemCommonEventLl;
        TextView itemEventStatusTv;
        RoundTextView itemEventFinishRtv;
        View itemEventStatusContainer;

        public CourseInfoEventViewHolder(View itemView) {
            super(itemView);
            itemHeaderRl = itemView.findViewById(R.id.item_header_rl);
            itemModuleNameTv = itemView.findViewById(R.id.item_module_name_tv);
            itemRankEventLl = itemView.findViewById(R.id.item_rank_event_ll);
            itemRankEventBgRiv = itemView.findViewById(R.id.item_rank_event_bg_riv);
            itemRankEventTitleTv = itemView.findViewById(R.id.item_rank_event_title_tv);
            itemRankEventCancelShowTv = itemView.findViewById(R.id.item_rank_event_cancel_show_tv);
            itemEventFinishRtv = itemView.findViewById(R.id.item_event_finish_rtv);
            itemEventStatusTv = itemView.findViewById(R.id.item_event_status_tv);
            itemEventStatusContainer = itemView.findViewById(R.id.item_event_status_container);
            itemCommonEventLl = itemView.findViewById(R.id.item_common_event_ll);
            itemCommonEventBgRiv = itemView.findViewById(R.id.item_common_event_bg_riv);
            itemCommonEventTitleTv = itemView.findViewById(R.id.item_common_event_title_tv);
            itemCommonEventCancelShowTv = itemView.findViewById(R.id.item_common_event_cancel_show_tv);
        }
    }

    class CourseInfoClassViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout itemHeaderRl;
        TextView itemModuleNameTv;
        RoundedImageView itemClassBgRiv;
        TextView itemClassNameTv;
        TextView itemClassTeacherNameTv;
        TextView itemClassTipTv;
        LinearLayout itemClassHomeworkContainerLl;
        LinearLayout itemContentLl;

        public CourseInfoClassViewHolder(View itemView) {
            super(itemView);
            itemHeaderRl = itemView.findViewById(R.id.item_header_rl);
            itemModuleNameTv = itemView.findViewById(R.id.item_module_name_tv);
            itemClassBgRiv = itemView.findViewById(R.id.item_class_bg_riv);
            itemClassNameTv = itemView.findViewById(R.id.item_class_name_tv);
            itemClassTeacherNameTv = itemView.findViewById(R.id.item_class_teacher_name_tv);
            itemClassTipTv = itemView.findViewById(R.id.item_class_tip_tv);
            itemClassHomeworkContainerLl = itemView.findViewById(R.id.item_class_homework_container_ll);
            itemContentLl = itemView.findViewById(R.id.item_content_ll);
        }
    }

    /**
     * The pager and the dot row for the function grid; the pager's adapter doubles as the flag
     * that the holder has already been bound.
     */
    class CourseInfoFunctionViewHolder extends RecyclerView.ViewHolder {

        ViewPager functionModuleContainerVp;
        LinearLayout functionModuleIndicatorLl;

        public CourseInfoFunctionViewHolder(View itemView) {
            super(itemView);
            functionModuleContainerVp = itemView.findViewById(R.id.function_module_container_vp);
            functionModuleIndicatorLl = itemView.findViewById(R.id.function_module_indicator_ll);
        }
    }

    class CourseInfoHeaderViewHolder extends RecyclerView.ViewHolder {

        TextView orgInfoNameTv;
        RelativeLayout messageRl;
        ImageView messageIconIv;
        ImageView orgIconIv;

        public CourseInfoHeaderViewHolder(View itemView) {
            super(itemView);
            orgInfoNameTv = itemView.findViewById(R.id.orginfo_name_tv);
            messageRl = itemView.findViewById(R.id.message_rl);
            messageIconIv = itemView.findViewById(R.id.message_icon_iv);
            orgIconIv = itemView.findViewById(R.id.org_icon_iv);
        }
    }

    /**
     * One row of the course list. data holds the Organization, StudentClass or Event for header,
     * class and event rows, and is null otherwise. appModuleNode supplies the module title and
     * child nodes.
     */
    static class ViewItem {
        public Object data;
        public int type;
        /**
         * True only on the first class or first visible event in its run; that row alone shows the
         * module title bar.
         */
        public boolean isFirstViewSameModule;
        public AppModuleNode appModuleNode;

        public static final int VIEW_TYPE_HEADER = 1;
        public static final int VIEW_TYPE_FUNCTION = 2;
        public static final int VIEW_TYPE_CLASS = 3;
        public static final int VIEW_TYPE_EVENT = 4;
        public static final int VIEW_TYPE_PLACEHOLDER = 5;
        public static final int VIEW_TYPE_NO_CLASS = 6;
    }
}
