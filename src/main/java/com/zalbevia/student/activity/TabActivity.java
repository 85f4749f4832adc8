/*
 * Builds the student home screen after a chain of requests: the student info, then the module
 * configuration tree, which AppModuleNodeManager keeps and BadgeManager turns into a badge tree,
 * then the badge list. initTabHost makes one tab view and one hidden fragment for each supported
 * child of the root node. The three lists tabItems, fragmentItems and tabNodes share one index,
 * and selectTab uses it to show one fragment and hide the rest. Badge changes arrive as bus events
 * on the main thread and are drawn on tab views found by their node tag.
 */
package com.zalbevia.student.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.consts.AppNodeConsts;
import com.zalbevia.student.fragment.BaseFragment;
import com.zalbevia.student.fragment.TabBookFragment;
import com.zalbevia.student.fragment.TabCourseFragment;
import com.zalbevia.student.fragment.TabDiscoveryFragment;
import com.zalbevia.student.fragment.TabMeFragment;
import com.zalbevia.student.manager.AppModuleNodeManager;
import com.zalbevia.student.manager.BadgeManager;
import com.zalbevia.student.manager.vo.BadgeNode;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.AppModuleConfigResponse;
import com.zalbevia.student.response.BadgeListResponse;
import com.zalbevia.student.compose.ui.moerduo.MoErDuoStore;
import com.zalbevia.student.response.StudentInfoResponse;
import com.zalbevia.student.response.vo.AppModuleNode;
import com.zalbevia.student.response.vo.Badge;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The student home: loads the student info, the module tree (student/app_module_config/detail/v2)
 * and the badges, then builds one tab per tab node of the tree (class, books, discovery, me), each
 * hosting its fragment. All fragments are added once and then shown or hidden.
 */
public class TabActivity extends BaseActivity {

    /**
     * These lists are filled together in initTabHost, so index i names the same tab's view,
     * fragment and node. Adding to one list without the others would break selectTab and
     * updateTabItemView.
     */
    private final ArrayList<View> tabItems = new ArrayList<>();
    private final ArrayList<BaseFragment> fragmentItems = new ArrayList<>();
    private final ArrayList<AppModuleNode> tabNodes = new ArrayList<>();
    /**
     * -1: no tab selected yet.
     */
    private int tabIndex = -1;
    /**
     * Time of the last back press that showed the exit hint.
     */
    private long exitTime = 0L;

    /**
     * Singleton references taken in onCreate before getData starts, so every request callback
     * finds them set.
     */
    private AppModuleNodeManager appModuleNodeManager;
    private BadgeManager badgeManager;

    public static void Start(Context ctx) {
        ctx.startActivity(new Intent(ctx, TabActivity.class));
    }

    public static void start(Context ctx) {
        Start(ctx);
    }

    /**
     * Opens the home as the only screen of a new task.
     */
    public static void startNewTask(Context ctx) {
        ctx.startActivity(new Intent(ctx, TabActivity.class).setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * Same as startNewTask: the cleared task leaves no screen behind the home for back to return
     * to.
     */
    public static void startNoBack(Context ctx) {
        startNewTask(ctx);
    }

    /**
     * Opening a node clears its badge.
     */
    public static void consumeNode(AppModuleNode node) {
        // A node without a badgePosition carries no badge, so nothing is consumed.
        if (node != null && node.badgePosition != null) {
            BadgeManager.GetInstance().consumeBadge(node.badgePosition, true);
        }
    }

    /**
     * Shows a node's badge in the red-dot container of view: a plain dot for count 0, else the
     * count, capped at "99+". Without a badge both are hidden.
     */
    public static void updateBadgeView(View view, AppModuleNode appModuleNode) {
        // A null view is expected here: updateBadgeViews passes the result of findViewWithTag,
        // which is null for a node that has no tab view.
        if (view != null && appModuleNode != null) {
            View irdcView = view.findViewById(R.id.include_red_dot_container);
            // Views without the included red-dot layout have nothing to update.
            if (irdcView == null) return;
            Badge badge = BadgeManager.GetInstance().getBadgeData(appModuleNode);
            ImageView dotImageView = irdcView.findViewById(R.id.irdc_red_dot_iv);
            TextView countTextView = irdcView.findViewById(R.id.irdc_red_dot_tv);
            if (badge != null) {
                // For example, count 0 shows only the dot, count 5 shows "5" and count 150 shows
                // "99+".
                if (badge.count == 0) {
                    dotImageView.setVisibility(View.VISIBLE);
                    countTextView.setVisibility(View.GONE);
                } else {
                    dotImageView.setVisibility(View.GONE);
                    countTextView.setVisibility(View.VISIBLE);
                    countTextView.setText(badge.count > 99 ? "99+" : String.valueOf(badge.count));
                }
            } else {
                dotImageView.setVisibility(View.GONE);
                countTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on the main thread, so the badge views can be touched directly whatever thread posted
     * the change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BadgeManager.BadgesChangedEvent event) {
        updateBadgeViews(event.changedBadgeNodes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs are built fresh below, so fragments saved by the system are not restored.
        if (savedInstanceState != null)
            savedInstanceState.remove("android:support:fragments");
        // Passing null instead of the bundle keeps the base class from restoring any saved state
        // at all, on top of the fragment key removed above.
        super.onCreate(null);
        setContentView(R.layout.activity_tab);

        // The role is set before the first request is made.
        UserUtil.setUserRole(UserUtil.ROLE_STUDENT);

        appModuleNodeManager = AppModuleNodeManager.GetInstance();
        badgeManager = BadgeManager.GetInstance();
        // getData drives the whole request chain, while checkUpdate runs independently of it.
        getData();
        checkUpdate(false, false);
    }

    /**
     * Student info first, then the module tree; the tabs are built once both have arrived. A
     * failure shows the retry hint.
     */
    private void getData() {
        showLoading(null);
        networkManager.getStudentInfo(new RequestListener<StudentInfoResponse>() {
            @Override
            public void onSuccess(StudentInfoResponse response) {
                studentManager.setStudentInfoResponse(response);
                // the ear-training player list is kept per organisation
                MoErDuoStore.INSTANCE.initPlayerList(response.organization == null ? 0 : response.organization.id);
                // The module tree is requested only after the student info is stored, so the tabs
                // are never built without it.
                getAppModuleConfig();
            }

            @Override
            public void onFailure(BaseException exception, Throwable error) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, error);
                showRetryHint();
            }
        });
    }

    private void getAppModuleConfig() {
        networkManager.getAppModuleConfig(new RequestListener<AppModuleConfigResponse>() {
            @Override
            public void onSuccess(AppModuleConfigResponse response) {
                hideLoading();
                appModuleNodeManager.setRootAppModuleNode(response.config);
                // The badge tree is built from the node tree just stored, so this call must follow
                // setRootAppModuleNode.
                badgeManager.buildBadgeNodeTree(appModuleNodeManager);
                // The badge request runs in the background, and the tabs are built right away
                // without waiting for it.
                getBadgeList();
                initTabHost();
                // Selecting tab 0 shows its fragment. With no supported tab nodes, the content
                // area stays empty.
                if (!tabItems.isEmpty()) {
                    selectTab(0);
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable error) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, error);
                showRetryHint();
            }
        });
    }

    private void getBadgeList() {
        networkManager.getBudgeList(new RequestListener<BadgeListResponse>() {
            @Override
            public void onSuccess(BadgeListResponse response) {
                if (response.badgeList == null) {
                    return;
                }
                for (Badge badge : response.badgeList) {
                    // Each server badge is stored under its position.
                    badgeManager.setServerBadgeData(badge.position, badge, true);
                }
            }

            // A failed badge request is ignored, and the tabs stay without server badges.
            @Override
            public void onFailure(BaseException exception, Throwable error) {
            }
        });
    }

    private void showRetryHint() {
        // Retry restarts from the student info, not from the step that failed.
        showHintView(R.drawable.bg_nonenet, Utils.getApp().getString(R.string.load_failed_retry), v -> {
            hideHintView();
            getData();
        });
    }

    /**
     * One tab per tab node of the tree whose type has a fragment; runs once.
     */
    private void initTabHost() {
        // Makes any repeated call, such as one after a second successful config load, add no
        // duplicate tabs or fragments.
        if (!tabItems.isEmpty()) {
            return;
        }
        AppModuleNode root = appModuleNodeManager.getRootAppModuleNode();
        if (root == null || root.childList == null) {
            return;
        }
        LinearLayout tabContainer = findViewById(R.id.tab_container_ll);
        for (final AppModuleNode node : root.childList) {
            BaseFragment fragment;
            // Unknown types are skipped, so tab indexes count only the kept nodes. For example,
            // children [class, unknown, me] give tabs 0 and 1.
            switch (node.type) {
                case AppModuleNode.TYPE_STUDENT_CLASS_TAB:
                    fragment = new TabCourseFragment();
                    break;
                case AppModuleNode.TYPE_STUDENT_STUDY_TAB:
                    fragment = new TabBookFragment();
                    break;
                case AppModuleNode.TYPE_STUDENT_DISCOVER_TAB:
                    fragment = new TabDiscoveryFragment();
                    break;
                case AppModuleNode.TYPE_STUDENT_ME_TAB:
                    fragment = new TabMeFragment();
                    break;
                default:
                    fragment = null;
                    break;
            }
            if (fragment == null) {
                continue;
            }
            fragment.setTabRootAppModuleNode(node);

            // The position this tab will take in all three lists, captured for the click listener.
            final int index = tabItems.size();
            View tabItem = LayoutInflater.from(mActivity).inflate(R.layout.item_tab, tabContainer, false);
            // The node tag lets updateBadgeViews find this view with findViewWithTag.
            tabItem.setTag(node);
            tabItem.setOnClickListener(v -> selectTab(index));
            TextView titleTv = tabItem.findViewById(R.id.item_tab_title);
            titleTv.setText(node.title);

            tabNodes.add(node);
            fragmentItems.add(fragment);
            tabItems.add(tabItem);

            // Added hidden; selectTab shows one at a time, so each keeps its state.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frag_container, fragment)
                    .hide(fragment)
                    .commitNowAllowingStateLoss();

            // Width 0 with weight 1 splits the bar equally, so four tabs get a quarter each.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            tabContainer.addView(tabItem, lp);
            // Draws whatever badge BadgeManager holds for the node at this moment.
            updateBadgeView(tabItem, node);
        }
    }

    private void selectTab(int index) {
        // Re-selecting the current tab does nothing, so it neither re-commits transactions nor
        // consumes the badge again. Because tabIndex starts at -1, the first selectTab(0) always
        // runs.
        if (tabIndex == index) return;
        tabIndex = index;

        for (int i = 0; i < tabItems.size(); i++) {
            updateTabItemView(i, i == tabIndex);
        }
        // Opening a tab clears its node's badge.
        consumeNode(tabNodes.get(tabIndex));
    }

    private void updateTabItemView(int index, boolean isSelected) {
        View tabItemView = tabItems.get(index);
        ImageView iconIv = tabItemView.findViewById(R.id.item_tab_image);
        TextView titleTv = tabItemView.findViewById(R.id.item_tab_title);
        iconIv.setSelected(isSelected);
        titleTv.setSelected(isSelected);

        AppModuleNode node = tabNodes.get(index);
        // A selected tab uses activeIconUrl and an unselected one uses iconUrl. The node type's
        // default icon is passed as the default image.
        ImageManager.GetInstance(mActivity).displayLocalImageWithDefault(
                mActivity, isSelected ? node.activeIconUrl : node.iconUrl, iconIv, AppNodeConsts.getDefaultIconRes(node.type));

        BaseFragment fragment = fragmentItems.get(index);
        if (isSelected) {
            // Show and hide only change visibility, so each fragment keeps its views. The
            // AllowingStateLoss commit also runs after state has been saved.
            getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
    }

    private void updateBadgeViews(List<BadgeNode> badgeNodes) {
        if (badgeNodes == null) {
            return;
        }
        // Every tab item sits under the root view, so one search covers them all.
        View root = findViewById(R.id.root);
        for (BadgeNode badgeNode : badgeNodes) {
            // Badge nodes with no matching app node are skipped.
            AppModuleNode appModuleNode = badgeManager.getAppNodeByBadgeNode(badgeNode);
            if (appModuleNode != null) {
                updateBadgeView(root.findViewWithTag(appModuleNode), appModuleNode);
            }
        }
    }

    /**
     * A second back press within 3 s leaves the app.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // exitTime starts at 0, so the first press always shows the hint. Example: a press at
            // t shows the hint, a press at t+2000 ms finishes, and a press at t+4000 ms shows the
            // hint again and restarts the window.
            if (System.currentTimeMillis() - exitTime > 3000) {
                exitTime = System.currentTimeMillis();
                showText(Utils.getApp().getString(R.string.press_again_to_exit));
                return true;
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
