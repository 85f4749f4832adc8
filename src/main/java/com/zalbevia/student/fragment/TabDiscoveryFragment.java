/*
 * Builds the discovery tab from the module nodes configured under tabRootAppModuleNode. Each node
 * becomes a card, a banner or a list banner inside one container, and the node object itself is
 * used as that view's tag. Later steps find a module's view again with findViewWithTag: banner
 * timers, auto-switching, and filling views once the discovery-home and arena-entrance responses
 * arrive. The order is fixed: onViewCreated runs initData, then initView creates every view, and
 * only after that do the lazy load, pull-to-refresh or a RefreshEvent fetch data into those views.
 */
package com.zalbevia.student.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.GlobalNavigationActivity;
import com.zalbevia.student.consts.AppNodeConsts;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.manager.AppModuleNodeManager;
import com.zalbevia.student.manager.BadgeManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.PKEntranceResponce;
import com.zalbevia.student.response.StudentDiscoverResponse;
import com.zalbevia.student.response.vo.AppModuleNode;
import com.zalbevia.student.response.vo.FocusPicture;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.BannerView;
import com.zalbevia.student.view.ListBannerView;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class TabDiscoveryFragment extends BaseFragment {

    private View rootView;

    private AppModuleNodeManager appModuleNodeManager;

    /**
     * Read once in initData; it decides which views initView creates, and it supplies the same
     * node instances that are later used as tags to find those views.
     */
    private List<AppModuleNode> tabDiscoveryNodeChildList;
    private LinearLayout functionModuleContainerLl;

    private SmartRefreshLayout discoverySml;

    /**
     * Latest successful discovery response; onFailure checks it so the full-page retry hint
     * appears only when nothing has loaded yet.
     */
    private StudentDiscoverResponse studentDiscoverResponse;

    private View loadingView;
    private View hintView;

    /**
     * Focus pictures from the latest discovery response, shared by every banner and list banner
     * module.
     */
    private List<FocusPicture> focusPictureList;

    /**
     * Latest arena entrance response; a failed request leaves it unchanged, so the arena card is
     * redrawn with the previous data, or with no subtitle if nothing was ever loaded.
     */
    private PKEntranceResponce pkEntranceResponce;

    /**
     * autoRefresh fires the refresh listener set in initView, which reloads the data; the null
     * check covers events that arrive before initView has run.
     */
    @Subscribe
    public void onEventMainThread(RefreshEvent refeshEvent) {
        if (discoverySml != null) {
            discoverySml.autoRefresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_discovery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData must come first, because initView loops over the node list it loads.
        initData();
        initView();
    }

    @Override
    protected void onLazyLoadData() {
        super.onLazyLoadData();
        // The first fetch is deferred to the lazy-load hook rather than run at view creation;
        // either callback of getDiscoveryData hides the loading view again.
        showFragLoadingView(loadingView);
        getDiscoveryData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the timers of every banner module once the views are torn down.
        stopBannerTimer();
    }

    private void stopBannerTimer() {
        if (!DataUtils.isListEmpty(tabDiscoveryNodeChildList)) {
            for (int i = 0; i < tabDiscoveryNodeChildList.size(); i++) {
                AppModuleNode appModuleNode = tabDiscoveryNodeChildList.get(i);
                if (appModuleNode.type == AppModuleNode.TYPE_STUDENT_DISCOVER_TAB_BANNER) {
                    // Finds the BannerView that initBannerModuleView tagged with this same node.
                    BannerView moduleBannerView = rootView.findViewWithTag(appModuleNode);
                    if (moduleBannerView != null) {
                        moduleBannerView.stopBannerTimer();
                    }
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Banners stop auto-switching while the tab is hidden and resume when it is shown.
        setBannerAutoSwitch(!hidden);
    }

    private void setBannerAutoSwitch(boolean isAutoSwitch) {
        if (!DataUtils.isListEmpty(tabDiscoveryNodeChildList)) {
            for (int i = 0; i < tabDiscoveryNodeChildList.size(); i++) {
                AppModuleNode appModuleNode = tabDiscoveryNodeChildList.get(i);
                if (appModuleNode.type == AppModuleNode.TYPE_STUDENT_DISCOVER_TAB_BANNER) {
                    BannerView moduleBannerView = rootView.findViewWithTag(appModuleNode);
                    if (moduleBannerView != null) {
                        moduleBannerView.setAutoSwitch(isAutoSwitch);
                    }
                }
            }
        }
    }

    private void initData() {
        appModuleNodeManager = AppModuleNodeManager.GetInstance();
        //根节点下所有配置
        tabDiscoveryNodeChildList = appModuleNodeManager.findAppModuleSubNodeListByType(tabRootAppModuleNode, AppModuleNode.TYPE_STUDENT_DISCOVER_TAB);
    }

    private void initView() {
        rootView = getView();
        this.loadingView = getView().findViewById(R.id.loadingview);
        this.hintView = getView().findViewById(R.id.hintview);

        discoverySml = (SmartRefreshLayout) rootView.findViewById(R.id.discovery_srl);
        functionModuleContainerLl = (LinearLayout) rootView.findViewById(R.id.function_module_container_ll);
        ((TextView)rootView.findViewById(R.id.title_tv)).setText(tabRootAppModuleNode.title);
        SmartRefreshLayoutUtils.initSRLDefaultHeader(discoverySml, activity);
        // Only pull-down refresh is used; the content is a fixed set of modules, with no further
        // pages to load.
        discoverySml.setEnableLoadMore(false);
        discoverySml.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getDiscoveryData();
            }
        });

        //循环加载配置子项
        if (!DataUtils.isListEmpty(tabDiscoveryNodeChildList)) {
            for (int i = 0; i < tabDiscoveryNodeChildList.size(); i++) {
                AppModuleNode appModuleNode = tabDiscoveryNodeChildList.get(i);
                // Any node in the ad base family becomes a card, and the arena node gets its own
                // layout. Banner and list banner types are checked only for nodes outside that
                // family, and every other type produces no view.
                if (appModuleNode.checkBaseType(AppModuleNode.TYPE_STUDENT_DISCOVER_TAB_AD_BASE)) {
                    if(appModuleNode.type == AppModuleNode.TYPE_STUDENT_DISCOVER_TAB_ARENA){//竞技场
                        initArenaModuleView(appModuleNode);
                    }else{
                        initCommonModule(appModuleNode);
                    }
                } else if (appModuleNode.type == AppModuleNode.TYPE_STUDENT_DISCOVER_TAB_BANNER) {
                    initBannerModuleView(appModuleNode);
                } else if (appModuleNode.type == AppModuleNode.TYPE_STUDENT_DISCOVER_TAB_BANNER_LIST) {
                    initListBannerModuleView(appModuleNode);
                }
            }
        }
    }

    //初始化配图
    private void initBannerModuleView(AppModuleNode appModuleNode) {
        // Created empty; pictures are filled in by updateBannerModuleView after the discovery
        // response arrives.
        BannerView moduleBannerView = new BannerView(activity);
        moduleBannerView.setIndicatorColor(ContextCompat.getColor(activity, R.color.white));//非选择点颜色
        moduleBannerView.setIndicatorChooseColor(ContextCompat.getColor(activity, R.color.orange_e));//选择点颜色
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A top margin of 15 dp is converted to pixels for the current screen density.
        layoutParams.topMargin = ViewUtils.dp2px(activity, 15);
        functionModuleContainerLl.addView(moduleBannerView, layoutParams);
        moduleBannerView.setTag(appModuleNode);
    }

    //初始化列表型配图
    private void initListBannerModuleView(AppModuleNode appModuleNode) {
        ListBannerView listBannerView = new ListBannerView(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = ViewUtils.dp2px(activity, 15);
        functionModuleContainerLl.addView(listBannerView, layoutParams);
        listBannerView.setTag(appModuleNode);
    }

    //初始化公共配置项
    private void initCommonModule(AppModuleNode appModuleNode) {
        // Inflated without a parent, so the layout parameters below set its size: 90 dp high, with
        // 16 dp top, left and right margins.
        View commonModuleView = LayoutInflater.from(activity).inflate(R.layout.item_tab_discovery_report_point_nelts_module, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(activity, 90));
        layoutParams.topMargin = ViewUtils.dp2px(activity,16);
        layoutParams.leftMargin = ViewUtils.dp2px(activity,16);
        layoutParams.rightMargin = ViewUtils.dp2px(activity,16);
        functionModuleContainerLl.addView(commonModuleView, layoutParams);
        commonModuleView.setTag(appModuleNode);

        TextView moduleNameTv = (TextView) commonModuleView.findViewById(R.id.module_name_tv);
        RoundedImageView moduleBgRiv = (RoundedImageView) commonModuleView.findViewById(R.id.module_bg_riv);
        moduleNameTv.setText(appModuleNode.title);
        RoundedImageView moduleIconRiv = (RoundedImageView) commonModuleView.findViewById(R.id.module_icon_riv);
        // When no default resource exists for the type, the icon is loaded without a fallback;
        // otherwise the default is passed along. The background below follows the same rule.
        Integer defaultIdeoNone = AppNodeConsts.getDefaultIconRes(appModuleNode.type);
        if (defaultIdeoNone == null) {
            ImageManager.GetInstance().displayGlideImage(activity, appModuleNode.iconUrl, moduleIconRiv);
        } else {
            ImageManager.GetInstance().displayGlideImage(activity, appModuleNode.iconUrl, moduleIconRiv, defaultIdeoNone);
        }

        Integer defaultBgNone = AppNodeConsts.getDefaultBgRes(appModuleNode.type);
        if (defaultBgNone == null) {
            ImageManager.GetInstance().displayGlideImage(activity, appModuleNode.backgroundImageUrl, moduleBgRiv);
        } else {
            ImageManager.GetInstance().displayGlideImage(activity, appModuleNode.backgroundImageUrl, moduleBgRiv, defaultBgNone);
        }

        commonModuleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The badge is consumed before navigating, and only when the node has a badge
                // position.
                if (appModuleNode.badgePosition != null) {
                    BadgeManager.GetInstance().consumeBadge(appModuleNode.badgePosition, true);
                }
                GlobalNavigationActivity.routeByLinkUrl(activity, appModuleNode.linkUrl);
            }
        });

    }

    //初始化竞技场
    private void initArenaModuleView(AppModuleNode appModuleNode) {
        // The arena card is only inflated and tagged here; its text, images and click handler are
        // set in updateArenaModuleView once the entrance request finishes.
        View commonModuleView = LayoutInflater.from(activity).inflate(R.layout.item_tab_discovery_arena_module, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(activity, 90));
        layoutParams.topMargin = ViewUtils.dp2px(activity,16);
        layoutParams.leftMargin = ViewUtils.dp2px(activity,16);
        layoutParams.rightMargin = ViewUtils.dp2px(activity,16);
        functionModuleContainerLl.addView(commonModuleView, layoutParams);
        commonModuleView.setTag(appModuleNode);
    }

    //模块更新
    private void updateModuleView(int moduleNodeType) {
        // Every node of the given type is updated, so several modules of one type are each
        // refreshed.
        if (!DataUtils.isListEmpty(tabDiscoveryNodeChildList)) {
            for (int i = 0; i < tabDiscoveryNodeChildList.size(); i++) {
                AppModuleNode appModuleNode = tabDiscoveryNodeChildList.get(i);
                if (appModuleNode.type == moduleNodeType) {
                    switch (appModuleNode.type) {
                        case AppModuleNode.TYPE_STUDENT_DISCOVER_TAB_ARENA:
                            updateArenaModuleView(appModuleNode);//竞技场配置
                            break;
                        case AppModuleNode.TYPE_STUDENT_DISCOVER_TAB_BANNER:
                            updateBannerModuleView(appModuleNode);//首部型号
                            break;
                        case AppModuleNode.TYPE_STUDENT_DISCOVER_TAB_BANNER_LIST:
                            updateListBannerModuleView(appModuleNode); // 列表型号
                            break;
                    }
                }
            }
        }
    }

    private void updateArenaModuleView(AppModuleNode appModuleNode) {
        // Finds the card that initArenaModuleView added for this node.
        View commonModuleView = functionModuleContainerLl.findViewWithTag(appModuleNode);
        TextView moduleSubNameTv = (TextView) commonModuleView.findViewById(R.id.module_sub_name_tv);
        TextView moduleNameTv = (TextView) commonModuleView.findViewById(R.id.module_name_tv);
        RoundedImageView moduleBgRiv = (RoundedImageView) commonModuleView.findViewById(R.id.module_bg_riv);
        moduleNameTv.setText(appModuleNode.title);

        RoundedImageView moduleIconRiv = (RoundedImageView) commonModuleView.findViewById(R.id.module_icon_riv);
        //必有
        ImageManager.GetInstance().displayGlideImage(activity, appModuleNode.iconUrl, moduleIconRiv, AppNodeConsts.getDefaultIconRes(appModuleNode.type));
        //必有
        ImageManager.GetInstance().displayGlideImage(activity, appModuleNode.backgroundImageUrl, moduleBgRiv, AppNodeConsts.getDefaultBgRes(appModuleNode.type));

        // The subtitle is shown only when the response has a season. Status 1 uses fixed text.
        // Otherwise the online count picks the text: 0 to 9999 shows the number, for example 2500
        // followed by a suffix; 10000 to 99999 shows one fixed text; anything else shows another.
        if (pkEntranceResponce != null && pkEntranceResponce.season != null) {
            moduleSubNameTv.setVisibility(View.VISIBLE);
            if (pkEntranceResponce.season.status == 1) {
                moduleSubNameTv.setText(Utils.getApp().getString(R.string.st_string_id923));
            } else {
                if (pkEntranceResponce.onlineStudentCount >= 0 && pkEntranceResponce.onlineStudentCount <= 9999) {
                    moduleSubNameTv.setText(pkEntranceResponce.onlineStudentCount + Utils.getApp().getString(R.string.st_string_id924));
                } else if (pkEntranceResponce.onlineStudentCount > 9999 && pkEntranceResponce.onlineStudentCount <= 99999) {
                    moduleSubNameTv.setText(Utils.getApp().getString(R.string.st_string_id925));
                } else {
                    moduleSubNameTv.setText(Utils.getApp().getString(R.string.st_string_id926));
                }
            }
        } else {
            moduleSubNameTv.setVisibility(View.GONE);
        }

        // Set again on each update, replacing the previous listener.
        commonModuleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appModuleNode.badgePosition != null) {
                    BadgeManager.GetInstance().consumeBadge(appModuleNode.badgePosition, true);
                }
                GlobalNavigationActivity.routeByLinkUrl(activity, appModuleNode.linkUrl);
            }
        });
    }

    private void updateBannerModuleView(AppModuleNode appModuleNode) {
        BannerView moduleBannerView = rootView.findViewWithTag(appModuleNode);
        if (moduleBannerView != null) {
            moduleBannerView.updateBannerData(focusPictureList);
        }
    }

    private void updateListBannerModuleView(AppModuleNode appModuleNode) {
        ListBannerView listBannerView = rootView.findViewWithTag(appModuleNode);
        if (listBannerView != null) {
            listBannerView.updateBannerData(activity, focusPictureList);
        }
    }

    private void getDiscoveryData() {
        // The discovery and arena requests are independent, and each callback updates only its own
        // modules, so they may complete in either order.
        getNetworkManager().getDiscoveryHome(new RequestListener<StudentDiscoverResponse>() {
            @Override
            public void onSuccess(StudentDiscoverResponse response) {
                studentDiscoverResponse = response;

                // Ends the refresh indicator whether the request came from a pull, a RefreshEvent
                // or the lazy load.
                discoverySml.finishRefresh(true);
                hideFragLoadingView(loadingView);

                focusPictureList = response.focusPictureList;

                // Only banner and list banner modules use this response; the common cards are left
                // as built.
                updateModuleView(AppModuleNode.TYPE_STUDENT_DISCOVER_TAB_BANNER);
                updateModuleView(AppModuleNode.TYPE_STUDENT_DISCOVER_TAB_BANNER_LIST);
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                getNetworkManager().handleNetworkFailure(exception, throwable);

                hideFragLoadingView(loadingView);

                discoverySml.finishRefresh(false);

                // After one success, a failed refresh keeps the old content on screen instead of
                // replacing it with the retry hint.
                if (studentDiscoverResponse == null) {
                    showFragHintView(hintView, R.drawable.bg_nonenet, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideFragHintView(hintView);
                            showFragLoadingView(loadingView);
                            getDiscoveryData();
                        }
                    });
                }

            }
        });

        // The arena request runs only when an arena module is configured, and it repeats on every
        // discovery load, including refreshes.
        if (appModuleNodeManager.isAppModuleExist(AppModuleNode.TYPE_STUDENT_DISCOVER_TAB_ARENA)) {
            getArenaEntranceInfo();
        }
    }

    private void getArenaEntranceInfo() {
        getNetworkManager().getPKEntranceInfo(new RequestListener<PKEntranceResponce>() {
            @Override
            public void onSuccess(PKEntranceResponce response) {
                pkEntranceResponce = response;

                updateModuleView(AppModuleNode.TYPE_STUDENT_DISCOVER_TAB_ARENA);
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                getNetworkManager().handleNetworkFailure(exception, throwable);

                // Updating even on failure still gives the card its images and click handler,
                // using the previous response or hiding the subtitle.
                updateModuleView(AppModuleNode.TYPE_STUDENT_DISCOVER_TAB_ARENA);
            }
        });
    }

    /**
     * Marker event with no data; receiving it in onEventMainThread starts an automatic refresh.
     */
    public static class RefreshEvent extends EventConsts.BaseEvent {

    }
}
