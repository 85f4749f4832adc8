/*
 * Builds the teacher's "me" tab from the child module nodes of the tab node picked by the
 * "TAB_FRAG_INDEX" argument. initData must run first because that node list decides which cards
 * initView inflates into meLl. updateView runs after that because updateStatModuleView finds each
 * stat card through the node tag set when the card was inflated. An InfoUpdateEvent re-runs
 * updateView against fresh teacher info without inflating the cards again. A scroll listener fades
 * the title bar in over the first 70dp, and a trailing blank view is sized so the content can
 * always scroll at least that far.
 */
package com.zalbevia.teacher.fragment.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.GlobalNavigationActivity;
import com.zalbevia.teacher.activity.PersonalProfileActivity;
import com.zalbevia.teacher.activity.TabActivity;
import com.zalbevia.teacher.consts.AppNodeConsts;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.fragment.BaseFragment;
import com.zalbevia.teacher.manager.AppModuleNodeManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.response.TeacherInfoResponse;
import com.zalbevia.teacher.response.vo.AppModuleNode;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class TabMeFragment extends BaseFragment{

    public TabMeFragment() {
    }

    /**
     * Read by initView to inflate the cards and by updateModuleView to fill them, so both loops
     * must treat node types the same way.
     */
    private List<AppModuleNode> tabMeNodeChildList;

    private View rootView;
    private ScrollView meSv;
    private RelativeLayout titleRl;
    private LinearLayout meLl;

    private TextView titleNameTv;

    private RoundedImageView mePortraitRiv;
    private TextView meNameTv;
    private TextView meEngNameTv;

    /**
     * Re-read from teacherManager on every updateView; the header and stat methods dereference its
     * teacher field directly.
     */
    private TeacherInfoResponse teacherInfoResponse;

    /**
     * Spacer kept as the last child of meLl; its height is set once layout sizes are known.
     */
    private View blankView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.te_fragment_tab_me, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initView();
        updateView();
    }

    private void initData(){
        AppModuleNodeManager appModuleNodeManager = AppModuleNodeManager.GetInstance();
        // Falls back to the first tab node when the fragment has no arguments.
        int position=0;
        if(getArguments()!=null){
            position = getArguments().getInt("TAB_FRAG_INDEX");
        }
        tabMeNodeChildList = appModuleNodeManager.getTabNodeList().get(position).childList;
    }

    private void initView() {
        rootView = getView();
        meSv = (ScrollView) rootView.findViewById(R.id.me_sv);
        titleRl = (RelativeLayout) rootView.findViewById(R.id.title_rl);
        meLl = (LinearLayout) rootView.findViewById(R.id.me_ll);

        titleNameTv = (TextView) rootView.findViewById(R.id.title_name_tv);

        mePortraitRiv = (RoundedImageView) rootView.findViewById(R.id.me_portrait_riv);
        meNameTv = (TextView) rootView.findViewById(R.id.me_name_tv);
        meEngNameTv = (TextView) rootView.findViewById(R.id.me_eng_name_tv);

        ImageView tmfMeProfileBtn = (ImageView) rootView.findViewById(R.id.me_profile_btn);

        tmfMeProfileBtn.setOnClickListener(v -> PersonalProfileActivity.Start(activity));

        // The title bar's alpha follows the scroll offset. At scrollY 0 it is transparent, at half
        // of 70dp it is 0.5, and beyond 70dp it stays fully opaque.
        meSv.getViewTreeObserver().addOnScrollChangedListener(() -> {
            final int scrollY = meSv.getScrollY();
            final int fadeHeight = ConvertUtils.dp2px(70);
            if (scrollY > fadeHeight) {
                titleRl.setAlpha(1);
            } else {
                titleRl.setAlpha(scrollY * 1.0f / fadeHeight);
            }
        });

        // isFirst stays true until a card is actually added, because the continue statements for
        // unknown types and empty function modules skip the reset below.
        if(!DataUtils.isListEmpty(tabMeNodeChildList)){
            boolean isFirst=true;
            for (int i = 0; i < tabMeNodeChildList.size(); i++) {
                AppModuleNode moduleNode = tabMeNodeChildList.get(i);
                switch (moduleNode.type){
                    case 241000:
                        initStatModule(moduleNode,isFirst);
                        break;
                    case 242000:
                        // an empty function module is skipped and does not count as the first module
                        if(DataUtils.isListEmpty(moduleNode.childList)){
                            continue;
                        }
                        initFunctionModule(moduleNode,isFirst);
                        break;
                    default:
                        continue;
                }
                isFirst=false;
            }
        }

        // Added after every module card so the spacer always sits at the bottom of meLl.
        initBlankView();
    }

    private void initStatModule(AppModuleNode moduleNode, boolean isFirst){
        LinearLayout.LayoutParams lp;
        View inflate = LayoutInflater.from(activity).inflate(R.layout.te_item_tab_me_stat_module, null);

        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The first card gets a -64dp top margin, which pulls it up over the content above it in
        // meLl; every later card gets an 8dp gap.
        if (isFirst){
            lp.topMargin = ViewUtils.dp2px(activity, -64);
        } else {
            lp.topMargin = ViewUtils.dp2px(activity, 8);
        }
        lp.leftMargin = lp.rightMargin = ConvertUtils.dp2px(16);

        // The tag is the node itself, and updateStatModuleView finds this card again with
        // findViewWithTag, which matches by equals.
        inflate.setTag(moduleNode);

        meLl.addView(inflate,lp);
    }

    private void initFunctionModule(AppModuleNode moduleNode, boolean isFirst){
        LinearLayout.LayoutParams lp;
        LinearLayout rootLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.te_item_tab_me_function_module, null);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if (isFirst){
            lp.topMargin = ViewUtils.dp2px(activity, -64);
        } else {
            lp.topMargin = ViewUtils.dp2px(activity, 8);
        }
        lp.leftMargin = lp.rightMargin = ConvertUtils.dp2px(16);

        rootLayout.setTag(moduleNode);

        meLl.addView(rootLayout,lp);

        //add功能项

        List<AppModuleNode> functionItemList=new ArrayList<>();
        // Items sit two levels down, as module, then groups, then items, and they are flattened in
        // group order and then item order. For example, groups [A,B] and [C] give rows A, B, C,
        // and groups with empty child lists add nothing.
        for (int i = 0; i < moduleNode.childList.size(); i++) {
            AppModuleNode groupNode = moduleNode.childList.get(i);
            if(DataUtils.isListNotEmpty(groupNode.childList)){
                functionItemList.addAll(groupNode.childList);
            }
        }

        for (int i = 0; i <functionItemList.size(); i++) {

            AppModuleNode functionItem = functionItemList.get(i);
            View inflate = LayoutInflater.from(activity).inflate(R.layout.te_include_item_horizontal, null);

            // Each item row spans the full width at a fixed height of 50dp.
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(50));
            // functionItemClickListener reads this tag back to decide where a click routes.
            inflate.setTag(functionItem);

            ImageView leftIcon = (ImageView) inflate.findViewById(R.id.left_icon);
            // When the item's icon cannot be shown, a default drawable chosen by the item's type
            // is used.
            ImageManager.GetInstance(activity).displayLocalImageWithDefault(activity, functionItem.iconUrl, leftIcon,
                    AppNodeConsts.getDefaultIconRes(functionItem.type));
            TextView middleText = (TextView) inflate.findViewById(R.id.left_text);
            middleText.setText(functionItem.title);

            inflate.setOnClickListener(functionItemClickListener);
            TabActivity.updateBadgeView(inflate,functionItem);

            rootLayout.addView(inflate,lp);
        }

    }

    private void initBlankView(){
        blankView = new View(activity);
        // WRAP_CONTENT on an empty View gives it zero height until updateModuleView resizes it.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        meLl.addView(blankView, lp);
    }

    private void updateView() {
        // Fetched again on every call so that an info update event shows the latest teacher data.
        teacherInfoResponse = teacherManager.getTeacherInfoResponse();

        meSv.setVisibility(View.VISIBLE);

        updateModuleView();
    }

    private void updateModuleView(){
        updateHeaderModuleView();

        if(!DataUtils.isListEmpty(tabMeNodeChildList)) {

            for (int i = 0; i < tabMeNodeChildList.size(); i++) {
                AppModuleNode moduleNode = tabMeNodeChildList.get(i);

                // Only stat cards carry values that need refreshing; function modules and other
                // types are left alone.
                switch (moduleNode.type){
                    case 241000:
                        updateStatModuleView(moduleNode);
                        break;
                    case 242000:
                        break;
                    default:
                        break;
                }
            }

        }

        // Waits for a layout pass in which both heights are non-zero, then removes itself. If the
        // content is shorter than the viewport plus 70dp, the spacer fills the gap. For example,
        // with meSv at 1000px, meLl at 900px and 70dp at 140px, the spacer becomes 240px and meLl
        // becomes 1140px, leaving exactly 140px of scroll.
        meSv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (meSv.getHeight() > 0 && meLl.getHeight() > 0) {
                    meSv.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    if (meSv.getHeight() + ConvertUtils.dp2px(70) > meLl.getHeight()) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                meSv.getHeight() + ConvertUtils.dp2px(70) - meLl.getHeight());

                        blankView.setLayoutParams(layoutParams);
                    }
                }
            }
        });
    }

    private void updateHeaderModuleView(){
        titleNameTv.setText(teacherInfoResponse.teacher.name);
        ImageManager.GetInstance().displayPortrait(teacherInfoResponse.teacher.portraitUrl,mePortraitRiv);
        meNameTv.setText(teacherInfoResponse.teacher.name);
        meEngNameTv.setText(teacherInfoResponse.teacher.alias);
    }


    private void updateStatModuleView(AppModuleNode moduleNode) {
        // This is the card that initStatModule inflated and tagged with this same node.
        View statView = rootView.findViewWithTag(moduleNode);

        TextView myPublicExList = (TextView) statView.findViewById(R.id.my_public_exm);
        TextView myEditExList = (TextView) statView.findViewById(R.id.my_edit_exm);

        // When there are no stats, both counters show 0.
        if (teacherInfoResponse.teacher.teacherStat != null) {
            myPublicExList.setText(String.valueOf(teacherInfoResponse.teacher.teacherStat.publishCount));
            myEditExList.setText(String.valueOf(teacherInfoResponse.teacher.teacherStat.judgeCount));
        } else {
            myPublicExList.setText(String.valueOf(0));
            myEditExList.setText(String.valueOf(0));
        }

    }


    @Subscribe
    public void onEventMainThread(EventConsts.InfoUpdateEvent event) {
        updateView();
    }

    private final View.OnClickListener functionItemClickListener = v -> {
        AppModuleNode functionItemNode = (AppModuleNode) v.getTag();

        // A view with no tag is ignored; otherwise the click routes by the node's link and then
        // hands the node to TabActivity.consumeNode.
        if (functionItemNode != null) {
            GlobalNavigationActivity.routeByLinkUrl(v.getContext(), functionItemNode.linkUrl);
            TabActivity.consumeNode(functionItemNode);
        }

    };
}
