package com.zalbevia.teacher.fragment.tab;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.GlobalNavigationActivity;
import com.zalbevia.teacher.activity.MessageListActivity;
import com.zalbevia.teacher.activity.SearchCourseActivity;
import com.zalbevia.teacher.activity.TabActivity;
import com.zalbevia.teacher.activity.classcourse.ClazzCourseActivity;
import com.zalbevia.teacher.activity.hw.course.CourseClassActivity;
import com.zalbevia.teacher.adapter.classhw.HwClazzAdapter;
import com.zalbevia.teacher.consts.AppNodeConsts;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.fragment.BaseFragment;
import com.zalbevia.teacher.manager.AppModuleNodeManager;
import com.zalbevia.teacher.manager.BadgeManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.manager.TeacherManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.BadgeListResponse;
import com.zalbevia.teacher.response.EventNewCountResponse;
import com.zalbevia.teacher.response.ExerciseUnjudgedCountResponse;
import com.zalbevia.teacher.response.HwHomeResponse;
import com.zalbevia.teacher.response.MessageCountResponse;
import com.zalbevia.teacher.response.TeacherClassHomeResponse;
import com.zalbevia.teacher.response.vo.AppModuleNode;
import com.zalbevia.teacher.response.vo.Clazz;
import com.zalbevia.teacher.response.vo.Organization;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.IconFontTextView;
import com.zalbevia.teacher.view.OrganizationChooseDialog;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabExerciseFragment extends BaseFragment {
    private static final String TAG = "TabExerciseFragment";
    public static final int PAGE_SIZE = 15;
    private static final String TEACHER_ORG_ID_PREFIX = "TEACHER_SWITCH_ORG_ID_PREFIX_KEY";


    private View rootView;
    private SmartRefreshLayout clazzListSrl;
    private TextView orgNameTv;
    private HwClazzAdapter hwClazzAdapter;
    private View classListTitleView;
    private View hintModuleView;
    private IconFontTextView pulldownIftv;
    private TabActivity tabActivity;

    private AppModuleNodeManager appModuleNodeManager;
    private AppModuleNode appModuleNode;//当前tab节点

    private List<Clazz> clazzList;//当前机构下的 班级列表
    private List<Organization> orgList;
    private int currentShowOrgIndex;//当前显示的机构索引
    private BadgeManager badgeManager;


    private HashMap<Integer, Integer> orgClassTotalCountCacheMap;//创建各个机构的班级总数缓存

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        tabActivity = (TabActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.te_fragment_tab_exercise, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initView();
    }

    /**
     * Runs before initView, which relies on the managers, the tab node and the empty lists created
     * here.
     */
    private void initData() {
        this.badgeManager = BadgeManager.GetInstance();
        this.appModuleNodeManager = AppModuleNodeManager.GetInstance();
        Bundle bundle = getArguments();
        int index = 0;
        if (bundle != null) {
            index = bundle.getInt("TAB_FRAG_INDEX");
        }
        // TAB_FRAG_INDEX picks this fragment's node from the tab node list; it defaults to 0 when
        // no arguments were given.
        this.appModuleNode = this.appModuleNodeManager.getTabNodeList().get(index);


        this.clazzList = new ArrayList<>();
        this.orgList = new ArrayList<>();
        this.orgClassTotalCountCacheMap = new HashMap<>();

    }

    private void initView() {
        rootView = getView();
        this.orgNameTv = (TextView) rootView.findViewById(R.id.org_name_tv);
        this.pulldownIftv = (IconFontTextView) rootView.findViewById(R.id.pulldown_iftv);
        RelativeLayout messageRl = (RelativeLayout) rootView.findViewById(R.id.message_rl);
        RecyclerView clazzListRv = (RecyclerView) rootView.findViewById(R.id.clazz_list_rv);
        clazzListSrl = (SmartRefreshLayout) rootView.findViewById(R.id.clazz_list_srl);
        ImageView messageIv = (ImageView) rootView.findViewById(R.id.message_iv);
        IconFontTextView messageTv = (IconFontTextView) rootView.findViewById(R.id.message_tv);

        //消息节点
        AppModuleNode messageNode = appModuleNodeManager.findAppModuleNodeByType(appModuleNode, 211001);
        if (messageNode == null) {
            messageRl.setVisibility(View.GONE);
        } else {
            messageRl.setVisibility(View.VISIBLE);
            messageRl.setTag(messageNode);
            messageRl.setOnClickListener(v -> {
                BaseActivity.Start(activity, MessageListActivity.class, messageNode.title);
                TabActivity.consumeNode(messageNode);
            });
            if (StringUtils.isNotEmpty(messageNode.iconUrl)) {
                messageIv.setVisibility(View.VISIBLE);
                messageTv.setVisibility(View.GONE);
                ImageManager.GetInstance().displayLocalImage(activity, messageNode.iconUrl, messageIv);
            } else {
                messageIv.setVisibility(View.GONE);
                messageTv.setVisibility(View.VISIBLE);
            }
        }


        //初始化下拉刷新列表
        SmartRefreshLayoutUtils.initSRLDefaultHeader(clazzListSrl, activity);
        clazzListSrl.setEnableLoadMore(false);
        clazzListSrl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadClazzList();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshClazzList(false);
            }
        });

        clazzListRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Offsets are measured from the first class row after the header views: rows after
                // the first get 2dp above, and the last adapter item gets 13dp below. Headers and
                // the first class row get no offset.
                int childPosition = parent.getChildAdapterPosition(view);
                int lastIndex = childPosition - hwClazzAdapter.getHeaderLayoutCount();
                if (lastIndex >= 1) {
                    outRect.top = ViewUtils.dp2px(activity, 2);
                    if (childPosition == (hwClazzAdapter.getItemCount() - 1)) {
                        outRect.bottom = ViewUtils.dp2px(activity, 13);
                    }
                }
            }
        });
        clazzListRv.setLayoutManager(new LinearLayoutManager(activity));
        hwClazzAdapter = new HwClazzAdapter(R.layout.te_item_hw_clazz, clazzList);
        clazzListRv.setAdapter(hwClazzAdapter);
        // Click positions index clazzList directly, which holds only class rows; this assumes the
        // adapter reports positions without header views.
        hwClazzAdapter.setOnItemClickListener((adapter, view, position) -> CourseClassActivity.Start(activity, clazzList.get(position).id));


        // The organization picker only opens when there are at least two organizations to choose
        // from.
        orgNameTv.setOnClickListener(v -> {
            if (DataUtils.isListEmpty(orgList))
                return;
            if (orgList.size() == 1)
                return;
            OrganizationChooseDialog.show(activity, orgList, currentShowOrgIndex, orgIndex -> {
                currentShowOrgIndex = orgIndex;
                Organization organization = orgList.get(currentShowOrgIndex);
                //如果班级列表没有缓存，就重新刷新班级列表
                if (!organization.nativeIsCached) {
                    refreshClazzList(true);
                }else{
                    updateViewByOrg(organization);
                }
                // The chosen organization id is saved per teacher id (0 when no teacher is known)
                // so the same organization is selected again when the tab is next built.
                Optional.ofNullable(getContext()).ifPresent(c -> {
                    int userId = Optional.ofNullable(TeacherManager.GetInstance())
                            .map(TeacherManager::getTeacherInfoResponse)
                            .map(teacherInfoResponse -> teacherInfoResponse.teacher)
                            .map(teacher -> teacher.id)
                            .orElse(0);

                    DataUtils.SetPreference(c, "rn_durable_storage", TEACHER_ORG_ID_PREFIX + userId, String.valueOf(organization.id));
                });
            });

        });


        //根据节点类型初始化不同的Module
        List<AppModuleNode> moduleNodeList = appModuleNode.childList;
        if (!DataUtils.isListEmpty(moduleNodeList)) {
            for (int i = 0; i < moduleNodeList.size(); i++) {
                AppModuleNode moduleNode = moduleNodeList.get(i);
                switch (moduleNode.type) {
                    case 210001://班级列表
                        initClassListModuleView();
                        break;
                    case 212000://功能模块
                        initFunctionModuleView(moduleNode);
                        break;
                }
            }
        }

        initHintModuleView();


        HwHomeResponse tabClazzResponse = tabActivity.hwHomeResponse;
        if (!DataUtils.isListEmpty(tabClazzResponse.orgList)) {
            currentShowOrgIndex = 0;
            orgList.addAll(tabClazzResponse.orgList);
            int userId = Optional.ofNullable(TeacherManager.GetInstance())
                    .map(TeacherManager::getTeacherInfoResponse)
                    .map(teacherInfoResponse -> teacherInfoResponse.teacher)
                    .map(teacher -> teacher.id)
                    .orElse(0);
            // A saved organization id that no longer appears in orgList leaves the selection at
            // index 0. A stored value that is not a number would make parseInt throw.
            int orgId = Optional.ofNullable(getContext())
                    .map(c -> DataUtils.GetPreference(c, "rn_durable_storage", TEACHER_ORG_ID_PREFIX + userId))
                    .map(s -> Integer.parseInt(s))
                    .orElse(0);
            Log.i(TAG, "initView -> orgId: " + orgId);

            for (int i = 0; i < orgList.size(); i++) {
                Log.i(TAG, "initView -> orgList.get(i).id: " + orgList.get(i).id);
                if (orgList.get(i).id == orgId) {
                    currentShowOrgIndex = i;
                    break;
                }
            }
            //第一次默认拉取班级列表
            refreshClazzList(true);
        } else {
            // Without organizations the page shows its empty state and pull-to-refresh is
            // disabled, since refreshClazzList would have nothing to load.
            updateViewByOrg(null);
            clazzListSrl.setEnableRefresh(false);
        }

        //更新badge
        updateBadgeCounts();
    }

    /**
     * 初始化功能模块
     */
    private void initFunctionModuleView(AppModuleNode moduleNode) {
        if (DataUtils.isListEmpty(moduleNode.childList))
            return;
        View functionModuleView = LayoutInflater.from(activity).inflate(R.layout.te_item_tab_exercise_function_module, null);
        functionModuleView.setTag(moduleNode);
        hwClazzAdapter.addHeaderView(functionModuleView);
        GridLayout functionContainer = (GridLayout) functionModuleView.findViewById(R.id.function_container);
        functionContainer.setVisibility(View.VISIBLE);
        for (int j = 0; j < moduleNode.childList.size(); j++) {
            View functionView = LayoutInflater.from(activity).inflate(R.layout.te_tab_exercise_function_btn, null);
            AppModuleNode childNode = moduleNode.childList.get(j);
            functionView.setTag(childNode);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            // Three buttons per row share the screen width minus 20dp; j maps to row j/3 and
            // column j%3, e.g. the fifth button (j=4) sits at row 1, column 1, and rows after the
            // first get a 14dp top margin.
            layoutParams.width = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(20)) / 3;
            layoutParams.height = ConvertUtils.dp2px(62);
            layoutParams.rowSpec = GridLayout.spec(j / 3);
            layoutParams.columnSpec = GridLayout.spec(j % 3);
            if (j / 3 > 0) {
                layoutParams.topMargin = ConvertUtils.dp2px(14);
            }
            ImageManager.GetInstance(activity).displayLocalImageWithDefault(activity, childNode.backgroundImageUrl, (ImageView) functionView.findViewById(R.id.itmfb_bg), AppNodeConsts.getDefaultBgRes(childNode.type));
            ImageManager.GetInstance(activity).displayLocalImageWithDefault(activity, childNode.iconUrl, (ImageView) functionView.findViewById(R.id.itmfb_icon_iv), AppNodeConsts.getDefaultIconRes(childNode.type));
            ((TextView) functionView.findViewById(R.id.itmfb_tv)).setText(childNode.title);
            functionView.setOnClickListener(functionItemOnClickListener);
            functionContainer.addView(functionView, layoutParams);
        }

    }

    /**
     * 班级列表提示view
     */
    private void initHintModuleView() {
        hintModuleView = LayoutInflater.from(activity).inflate(R.layout.te_item_tab_exercise_hintview_module, null);
        hwClazzAdapter.addHeaderView(hintModuleView);
    }

    /**
     * 初始化班级列表
     */
    private void initClassListModuleView() {
        classListTitleView = LayoutInflater.from(activity).inflate(R.layout.te_header_tab_exercise, null);
        hwClazzAdapter.addHeaderView(classListTitleView);
        LinearLayout sortBtn = (LinearLayout) classListTitleView.findViewById(R.id.sort_clickable_area);
        sortBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClazzCourseActivity.Start(activity, orgList.get(currentShowOrgIndex).id);
            }
        });
        classListTitleView.findViewById(R.id.btn_sousuo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CollectionUtils.isEmpty(orgList) || currentShowOrgIndex < 0 || currentShowOrgIndex >= orgList.size()) {
                    showText("机构数据异常");
                    return;
                }
                Organization organization = orgList.get(currentShowOrgIndex);
                SearchCourseActivity.start(activity, organization.id);
            }
        });
    }

    /**
     * Nodes of type 212002 clear their badge through the server badge position; all other function
     * nodes are consumed as local nodes.
     */
    private final View.OnClickListener functionItemOnClickListener = (View view) -> {
        AppModuleNode childNode = (AppModuleNode) view.getTag();
        if (childNode != null) {
            GlobalNavigationActivity.routeByLinkUrl(view.getContext(), childNode.linkUrl);
            if (childNode.type == 212002) {//该类型节点使用服务端badge
                BadgeManager.GetInstance().consumeServerBadge(childNode.badgePosition, true);
            } else {
                TabActivity.consumeNode(childNode);
            }
        }
    };

    /**
     * 根据机构（包含机构列表）的更新整个页面的店
     */
    private void updateViewByOrg(Organization item) {
        // With no organizations the placeholder name is shown, and item is then expected to be
        // null; with a non-empty list item must be non-null because its name is read directly.
        if (DataUtils.isListEmpty(orgList)) {
            orgNameTv.setText(Utils.getApp().getString(R.string.te_string_id1142));
        } else {
            orgNameTv.setText(item.name);
        }

        if (orgList.size() > 1) {
            pulldownIftv.setVisibility(View.VISIBLE);
        } else {
            pulldownIftv.setVisibility(View.GONE);
        }

        if (item != null && DataUtils.isListNotEmpty(item.nativeClazzList)) {
            // The total for this organization is stored by the same success callback that marks it
            // cached, so a non-empty nativeClazzList normally has an entry here; a missing entry
            // would fail when unboxed.
            if (item.nativeClazzList.size() < orgClassTotalCountCacheMap.get(item.id)) {//本地列表长度小于服务器返回的总数，开启加载功能
                clazzListSrl.setEnableLoadMore(true);

            } else {
                clazzListSrl.setEnableLoadMore(false);
            }
        } else {
            clazzListSrl.setEnableLoadMore(false);
        }

        // The class list is rebuilt only when the tab contains the class-list module (210001);
        // otherwise classListTitleView was never inflated and must not be touched.
        if (appModuleNodeManager.isAppModuleExist(appModuleNode, 210001)) {
            // clazzList is the adapter's backing list, so it is cleared and refilled in place
            // rather than replaced.
            clazzList.clear();
            if (item != null && DataUtils.isListNotEmpty(item.nativeClazzList)) {
                clazzList.addAll(item.nativeClazzList);
            }
            if (DataUtils.isListEmpty(clazzList)) {
                showHeaderHintView(R.drawable.bg_nonequestion, Utils.getApp().getString(R.string.te_string_id1126), null);
                classListTitleView.findViewById(R.id.sort_container_ll).setVisibility(View.GONE);
            } else {
                hideHeaderHintView();
                classListTitleView.findViewById(R.id.sort_container_ll).setVisibility(View.VISIBLE);
            }
            hwClazzAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 显示hint条
     */
    private void showHeaderHintView(int resId, String text, View.OnClickListener listener) {
        // The header container is stretched to the full list height while the hint is visible, so
        // the hint fills the empty page; hideHeaderHintView restores wrap-content.
        RecyclerView.LayoutParams llName = (RecyclerView.LayoutParams) hwClazzAdapter.getHeaderLayout().getLayoutParams();
        llName.height = RecyclerView.LayoutParams.MATCH_PARENT;
        hwClazzAdapter.getHeaderLayout().setLayoutParams(llName);


        View hintView = hintModuleView.findViewById(R.id.hintview);
        ImageView imageView = (ImageView) hintView.findViewById(R.id.hintview_image);
        TextView textView = (TextView) hintView.findViewById(R.id.hintview_text);
        imageView.setImageResource(resId);
        // An empty text keeps whatever text the hint view already shows, which the failure path
        // relies on when it passes "".
        if (StringUtils.isNotEmpty(text)) {
            textView.setText(text);
        }
        hintView.setVisibility(View.VISIBLE);
        if (listener != null) {
            hintView.setOnClickListener(listener);
        }
    }

    private void hideHeaderHintView() {
        RecyclerView.LayoutParams llName = (RecyclerView.LayoutParams) hwClazzAdapter.getHeaderLayout().getLayoutParams();
        llName.height = RecyclerView.LayoutParams.WRAP_CONTENT;
        hwClazzAdapter.getHeaderLayout().setLayoutParams(llName);
        hintModuleView.findViewById(R.id.hintview).setVisibility(View.GONE);
    }

    /**
     * isShowLoading selects which indicator must be closed: the loading overlay when true, the
     * pull-down header otherwise. Every exit path closes the one that was opened.
     */
    private void refreshClazzList(boolean isShowLoading) {
        if (DataUtils.isListEmpty(orgList)) {
            if (isShowLoading) {
                hideFragLoading();
            } else {
                clazzListSrl.finishRefresh();
            }
            return;
        }

        // currentShowOrgIndex is assumed to be within orgList here; it is only set from 0, a
        // matched saved id, or the picker's choice.
        Organization organization = orgList.get(currentShowOrgIndex);

        if (appModuleNodeManager.isAppModuleExist(appModuleNode, 210001)) {
            if (isShowLoading) {
                showFragLoading("", STYLE_TRANSPARENT);
            }
            networkManager.getTeacherClassHome(organization.id, PAGE_SIZE, 0, "", new RequestListener<TeacherClassHomeResponse>() {
                @Override
                public void onSuccess(TeacherClassHomeResponse response) {
                    if (isShowLoading) {
                        hideFragLoading();
                    } else {
                        clazzListSrl.finishRefresh();
                    }
                    // The first page replaces the cached list, marking the organization cached and
                    // recording the server total used to decide on load-more.
                    organization.nativeClazzList = response.classList;
                    organization.nativeIsCached = true;
                    orgClassTotalCountCacheMap.put(organization.id, response.totalCount);

                    updateViewByOrg(organization);
                }

                @Override
                public void onFailure(BaseException e, Throwable throwable) {
                    // A failed refresh keeps any previously cached classes on screen; the
                    // no-network hint only replaces an organization that has nothing cached yet.
                    if (isShowLoading) {
                        hideFragLoading();
                    } else {
                        clazzListSrl.finishRefresh(false);
                    }
                    networkManager.handleNetworkFailure(e, throwable);
                    if (DataUtils.isListEmpty(organization.nativeClazzList)) {
                        showHeaderHintView(R.drawable.bg_nonenet, "", null);
                    }
                }
            });
        } else {
            // Without the class-list module no request is made; the page is updated from whatever
            // is cached.
            if (isShowLoading) {
                hideFragLoading();
            } else {
                clazzListSrl.finishRefresh();
            }
            updateViewByOrg(organization);
        }
        // Badges are refreshed on every refresh, independent of the class request result.
        updateBadgeCounts();
    }


    private void loadClazzList() {
        Organization organization = orgList.get(currentShowOrgIndex);
        // The offset is the count already held for this organization, so with PAGE_SIZE 15 and 30
        // classes cached the next request starts at 30. Load-more is only enabled by
        // updateViewByOrg when nativeClazzList is non-empty, so the list exists here.
        networkManager.getTeacherClassHome(organization.id, PAGE_SIZE, organization.nativeClazzList.size(), "", new RequestListener<TeacherClassHomeResponse>() {
            @Override
            public void onSuccess(TeacherClassHomeResponse response) {
                clazzListSrl.finishLoadMore();

                // New rows are appended to both the organization cache and the displayed list;
                // both must grow together or switching back to this organization would show a
                // shorter list than the one that was paged.
                organization.nativeClazzList.addAll(response.classList);
                // Load-more stays on while fewer rows are held than the server total, e.g. 30 of
                // 42 keeps it on and 45 of 42 turns it off.
                if (organization.nativeClazzList.size() < response.totalCount) {
                    clazzListSrl.setEnableLoadMore(true);
                } else {
                    clazzListSrl.setEnableLoadMore(false);
                }

                clazzList.addAll(response.classList);
                hwClazzAdapter.notifyDataSetChanged();
                orgClassTotalCountCacheMap.put(organization.id, response.totalCount);
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                clazzListSrl.finishLoadMore(false);
                networkManager.handleNetworkFailure(e, throwable);
            }
        });
    }


    /**
     * 更新badge由两种来源，server端和native端
     */
    private void updateBadgeCounts() {

        getBadgeList();
        getMessageUnreadCount();
        getExerciseUnJudgedCount();
        getEventNewCount();
    }


    private void getMessageUnreadCount() {
        getNetworkManager().getMessageUnreadCount(false, new RequestListener<MessageCountResponse>() {
            @Override
            public void onSuccess(MessageCountResponse response) {
                if (response.count > 0) {
                    badgeManager.setExtraBadgeData((byte) 8, response.count, true);
                } else {
                    badgeManager.consumeExtraBadge((byte) 8, true);
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {

            }
        });
    }

    private void getExerciseUnJudgedCount() {
        networkManager.getExerciseUnJudgedCount(false, new RequestListener<ExerciseUnjudgedCountResponse>() {
            @Override
            public void onSuccess(ExerciseUnjudgedCountResponse response) {
                if (response.totalCount > 0) {
                    badgeManager.setExtraBadgeData((byte) 5, response.totalCount, true);
                } else {
                    badgeManager.consumeExtraBadge((byte) 5, true);
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
            }
        });
    }

    private void getEventNewCount() {
        Calendar calendar = Calendar.getInstance();
        // Before the event list has ever been entered, events are counted from the start of 2019
        // in local time.
        calendar.set(2019, 0, 1, 0, 0, 0);

        long enterTime = DataUtils.GetPreference(activity, "com_tiantian_student_perpetual", "EVENT_LIST_ENTER_TIME", calendar.getTimeInMillis());
        networkManager.getEventNewCount(false, enterTime, new RequestListener<EventNewCountResponse>() {
            @Override
            public void onSuccess(EventNewCountResponse response) {
                if (response.count > 0) {
                    badgeManager.setExtraBadgeData((byte) 6, response.count, true);
                } else {
                    badgeManager.consumeExtraBadge((byte) 6, true);
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
            }
        });
    }

    private void getBadgeList() {
        networkManager.getBadgeList(false, new RequestListener<BadgeListResponse>() {
            @Override
            public void onSuccess(BadgeListResponse response) {
                // Each server badge is stored under its own position.
                for (int i = 0; i < response.badgeList.size(); i++) {
                    badgeManager.setServerBadgeData(response.badgeList.get(i).position, response.badgeList.get(i), true);
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
            }
        });
    }

    /**
     * Each of these events reloads the first page of the current organization with the loading
     * overlay, dropping any pages loaded beyond it.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.UpdateClassInfo event) {
        refreshClazzList(true);
    }

    @Subscribe
    public void onEventMainThread(EventConsts.UpdateClassStudent event) {
        refreshClazzList(true);
    }

    @Subscribe
    public void onEventMainThread(EventConsts.DeleteClassHwEvent event) {
        refreshClazzList(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventConsts.HwUpdateEvent event) {
        refreshClazzList(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventConsts.ClazzSortEvent event) {
        refreshClazzList(true);
    }

}
