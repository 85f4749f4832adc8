/*
 * Builds the workbench tab from a module configuration fetched for the organisation id passed in
 * the fragment arguments. onActivityCreated runs initData, initView and then refreshAppNodeTree,
 * and the request is skipped when there is no view or no org id. A successful response replaces
 * the tab node's children and rebuilds the container with banner and grid modules. It then updates
 * the badge tree and requests server badge data. A failed request shows a hint view whose click
 * retries. The banner's auto-switching follows the fragment's visibility and lifecycle, and its
 * timer is stopped when the view is destroyed.
 */
package com.zalbevia.teacher.fragment.tab;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.GlobalNavigationActivity;
import com.zalbevia.teacher.activity.TabActivity;
import com.zalbevia.teacher.consts.AppNodeConsts;
import com.zalbevia.teacher.fragment.BaseFragment;
import com.zalbevia.teacher.manager.AppModuleNodeManager;
import com.zalbevia.teacher.manager.BadgeManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.AppModuleConfigResponse;
import com.zalbevia.teacher.response.BadgeListResponse;
import com.zalbevia.teacher.response.vo.AppModuleNode;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.view.BannerView;

public class TabWorkBenchFragment extends BaseFragment {
    /**
     * Default used when the arguments carry no org id; refreshAppNodeTree then makes no request.
     */
    final int NO_ORG_ID = -1;

    int orgId;
    String orgTitle;

    View rootView;
    LinearLayout linearLayout;
    BannerView bannerView;

    AppModuleNodeManager appModuleNodeManager;
    /**
     * Same object as the entry in AppModuleNodeManager's tab list, so overwriting its childList
     * changes that entry too.
     */
    AppModuleNode tabRootAppModuleNode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.te_fragment_tab_work_bench, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initView();
        refreshAppNodeTree();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (bannerView != null) {
            bannerView.setAutoSwitch(!hidden);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerView != null) {
            bannerView.setAutoSwitch(true);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerView != null) {
            bannerView.setAutoSwitch(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bannerView != null) {
            bannerView.stopBannerTimer();
        }
    }

    private void initData() {
        appModuleNodeManager = AppModuleNodeManager.GetInstance();
        int position = 0;

        if (getArguments() != null) {
            position = getArguments().getInt("TAB_FRAG_INDEX");
        }
        tabRootAppModuleNode = appModuleNodeManager.getTabNodeList().get(position);

        orgId = getArguments().getInt("TAB_FRAG_ORG_ID", NO_ORG_ID);
        orgTitle = getArguments().getString("TAB_FRAG_ORG_TITLE");

    }

    private void refreshAppNodeTree() {
        // rootView is still null if initView found no view.
        if (rootView == null) {
            return;
        }

        if (orgId == NO_ORG_ID) {
            return;
        }

        // Clears the hint left by an earlier failure before loading starts again.
        hideFragHintView(rootView.findViewById(R.id.hintview));
        showFragLoading(null);
        networkManager.getWorkBenchModuleConfig(false, orgId, new RequestListener<AppModuleConfigResponse>() {
            @Override
            public void onSuccess(AppModuleConfigResponse response) {
                hideFragLoading();
                // The server's tree replaces the local children, and badge positions are then
                // assigned on the new tree.
                tabRootAppModuleNode.childList = response.config.childList;

                appModuleNodeManager.setAppModuleNodeBadgePosition(tabRootAppModuleNode);

                // Cleared on each success so that a retry does not add the modules twice.
                linearLayout.removeAllViews();
                if (DataUtils.isListNotEmpty(tabRootAppModuleNode.childList)) {
                    for (AppModuleNode moduleNode : tabRootAppModuleNode.childList) {
                        // Type 250001 adds a banner and type 251000 adds a function grid when it
                        // has children; every other type is skipped. Each banner overwrites the
                        // bannerView field, so the lifecycle methods control only the last banner
                        // added.
                        if (moduleNode.type == 250001
                                && orgId != NO_ORG_ID) {
                            addBannerView(moduleNode);
                        } else if (moduleNode.type == 251000 && DataUtils.isListNotEmpty(moduleNode.childList)) {
                            addFunctionView(moduleNode);
                        }
                    }

                }

                // The badge tree is refreshed only after the views exist, and server badge data is
                // requested after that.
                BadgeManager.GetInstance().updateBadgeNodeTree(tabRootAppModuleNode);
                getBadgeList();

            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                hideFragLoading();
                networkManager.handleNetworkFailure(exception, throwable);

                // Tapping the hint runs the whole request again.
                showFragHintView(rootView.findViewById(R.id.hintview), R.drawable.bg_nonenet, v -> refreshAppNodeTree());
            }
        });
    }

    private void initView() {
        if (getView() == null) {
            return;
        }

        rootView = getView();
        TextView headTitle = (TextView) rootView.findViewById(R.id.header).findViewById(R.id.header_title);

        headTitle.setText(tabRootAppModuleNode.title);

        linearLayout = (LinearLayout) rootView.findViewById(R.id.ftwb_ll);
    }

    private void addBannerView(AppModuleNode bannerNode) {
        bannerView = new BannerView(rootView.getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = ConvertUtils.dp2px(20);

        bannerView.setTag(bannerNode);

        linearLayout.addView(bannerView, lp);

        // The banner loads its own content for this organisation through the shared network
        // manager.
        bannerView.updateBannerData(orgId, networkManager);
    }

    private void addFunctionView(AppModuleNode functionNode) {

        LinearLayout.LayoutParams lp;
        // This local variable shadows the field, so the outer container is reached through
        // this.linearLayout.
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(rootView.getContext()).inflate(R.layout.te_inflate_workbench_grid, null);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        lp.topMargin = ConvertUtils.dp2px(20);
        lp.leftMargin = lp.rightMargin = ConvertUtils.dp2px(16);

        linearLayout.setTag(functionNode);

        this.linearLayout.addView(linearLayout, lp);

        GridLayout gridLayout = (GridLayout) linearLayout.findViewById(R.id.iwg_grid_layout);

        TextView headerTv = (TextView) linearLayout.findViewById(R.id.item_module_name_tv);
        headerTv.setText(functionNode.title);

        for (int i = 0; i < functionNode.childList.size(); i++) {

            AppModuleNode functionNodeChild = functionNode.childList.get(i);

            // Items fill a four-column grid in order: index i goes to row i/4 and column i%4, so
            // item 5 lands in row 1, column 1.
            GridLayout.Spec rowSpec = GridLayout.spec(i / 4);
            GridLayout.Spec columnSpec = GridLayout.spec(i % 4);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.rowSpec = rowSpec;
            layoutParams.columnSpec = columnSpec;

            // Each cell gets a quarter of the screen width minus the 16dp margins on both sides.
            // For example, a 1080px screen at 3x density gives (1080 - 96) / 4 = 246px.
            layoutParams.width = (ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(32)) / 4;
            layoutParams.height = GridLayout.LayoutParams.WRAP_CONTENT;

            View inflate = LayoutInflater.from(rootView.getContext()).inflate(R.layout.te_inflate_item_workbench_grid, null);

            inflate.setTag(functionNodeChild);
            inflate.setOnClickListener(functionItemOnClickListener);

            ImageView imageView = (ImageView) inflate.findViewById(R.id.iiwg_iv);

            ImageManager.GetInstance(rootView.getContext()).displayLocalImageWithDefault(rootView.getContext(), functionNodeChild.iconUrl, imageView,
                    AppNodeConsts.getDefaultIconRes(functionNodeChild.type));

            TextView titleTv = (TextView) inflate.findViewById(R.id.iiwg_tv);
            titleTv.setText(functionNodeChild.title);

            ImageView irdcRedDotIv = (ImageView) inflate.findViewById(R.id.include_red_dot_container).findViewById(R.id.irdc_red_dot_iv);

            // The dot gets the "new" image first, and updateBadgeView then applies this node's
            // badge state to the cell.
            irdcRedDotIv.setImageResource(R.drawable.img_new);

            TabActivity.updateBadgeView(inflate, functionNodeChild);

            gridLayout.addView(inflate, layoutParams);

        }

    }

    View.OnClickListener functionItemOnClickListener = v -> {
        AppModuleNode functionItemNode = (AppModuleNode) v.getTag();
        Log.d("TabWorkBenchFragment", functionItemNode == null ? null : functionItemNode.toString());
        if (functionItemNode != null) {
            Log.d("TabWorkBenchFragment", String.valueOf(functionItemNode.title));
            Log.d("TabWorkBenchFragment", String.valueOf(functionItemNode.linkUrl));
            GlobalNavigationActivity.routeByLinkUrl(v.getContext(), functionItemNode.linkUrl);

            TabActivity.consumeNode(functionItemNode);
        }

    };

    private void getBadgeList() {
        networkManager.getBadgeList(false, new RequestListener<BadgeListResponse>() {
            @Override
            public void onSuccess(BadgeListResponse response) {
                // Each server badge is stored under its position; the onFailure below does
                // nothing, so badges stay as they were when the request fails.
                for (int i = 0; i < response.badgeList.size(); i++) {
                    BadgeManager.GetInstance().setServerBadgeData(response.badgeList.get(i).position, response.badgeList.get(i), true);
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {

            }
        });
    }
}
