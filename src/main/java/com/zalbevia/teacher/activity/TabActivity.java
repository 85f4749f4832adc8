/*
 * The teacher's main screen. It loads teacher info, the organization list and home data on a
 * single-thread pool. The home result leads on to the module config, the badge tree and the update
 * checks. Back on the UI thread it shows a retry hint if any step failed; otherwise it offers to
 * resume an interrupted live room and builds a bottom tab bar with one shown-or-hidden fragment
 * per recognised tab node. Badge change events refresh red-dot views, found by the node each view
 * carries as its tag, and the back key needs a second press to exit.
 */
package com.zalbevia.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.tencent.rtmp.TXLiveBase;
import com.zalbevia.common.log.LogUpload;
import com.zalbevia.student.R;
import com.zalbevia.student.StudentApp;
import com.zalbevia.teacher.consts.AppNodeConsts;
import com.zalbevia.teacher.fragment.MyClassFragment;
import com.zalbevia.teacher.fragment.tab.TabExerciseFragment;
import com.zalbevia.teacher.fragment.tab.TabMeFragment;
import com.zalbevia.teacher.fragment.tab.TabStudyStatFragment;
import com.zalbevia.teacher.fragment.tab.TabWorkBenchFragment;
import com.zalbevia.teacher.live.RecordManagerActivity;
import com.zalbevia.teacher.live.push.camera.LivePusherActivity;
import com.zalbevia.teacher.live.push.camera.PushResultActivity;
import com.zalbevia.teacher.manager.AppModuleNodeManager;
import com.zalbevia.teacher.manager.BadgeManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.manager.ReactNativeManager;
import com.zalbevia.teacher.manager.TeacherManager;
import com.zalbevia.teacher.manager.TeacherOrganizationManager;
import com.zalbevia.teacher.manager.vo.BadgeNode;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.AppModuleConfigResponse;
import com.zalbevia.teacher.response.BadgeListResponse;
import com.zalbevia.teacher.response.ChivoxErrorCodeMapResponse;
import com.zalbevia.teacher.response.HwHomeResponse;
import com.zalbevia.teacher.response.IflyErrorCodeMapResponse;
import com.zalbevia.teacher.response.LiveroomDetailResponse;
import com.zalbevia.teacher.response.OrgListResponse;
import com.zalbevia.teacher.response.QCloudLicenseResponse;
import com.zalbevia.teacher.response.TeacherInfoResponse;
import com.zalbevia.teacher.response.UpdateCheckResponse;
import com.zalbevia.teacher.response.vo.AppModuleNode;
import com.zalbevia.teacher.response.vo.Badge;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.util.UserUtil;

import io.sentry.Sentry;
import io.sentry.protocol.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class TabActivity extends BaseActivity {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Tab views, in the order they were added. Index i here always pairs with index i in
     * fragmentItems, because initTabHost appends to both lists together and only for nodes that
     * got a fragment.
     */
    private ArrayList<View> tabItems;
    private ArrayList<Fragment> fragmentItems;
    /**
     * Starts at -1 so that the first selectTab(0) gets past the equality guard in selectTab.
     */
    private int tabIndex = -1;
    /**
     * Time of the last back press that showed the exit hint. At 0, the first press always prompts,
     * because the current time minus 0 is far above 3000.
     */
    private long exitTime = 0L;
    /**
     * Assigned at the top of initTabHost, before initTabItemView attaches it to any tab view; a
     * null listener here would make the tabs unclickable.
     */
    private View.OnClickListener tabListener;

    /**
     * The index stored under this key is the node's position in the tab node list, not in
     * tabItems. With tab types [210000, 999999, 240000], TabMeFragment gets index 2 but sits at
     * tabItems index 1.
     */
    public static final String TAB_FRAG_INDEX = "TAB_FRAG_INDEX";
    public static final String TAB_FRAG_ORG_ID = "TAB_FRAG_ORG_ID";
    public static final String TAB_FRAG_ORG_TITLE = "TAB_FRAG_ORG_TITLE";

    /**
     * Set by the home-data callback; initTabHost reads its orgList to pass the first organization
     * to the workbench tab.
     */
    public HwHomeResponse hwHomeResponse;

    AppModuleNodeManager appModuleNodeManager;
    BadgeManager badgeManager;

    public static void Start(Context ctx) {
        ctx.startActivity(new Intent(ctx, TabActivity.class));
    }

    /**
     * The cleared task leaves no earlier activity for back to return to.
     */
    public static void startNoBack(Context ctx) {
        ctx.startActivity(new Intent(ctx, TabActivity.class).setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * The launch request is handed to the system before killProcess ends the current process, so
     * TabActivity comes back in a fresh process on a fresh task.
     */
    public static void startKillOldProcess(Context context) {
        Intent intent = new Intent(context, TabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        Process.killProcess(Process.myPid());
    }


    /**
     * A null node, or one with no badge position, is ignored; otherwise the badge at that position
     * is consumed.
     */
    public static void consumeNode(AppModuleNode node) {
        if (node != null && node.badgePosition != null) {
            BadgeManager.GetInstance().consumeBadge(node.badgePosition, true);
        }
    }

    /**
     * A count of 0 shows a plain dot, and 1 to 99 show the number (7 shows "7"). Anything above 99
     * shows "99+", so 150 shows "99+". With no badge both views are hidden, and a view without the
     * red-dot container is left unchanged.
     */
    public static void updateBadgeView(View view, AppModuleNode appModuleNode) {
        if (view != null && appModuleNode != null) {
            View irdcView = view.findViewById(R.id.include_red_dot_container);
            Badge badge = BadgeManager.GetInstance().getBadgeData(appModuleNode);
            if (irdcView == null) return;
            ImageView dotImageView = irdcView.findViewById(R.id.irdc_red_dot_iv);
            TextView countTextView = irdcView.findViewById(R.id.irdc_red_dot_tv);
            if (badge != null) {
                if (badge.count == 0) {
                    dotImageView.setVisibility(View.VISIBLE);
                    countTextView.setVisibility(View.GONE);
                } else {
                    dotImageView.setVisibility(View.GONE);
                    countTextView.setVisibility(View.VISIBLE);
                    if (badge.count > 99) {
                        countTextView.setText("99+");
                    } else {
                        countTextView.setText(String.valueOf(badge.count));
                    }
                }
            } else {
                dotImageView.setVisibility(View.GONE);
                countTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each change event passes its changed badge nodes on to updateBadgeViews.
     */
    @Subscribe
    public void onEventMainThread(BadgeManager.BadgesChangedEvent event) {
        updateBadgeViews(event.changedBadgeNodes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dropping the saved fragment state and passing null to super stops the system from
        // restoring old tab fragments. initTabHost adds fresh ones, so otherwise both sets would
        // sit in frag_container.
        if(savedInstanceState!=null)
            savedInstanceState.remove("android:support:fragments");
        super.onCreate(null);
        setContentView(R.layout.te_activity_tab);

        UserUtil.setUserRole(2);

        tabItems = new ArrayList<>();
        fragmentItems = new ArrayList<>();
        appModuleNodeManager = AppModuleNodeManager.GetInstance();
        badgeManager = BadgeManager.GetInstance();
        // Starts the teacher data chain; the two error-map requests below do not depend on it and
        // run regardless.
        getData();
        //预先呼叫ifly和导表.
        networkManager.getIflyErrorMap(new RequestListener<IflyErrorCodeMapResponse>() {
            @Override
            public void onSuccess(IflyErrorCodeMapResponse response) {
                if (response != null) {
                    // Each map is stored as JSON in preferences. A failed request writes nothing,
                    // so any earlier stored map stays in place.
                    DataUtils.SetPreference(TabActivity.this, "com_tiantian_teacher", "IFLY_ERROR_CODE_MAP",
                            DataUtils.Obj2JsonStr(response));
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable error) {
            }
        });

        networkManager.getChivoxErrorMap(new RequestListener<ChivoxErrorCodeMapResponse>() {
            @Override
            public void onSuccess(ChivoxErrorCodeMapResponse response) {
                if (response != null) {
                    DataUtils.SetPreference(TabActivity.this, "com_tiantian_teacher", "CHIVOX_ERROR_CODE_MAP",
                            DataUtils.Obj2JsonStr(response));
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable error) {
            }
        });

        checkUpdate(false, false);
        ReactNativeManager.INSTANCE.initReactNativeManager();
    }


    /**
     * Re-applies the selected state to every tab, and shows or hides its fragment, whenever the
     * window regains focus. Before initTabHost runs, tabItems is empty and the loop does nothing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            for (int i = 0; i < tabItems.size(); i++) {
                updateTabItemView(i, i == tabIndex);
            }
        }
    }

    /**
     * Set to true by any failing request in the chain and read by the UI-thread step in getData,
     * getAppModuleConfig and buildBadgeNodeTree.
     */
    boolean hasFail;

    private void getData() {
        // Shown before the background work; the UI-thread step below hides it whatever the
        // outcome.
        showLoading(null);
        ThreadUtils.getSinglePool().execute(() -> {

            // Cleared at the start of each run, so a retry from the hint view is not blocked by an
            // earlier failure.
            hasFail = false;
            networkManager.getTeacherInfo(true, new RequestListener<TeacherInfoResponse>() {
                @Override
                public void onSuccess(TeacherInfoResponse response) {
                    TeacherManager.GetInstance(mActivity).setTeacherInfoResponse(response);
                    LogUpload.uploadAboutPageLog(TabActivity.this, "teacher TabActivity");
                    User sentryUser = new User();
                    // A missing teacher or mobile falls back to "unknown", and a missing id falls
                    // back to 0.
                    String mobileNumber = Optional.of(response).map(item -> item.teacher)
                            .map(item -> item.mobile).orElse("unknown");
                    int id = Optional.of(response).map(item -> item.teacher)
                            .map(item -> item.id).orElse(0);
                    sentryUser.setId(mobileNumber);
                    // Teacher id 42 gives the Sentry username "teacher:42"; the user id is the
                    // mobile string.
                    sentryUser.setUsername(String.format(Locale.getDefault(), "teacher:%d", id));
                    Sentry.setUser(sentryUser);
                }

                @Override
                public void onFailure(BaseException exception, Throwable error) {
                    hasFail = true;
                    networkManager.handleNetworkFailure(exception, error);
                }
            });

            networkManager.getOrgList(true, new RequestListener<OrgListResponse>() {
                @Override
                public void onSuccess(OrgListResponse response) {
                    TeacherOrganizationManager.getInstance().setOrganizationList(response.organizations);
                }

                @Override
                public void onFailure(BaseException exception, Throwable error) {
                    hasFail = true;
                    networkManager.handleNetworkFailure(exception, error);
                }
            });

            networkManager.getHwHome(true, new RequestListener<HwHomeResponse>() {
                @Override
                public void onSuccess(HwHomeResponse response) {
                    // The module config is requested only after the home data arrives, so it never
                    // starts when this request failed.
                    hwHomeResponse = response;
                    getAppModuleConfig();
                }

                @Override
                public void onFailure(BaseException exception, Throwable error) {
                    networkManager.handleNetworkFailure(exception, error);
                    hasFail = true;
                }
            });

            // initTabHost reads the tab node list and hwHomeResponse, which the callbacks above
            // fill. This step therefore relies on those callbacks having run before it checks
            // hasFail.
            runOnUiThread(() -> {
                hideLoading();
                if (hasFail) {
                    showHintView();
                } else {
                    checkLiveRoom();

                    initTabHost();
                    // selectTab(0) calls tabItems.get, which would throw on an empty list when no
                    // node matched a tab type.
                    if (!DataUtils.isListEmpty(tabItems)) {
                        selectTab(0);
                    }
                }
            });
        });
    }

    private void getAppModuleConfig() {
        // Stops the chain when an earlier request has already failed.
        if (hasFail) return;
        networkManager.getAppModuleConfigV2(true, new RequestListener<AppModuleConfigResponse>() {
            @Override
            public void onSuccess(AppModuleConfigResponse response) {
                // This becomes the tree whose tab node list initTabHost reads.
                appModuleNodeManager.setRootAppModuleNode(response.config.childList);
                buildBadgeNodeTree();
            }

            @Override
            public void onFailure(BaseException exception, Throwable error) {
                networkManager.handleNetworkFailure(exception, error);
                hasFail = true;
            }
        });
    }

    // 根据AppModuleNodeTree，构建FunctionBadgenodetree
    private void buildBadgeNodeTree() {
        // The badge tree is built from the module node tree, so this must run after
        // setRootAppModuleNode.
        if (hasFail) return;
        badgeManager.buildBadgeNodeTree(appModuleNodeManager);

        networkManager.getBadgeList(true, new RequestListener<BadgeListResponse>() {
            @Override
            public void onSuccess(BadgeListResponse response) {
                // Each server badge is stored under its own position. A failed request is ignored,
                // so the tabs just show no server badges.
                for (int i = 0; i < response.badgeList.size(); i++) {
                    badgeManager.setServerBadgeData(response.badgeList.get(i).position, response.badgeList.get(i), false);
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable error) {

            }
        });

        // Reads the teacher info stored by the getTeacherInfo callback in getData.
        TeacherInfoResponse teacherInfoResponse = teacherManager.getTeacherInfoResponse();
        if (StringUtils.isNotEmpty(teacherInfoResponse.lastChangelogVersion)) {
            // The key carries the version, so version "3.2" is checked as "HAS_READ_CHANGELOG3.2".
            // A version never recorded defaults to false and raises the extra badge.
            boolean hasReadLastReleaseNote = DataUtils.GetPreference(mActivity, "com_tiantian_student_perpetual",
                    "HAS_READ_CHANGELOG" + teacherInfoResponse.lastChangelogVersion, false);
            if (!hasReadLastReleaseNote) {
                badgeManager.setExtraBadgeData((byte) 102, null, false);
            }
        }

        networkManager.checkUpdate(true, new RequestListener<UpdateCheckResponse>() {
            @Override
            public void onSuccess(UpdateCheckResponse response) {
                // The flag is written only on success; a failed check leaves
                // StudentApp.hasNewVersion as it was.
                StudentApp.hasNewVersion = response.hasUpdate;
                if (StudentApp.hasNewVersion) {
                    badgeManager.setExtraBadgeData((byte) 101, null, false);
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable error) {
            }
        });
    }

    private void showHintView() {
        // Retry hides the hint and reruns the whole getData chain.
        showHintView(R.drawable.bg_nonenet, v -> {
            hideHintView();
            getData();
        });
    }

    // 初始化tab,只执行一次
    private void initTabHost() {
        // A tab's index is looked up from its view in tabItems, so tabItems and fragmentItems
        // must keep the same order.
        tabListener = v -> {
            // Views without a node tag are ignored; otherwise the tab's index comes from its
            // position in tabItems.
            AppModuleNode node = (AppModuleNode) v.getTag();
            if (node != null) {
                selectTab(tabItems.indexOf(v));
            }
        };

        for (int i = 0; i < appModuleNodeManager.getTabNodeList().size(); i++) {
            AppModuleNode appModuleNode = appModuleNodeManager.getTabNodeList().get(i);
            Fragment fragment = null;
            // Maps each tab node type code to its fragment class; any other code leaves fragment
            // null.
            switch (appModuleNode.type) {
                case 210000:
                    fragment = new TabExerciseFragment();
                    break;
                case 220000:
                    fragment = new MyClassFragment();
                    break;
                case 230000:
                    fragment = new TabStudyStatFragment();
                    break;
                case 240000:
                    fragment = new TabMeFragment();
                    break;
                case 250000:
                    fragment = new TabWorkBenchFragment();
                    break;
                default:
                    break;
            }
            // Node types without a case get no fragment and no tab view, yet they stay in the tab
            // node list; selectTab and updateTabItemView therefore read each tab's node from its
            // view tag.
            if(fragment != null){
                Bundle bundle = new Bundle();
                bundle.putInt(TAB_FRAG_INDEX, i);
                // Only the workbench tab gets organization arguments, taken from the first entry
                // of the home orgList. With an empty list both keys are left out.
                if (appModuleNode.type == 250000 && DataUtils.isListNotEmpty(hwHomeResponse.orgList)) {
                    bundle.putInt(TAB_FRAG_ORG_ID, hwHomeResponse.orgList.get(0).id);
                    bundle.putString(TAB_FRAG_ORG_TITLE, hwHomeResponse.orgList.get(0).name);
                }
                fragment.setArguments(bundle);

                // Inflated without a parent; the layout params are supplied when the view is added
                // to the tab container below.
                View tabItem = LayoutInflater.from(mActivity).inflate(R.layout.te_item_tab, null);
                fragmentItems.add(fragment);
                tabItems.add(tabItem);

                // Every tab fragment is added to the same container up front, and
                // updateTabItemView then shows or hides them rather than replacing them. Each tab
                // keeps its fragment while the activity lives.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.frag_container, fragment)
                        .commitAllowingStateLoss();

                initTabItemView(tabItem, appModuleNode);

                // Zero width with weight 1 splits the bar evenly, so four tabs each get a quarter
                // of its width.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.weight = 1;
                LinearLayout linearLayout = findViewById(R.id.tab_container_ll);
                linearLayout.addView(tabItem, lp);
            }

        }
    }

    /**
     * Runs only when the teacher info carries a live room to reconnect. The confirm action resumes
     * it through gotoLiveRoom. The other action closes the room and, on success, opens
     * RecordManagerActivity and then PushResultActivity with the closed room's details.
     */
    private void checkLiveRoom() {
        TeacherManager teacherManager = TeacherManager.GetInstance(mActivity);
        TeacherInfoResponse teacherInfoResponse = teacherManager.getTeacherInfoResponse();
        if (teacherInfoResponse.reconnectLiveroom != null) {
            showNewConfirmCancelDialog(null, Utils.getApp().getString(R.string.te_string_id205), null,
                    Utils.getApp().getString(R.string.te_string_id206),Utils.getApp().getString(R.string.te_string_id207),
                    v -> gotoLiveRoom(teacherInfoResponse.reconnectLiveroom.id),
                    v -> {
                        showLoading(null, STYLE_TRANSPARENT);
                        networkManager.closeLiveRoom(teacherInfoResponse.reconnectLiveroom.id,
                                new RequestListener<LiveroomDetailResponse>() {
                                    @Override
                                    public void onSuccess(LiveroomDetailResponse response) {
                                        hideLoading();
                                        RecordManagerActivity.Start(TabActivity.this);
                                        PushResultActivity.Start(TabActivity.this, response.liveroom);
                                    }

                                    @Override
                                    public void onFailure(BaseException exception, Throwable error) {
                                        hideLoading();
                                        networkManager.handleNetworkFailure(exception, error);
                                    }
                                });
                    });

        }

    }

    /**
     * The licence is fetched and applied before the room detail is requested. A licence without a
     * URL or key shows a message and goes no further. On success RecordManagerActivity is started,
     * then LivePusherActivity with the room details.
     */
    private void gotoLiveRoom(int liveRoomId) {
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.getQCloudLicense(new RequestListener<QCloudLicenseResponse>() {
            @Override
            public void onSuccess(QCloudLicenseResponse response) {
                hideLoading();
                if (StringUtils.isNotEmpty(response.licenseUrl) && StringUtils.isNotEmpty(response.key)) {
                    TXLiveBase.getInstance().setLicence(mActivity, response.licenseUrl, response.key);
                    // The loading view is already hidden here, so none is shown while the room
                    // detail loads.
                    networkManager.getLiveroomDetail(liveRoomId, new RequestListener<LiveroomDetailResponse>() {
                        @Override
                        public void onSuccess(LiveroomDetailResponse response) {
                            RecordManagerActivity.Start(TabActivity.this);
                            LivePusherActivity.Start(TabActivity.this, response.liveroom);
                        }

                        @Override
                        public void onFailure(BaseException exception, Throwable error) {
                            networkManager.handleNetworkFailure(exception, error);
                        }
                    });
                } else {
                    showText(Utils.getApp().getString(R.string.te_string_id208));
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable error) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, error);
            }
        });
    }


    private void initTabItemView(View tabItemView, AppModuleNode node) {
        // tabListener must already be assigned. The node tag set here is read back by the
        // listener, selectTab, updateTabItemView and the findViewWithTag lookup in
        // updateBadgeViews.
        tabItemView.setOnClickListener(tabListener);
        tabItemView.setTag(node);

        ImageView iconIv = tabItemView.findViewById(R.id.item_tab_image);
        TextView titleTv = tabItemView.findViewById(R.id.item_tab_title);
        // The type's default icon is given to displayLocalImageWithDefault alongside the node's
        // iconUrl.
        ImageManager.GetInstance().displayLocalImageWithDefault(mActivity, node.iconUrl, iconIv, AppNodeConsts.getDefaultIconRes(node.type));
        titleTv.setText(node.title);
    }

    private void selectTab(int index) {
        // Reselecting the current tab returns at once, so its badge is not consumed again and no
        // fragment transactions run.
        if (tabIndex == index) return;
        tabIndex = index;

        for (int i = 0; i < tabItems.size(); i++) {
            updateTabItemView(i, i == tabIndex);
        }

        // Consumes the badge of the tab that just became selected.
        consumeNode((AppModuleNode) tabItems.get(tabIndex).getTag());
    }

    private void updateTabItemView(int index, boolean isSelected) {
        View tabItemView = tabItems.get(index);
        ImageView iconIv = tabItemView.findViewById(R.id.item_tab_image);
        TextView titleTv = tabItemView.findViewById(R.id.item_tab_title);
        iconIv.setSelected(isSelected);
        titleTv.setSelected(isSelected);

        AppModuleNode node = (AppModuleNode) tabItemView.getTag();

        // Selected tabs use activeIconUrl and others use iconUrl, with the type's default icon as
        // the fallback.
        ImageManager.GetInstance(mActivity).displayLocalImageWithDefault(
                mActivity, isSelected ? node.activeIconUrl : node.iconUrl, iconIv, AppNodeConsts.getDefaultIconRes(node.type));

        Fragment fragment = fragmentItems.get(index);
        // A commit after the state is saved throws IllegalStateException; the catch prints it, so
        // a focus change or tab tap does not end the activity.
        try {
            if(isSelected){
                getSupportFragmentManager().beginTransaction()
                        .show(fragment)
                        .commit();
            }else{
                getSupportFragmentManager().beginTransaction()
                        .hide(fragment)
                        .commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps each changed badge node to its app module node, skipping nodes with none. It then looks
     * for the view tagged with that node under R.id.root. A node with no tagged view gives null,
     * which updateBadgeView ignores.
     */
    private void updateBadgeViews(List<BadgeNode> badgeNodes) {
        BadgeManager badgeManager = BadgeManager.GetInstance();
        List<AppModuleNode> appModuleNodeList = new ArrayList<>();
        for (BadgeNode badgeNode : badgeNodes) {
            AppModuleNode appModuleNode = badgeManager.getAppNodeByBadgeNode(badgeNode);
            if (appModuleNode != null) {
                appModuleNodeList.add(appModuleNode);
            }
        }

        for (AppModuleNode appModuleNode : appModuleNodeList) {
            View view = findViewById(R.id.root).findViewWithTag(appModuleNode);
            updateBadgeView(view, appModuleNode);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With a prompt at 10,000 ms, a press at 12,500 is 2,500 ms later, within 3000, and
        // finishes the activity. A press at 14,000 is 4,000 ms later and prompts again. The
        // prompting press returns false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - exitTime > 3000) {
                exitTime = System.currentTimeMillis();
                showText(Utils.getApp().getString(R.string.te_string_id209));
                return false;
            } else {
                finish();
            }
        }
        // Other keys, and the back press that finishes the activity, go on to the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }


}
