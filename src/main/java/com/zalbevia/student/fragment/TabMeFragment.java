/*
 * Shows the student's "me" tab: a header, stat cards and function lists built from the app module
 * node tree under tabRootAppModuleNode, then filled from the cached StudentInfoResponse. The views
 * are built once when the view is created (initData, then initView), and refreshed by updateView
 * on lazy load and on info-update events. Stat and function cards are tagged with their node so
 * the update pass can find them again with findViewWithTag. The update pass also sets extra badges
 * for credit logs, the unread changelog and a new app version. Payment and class events refetch
 * student info from the network, with a retry hint view if nothing has loaded yet.
 */
package com.zalbevia.student.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zalbevia.student.R;
import com.zalbevia.student.StudentApp;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.CheckInActivity;
import com.zalbevia.student.activity.GlobalNavigationActivity;
import com.zalbevia.student.activity.MyProfileActivity;
import com.zalbevia.student.activity.TabActivity;
import com.zalbevia.student.consts.AppNodeConsts;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.manager.AppModuleNodeManager;
import com.zalbevia.student.manager.BadgeManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.manager.StudentManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.StudentInfoResponse;
import com.zalbevia.student.response.UpdateCheckResponse;
import com.zalbevia.student.response.vo.AppModuleNode;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class TabMeFragment extends BaseFragment {
    private View rootView;
    /**
     * Hint view for the failure state; it is shown in place of meSv when no student info is
     * available.
     */
    private View hintview;

    private ScrollView meSv;
    /**
     * Vertical container that holds every module card; child 0 is always the header, because
     * initHeaderModule runs before any other addView.
     */
    private LinearLayout meLl;

    private AppModuleNodeManager appModuleNodeManager;
    /**
     * Child nodes of the me tab; both initView and updateModuleView walk this list with the same
     * rules, so each node updated has a view made for it.
     */
    private List<AppModuleNode> tabMeNodeChildList;
    private StudentInfoResponse studentInfoResponse; //学生信息

    /**
     * Shared by every function row; the clicked row's tag holds its node, so one listener can
     * serve all rows.
     */
    private View.OnClickListener functionItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppModuleNode node = (AppModuleNode) v.getTag();
            // The badge is consumed before navigating, so the row's badge clears even if the route
            // leads nowhere.
            if (node.badgePosition != null) {
                BadgeManager.GetInstance().consumeBadge(node.badgePosition, true);
            }
            GlobalNavigationActivity.routeByLinkUrl(activity, node.linkUrl);
        }
    };

    @Subscribe
    public void onEventMainThread(EventConsts.InfoUpdateEvent event) {
        updateView();
    }

    @Subscribe
    public void onEventMainThread(EventConsts.PaySuccessEvent event) {
        // A payment can change the student data, so it is fetched again; the listener hides the
        // loading indicator on both success and failure.
        showLoading(null);
        getClassStudentInfo();
    }

    @Subscribe
    public void onEventMainThread(EventConsts.ClassUpdateEvent event) {
        showLoading(null);
        getClassStudentInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_me, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData must run first, because initView reads tabMeNodeChildList to decide which
        // modules to inflate.
        initData();
        initView();
    }

    @Override
    protected void onLazyLoadData() {
        super.onLazyLoadData();
        updateView();
    }

    //初始化数据
    private void initData() {
        appModuleNodeManager = AppModuleNodeManager.GetInstance();
        // The result may be empty or null; initView and updateModuleView then build and update
        // only the header.
        tabMeNodeChildList = appModuleNodeManager.findAppModuleSubNodeListByType(tabRootAppModuleNode, AppModuleNode.TYPE_STUDENT_ME_TAB);
    }

    //初始化视图
    private void initView() {
        rootView = getView();
        hintview = rootView.findViewById(R.id.hintview);

        meSv = (ScrollView) rootView.findViewById(R.id.me_sv);
        meLl = (LinearLayout) rootView.findViewById(R.id.me_ll);

        //初始化头部模块
        initHeaderModule();
        // isFirst stays true until the first module after the header is added; only that module
        // gets the negative top margin.
        if (!DataUtils.isListEmpty(tabMeNodeChildList)) {//不为空，那就初始化子视图
            boolean isFirst = true;
            for (int i = 0; i < this.tabMeNodeChildList.size(); i++) {
                AppModuleNode childNode = this.tabMeNodeChildList.get(i);
                switch (childNode.type) {
                    case AppModuleNode.TYPE_STUDENT_ME_TAB_STAT:
                        //初始化标签我的对应子节点-统计模块
                        initStatModule(childNode, isFirst);
                        isFirst = false;
                        break;
                    case AppModuleNode.TYPE_STUDENT_ME_TAB_FUNCTION:
                        //初始化标签我的对应子节点-功能模块
                        if (!DataUtils.isListEmpty(childNode.childList)) {
                            for (int j = 0; j < childNode.childList.size(); j++) {
                                AppModuleNode grandChildNode = childNode.childList.get(j);
                                // A function module is added only when at least one grandchild has
                                // a non-empty child list. For example, grandchildren with child
                                // lists [], [a] add one card, while [], [] add none and leave the
                                // node with no tagged view.
                                if (!DataUtils.isListEmpty(grandChildNode.childList)) {//只要有一个子列表不为空就初始化功能模块
                                    initFunctionModule(childNode, isFirst);
                                    isFirst = false;
                                    break;
                                }
                            }
                        }
                        break;
                }
            }
        }
    }

    //初始化头部模块
    private void initHeaderModule() {
        View headerView = LayoutInflater.from(activity).inflate(R.layout.item_tab_me_header_module, null);
        // The header must be the first child of meLl, because updateHeaderModuleView finds it with
        // getChildAt(0).
        meLl.addView(headerView);
    }

    private void initStatModule(AppModuleNode node, boolean isFirst) {
        View statView = LayoutInflater.from(activity).inflate(R.layout.item_tab_me_stat_module, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(activity, 90));
        // The -44dp margin pulls the first card up to overlap the header; later cards sit 16dp
        // below the previous one. For modules stat then function, the stat card gets -44 and the
        // function card gets 16.
        if (isFirst) {
            layoutParams.topMargin = ViewUtils.dp2px(activity, -44);
        } else {
            layoutParams.topMargin = ViewUtils.dp2px(activity, 16);
        }
        layoutParams.leftMargin = ViewUtils.dp2px(activity, 16);
        layoutParams.rightMargin = ViewUtils.dp2px(activity, 16);
        // The node object is the lookup key for updateStatModuleView, so the same node instance
        // must be passed when updating.
        statView.setTag(node);//把统计模块节点和统计模块绑定在一起
        meLl.addView(statView, layoutParams);
    }

    private void initFunctionModule(AppModuleNode node, boolean isFirst) {
        View functionView = LayoutInflater.from(activity).inflate(R.layout.item_tab_me_function_module, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Same margin rule as initStatModule, but the height wraps its content instead of a fixed
        // 90dp.
        if (isFirst) {
            layoutParams.topMargin = ViewUtils.dp2px(activity, -44);
        } else {
            layoutParams.topMargin = ViewUtils.dp2px(activity, 16);
        }
        layoutParams.leftMargin = ViewUtils.dp2px(activity, 16);
        layoutParams.rightMargin = ViewUtils.dp2px(activity, 16);
        functionView.setTag(node);//把功能模块节点和功能模块绑定在一起
        meLl.addView(functionView, layoutParams);
    }

    //更新视图
    private void updateView() {
        // Reads the cached response; when it is null, the scroll view is hidden and the retry hint
        // takes its place.
        studentInfoResponse = StudentManager.GetInstance().getStudentInfoResponse();
        if (studentInfoResponse != null) {
            meSv.setVisibility(View.VISIBLE);
            hideFragHintView(hintview);
            updateModuleView();
        } else {
            meSv.setVisibility(View.GONE);
            showFailView();
        }
    }

    //更新模块视图
    private void updateModuleView() {
        // Reloads the response through the inherited studentManager rather than
        // StudentManager.GetInstance() used in updateView; the header and stat code below read
        // fields of this value without a null check.
        studentInfoResponse = studentManager.getStudentInfoResponse();//获取学生信息响应
        updateHeaderModuleView();//更新头部模块视图
        if (!DataUtils.isListEmpty(tabMeNodeChildList)) {//不为空，那就更新子视图
            for (int i = 0; i < this.tabMeNodeChildList.size(); i++) {
                AppModuleNode childNode = this.tabMeNodeChildList.get(i);
                switch (childNode.type) {
                    case AppModuleNode.TYPE_STUDENT_ME_TAB_STAT:
                        //更新标签我的对应子节点-统计模块
                        updateStatModuleView(childNode);
                        break;
                    case AppModuleNode.TYPE_STUDENT_ME_TAB_FUNCTION:
                        //更新标签我的对应子节点-功能模块
                        if (!DataUtils.isListEmpty(childNode.childList)) {
                            for (int j = 0; j < childNode.childList.size(); j++) {
                                AppModuleNode grandChildNode = childNode.childList.get(j);
                                // Same condition as in initView, so updateFunctionModuleView runs
                                // only for nodes that got a tagged view.
                                if (!DataUtils.isListEmpty(grandChildNode.childList)) {//只要有一个子列表不为空就更新功能模块
                                    updateFunctionModuleView(childNode);
                                    break;
                                }
                            }
                        }
                        break;
                }
            }
        }
        // A positive unread credit-log count sets badge 103 with that count; zero or a negative
        // count consumes it, so the badge follows each refresh.
        if (studentInfoResponse.unreadStudentCreditLogCount > 0) {//有积分更新，则更新徽章
            BadgeManager.GetInstance().setExtraBadgeData((byte) 103, studentInfoResponse.unreadStudentCreditLogCount, true);
        } else {//无积分更新，则消除徽章
            BadgeManager.GetInstance().consumeExtraBadge((byte) 103, true);
        }
        // The changelog and version checks run only when an about module exists in the tree.
        if (appModuleNodeManager.isAppModuleExist(tabRootAppModuleNode, AppModuleNode.TYPE_STUDENT_ME_TAB_ABOUT)) {

            //检查是否显示到了当前版本的日志；未显示则显示徽章
            boolean isHasReadLastVersionChangelog = true;
            // With no changelog version, the flag stays true and no badge is set. Otherwise the
            // per-version preference key defaults to false, so a version never marked as read
            // shows badge 102. This code sets that badge but does not clear it.
            if (StringUtils.isNotEmpty(studentInfoResponse.lastChangelogVersion)) {
                String currHasReadKey = "HAS_READ_CHANGELOG" + studentInfoResponse.lastChangelogVersion;
                isHasReadLastVersionChangelog = DataUtils.GetPreference(activity, "com_tiantian_student_perpetual", currHasReadKey, false);
            }
            if (!isHasReadLastVersionChangelog) {
                BadgeManager.GetInstance().setExtraBadgeData((byte) 102, null, true);
            }

            //检测是否有新版本
            getNetworkManager().checkUpdate(new RequestListener<UpdateCheckResponse>() {
                @Override
                public void onSuccess(UpdateCheckResponse updateCheckResponse) {
                    // A new version counts only when there is also a download address; the static
                    // flag and badge 101 are set but never reset here.
                    boolean hasNewVersion = updateCheckResponse.hasUpdate && !StringUtils.isEmpty(updateCheckResponse.downloadAddress);
                    if (hasNewVersion) {
                        StudentApp.hasNewVersion = true;
                        BadgeManager.GetInstance().setExtraBadgeData((byte) 101, null, true);
                    }
                }

                // A failed update check leaves the flags and badges unchanged.
                @Override
                public void onFailure(BaseException e, Throwable throwable) {

                }
            });
        }
    }

    //更新标签我的对应子节点-统计模块
    private void updateStatModuleView(AppModuleNode node) {
        // Finds the card by the node tag set in initStatModule; this is null if no view was tagged
        // with this node.
        View statView = rootView.findViewWithTag(node);//根据之前绑定的数据进行遍历
        TextView myStarStatTv = (TextView) statView.findViewById(R.id.my_star_tv);//我的星币文本
        TextView learningDurationStatTv = (TextView) statView.findViewById(R.id.learn_time_tv);//学习时长文本
        TextView goodHomeworkStatTv = (TextView) statView.findViewById(R.id.good_homework_tv);//优秀作业文本
        // Integer division of score by 20. For example, 95 gives 4 and 19 gives 0.
        myStarStatTv.setText(studentInfoResponse.student.score / 20 + "");//我的星币文本
        // Rounds up to whole multiples of 60000. For example, 90000 gives 1.5, shown as 2, and 0
        // stays 0.
        learningDurationStatTv.setText((int) Math.ceil(studentInfoResponse.student.totalStudyLength / 60000.0) + "");//学习时长文本
        goodHomeworkStatTv.setText(studentInfoResponse.hwMedalCount + "");//优秀作业文本
    }

    private void updateHeaderModuleView() {
        // Relies on initHeaderModule having added the header before any other module.
        View headerView = meLl.getChildAt(0);//头部模块视图的索引号为0
        RoundedImageView portraitRIv = (RoundedImageView) headerView.findViewById(R.id.me_portrait_riv);//肖像图片
        TextView nameTv = (TextView) headerView.findViewById(R.id.me_name_tv);//名字文本
        TextView integralTv = (TextView) headerView.findViewById(R.id.integral_tv);//总积分文本
        TextView levelTv = (TextView) headerView.findViewById(R.id.level_tv);//等级文本
        ImageView vipTagIv = (ImageView) headerView.findViewById(R.id.vip_tag_iv);//会员标签
        LinearLayout checkInLl = (LinearLayout) headerView.findViewById(R.id.daily_sign_ll);//签到模块
        ImageView checkInIv = (ImageView) headerView.findViewById(R.id.daily_sign_iv);//签到图标
        TextView checkInTv = (TextView) headerView.findViewById(R.id.daily_sign_name_tv);//签到名称
        ImageView infoEditIv = (ImageView) headerView.findViewById(R.id.info_edit_iv);//编辑图标
        ImageView showMedalIv = (ImageView) headerView.findViewById(R.id.show_medal_iv);//当前显示的勋章
        TextView praiseTv = (TextView) headerView.findViewById(R.id.praise_tv);//获赞数
        ImageManager.GetInstance().displayPortrait(studentInfoResponse.student.portraitUrl, portraitRIv);
        if (studentInfoResponse.student.showMedal != null) {
            // The medal image is loaded with the same portrait loader as the avatar; with no
            // medal, a default drawable is shown instead.
            ImageManager.GetInstance().displayPortrait(studentInfoResponse.student.showMedal.imageUnlockedUrl, showMedalIv);
        } else {
            showMedalIv.setImageResource(R.drawable.ic_medaldf_1);
        }
        nameTv.setText(studentInfoResponse.student.name);
        if (studentInfoResponse.student.isVIP) {
            vipTagIv.setVisibility(View.VISIBLE);
        } else {
            vipTagIv.setVisibility(View.GONE);
        }
        levelTv.setText(studentInfoResponse.student.level);
        praiseTv.setText(studentInfoResponse.student.likeCount + "");
        integralTv.setText(studentInfoResponse.student.credit + "");
        // Listeners are set again on each refresh, which replaces the previous ones rather than
        // adding more.
        infoEditIv.setOnClickListener(v -> {
            MyProfileActivity.Start(activity);
        });
        if (appModuleNodeManager.isAppModuleExist(tabRootAppModuleNode, AppModuleNode.TYPE_STUDENT_ME_TAB_CHECKIN)) {
            // Found by type again after the existence check, so node is not null on this path.
            AppModuleNode node = appModuleNodeManager.findAppModuleNodeByType(tabRootAppModuleNode, AppModuleNode.TYPE_STUDENT_ME_TAB_CHECKIN);
            checkInLl.setVisibility(View.VISIBLE);
            checkInTv.setText(
                    StringUtils.isNotEmpty(node.title) ? node.title : Utils.getApp().getString(R.string.st_string_id107));
            ImageManager.GetInstance().displayGlideImage(activity, node.iconUrl, checkInIv, R.drawable.ic_qiandao);
            checkInLl.setOnClickListener(v -> {
                // Passes the node's title as the extra for the check-in screen.
                BaseActivity.Start(activity, CheckInActivity.class, node.title);
            });
        } else {
            checkInLl.setVisibility(View.GONE);
        }
    }

    private void updateFunctionModuleView(AppModuleNode node) {
        View functionView = rootView.findViewWithTag(node);
        // Collects the items of every function-category grandchild, in order, skipping categories
        // with empty item lists and grandchildren of any other type.
        List<AppModuleNode> functionNodeList = new ArrayList<>();
        for (int k = 0; k < node.childList.size(); k++) {
            AppModuleNode grandChildNode = node.childList.get(k);
            if (grandChildNode.type == AppModuleNode.TYPE_STUDENT_ME_TAB_FUNCTION_CATEGORY) {
                if (!DataUtils.isListEmpty(grandChildNode.childList)) {//为空不展示
                    functionNodeList.addAll(grandChildNode.childList);
                }
            }
        }
        //我的服务 ; 我的功能 ...
        TextView mTv = (TextView) functionView.findViewById(R.id.my_function_name_tv);
        LinearLayout mLl = (LinearLayout) functionView.findViewById(R.id.my_function_list_ll);
        // The card title comes from the first grandchild whatever its type. An empty list would
        // throw here, but both callers only reach this with a non-empty child list.
        mTv.setText(node.childList.get(0).title);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // With no items, this returns before removeAllViews, so rows added by an earlier refresh
        // stay on screen.
        if (DataUtils.isListEmpty(functionNodeList)) return;
        // Clears the old rows first, so repeated refreshes rebuild the list instead of adding
        // duplicate rows.
        mLl.removeAllViews();
        for (int i = 0; i < functionNodeList.size(); i++) {
            AppModuleNode item = functionNodeList.get(i);
            View itemView = inflater.inflate(R.layout.item_my_service, null);
            ImageView iconIv = (ImageView) itemView.findViewById(R.id.service_icon_iv);
            TextView nameTv = (TextView) itemView.findViewById(R.id.service_name_tv);
            nameTv.setText(item.title);
            // Item types with no default icon load the URL with no placeholder; other types use
            // the mapped drawable as the fallback.
            Integer defIconRes = AppNodeConsts.getDefaultIconRes(item.type);
            if (defIconRes == null) {
                ImageManager.GetInstance().displayGlideImage(activity, item.iconUrl, iconIv);
            } else {
                ImageManager.GetInstance().displayGlideImage(activity, item.iconUrl, iconIv, defIconRes);
            }
            itemView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(activity, 48)));
            itemView.setOnClickListener(functionItemClickListener);
            // The tag is read by functionItemClickListener when the row is clicked.
            itemView.setTag(item);
            mLl.addView(itemView);
            // Called after addView, with the row's node, to show that item's badge state.
            TabActivity.updateBadgeView(itemView, item);
        }
    }

    //显示异常空加载视图（处理无网络、网络超时异常界面）
    private void showFailView() {
        // The retry hides the hint first and then refetches; on another failure,
        // getClassStudentInfo shows this view again if nothing has loaded yet.
        showFragHintView(hintview, R.drawable.bg_nonenet, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFragHintView(hintview);
                showLoading("");
                getClassStudentInfo();
            }
        });
    }

    private void getClassStudentInfo() {
        getNetworkManager().getStudentInfo(new RequestListener<StudentInfoResponse>() {
            @Override
            public void onSuccess(StudentInfoResponse response) {
                hideLoading();
                studentInfoResponse = response;
                // The fresh response is stored in the manager; this callback does not call
                // updateView itself.
                studentManager.setStudentInfoResponse(response);
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                hideLoading();
                // General network error handling runs first; the fail view is shown only when
                // there is no earlier response, so data already on screen stays visible after a
                // failed refresh.
                getNetworkManager().handleNetworkFailure(e, throwable);
                if (studentInfoResponse == null) {
                    showFailView();
                }
            }
        });
    }
}
