/*
 * Shows a ranking screen with four pages, one per order value, in a pager driven by small tabs. A
 * header indicator switches scope between 2 and 1, and a drop-down popup picks a weekly, monthly
 * or all-time period. onCreate reads and clamps the launch extras, then builds the tag list,
 * header, pager, tabs and popup content. Scope, order and period are applied only on the first
 * window focus gain. A scope change rewrites every tag's scope and rebuilds the adapter over the
 * shared tag list and cache map; a period change recolors the popup items and posts a
 * RankingTimeEvent carrying the period.
 */
package com.zalbevia.student.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.adapter.RankingViewpagerAdapter;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.response.RankingListResponse;
import com.zalbevia.student.response.vo.RankingCacheKey;
import com.zalbevia.student.response.vo.RankingTag;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.view.ScrollableViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 排行榜页面
 */
public class RankingActivity extends BaseActivity {


    /**
     * Extra keys read by initData. Start only puts an extra when its argument is non-null, so a
     * null argument leaves initData's default in force.
     */
    public static final String INTENT_PARAMZ_SCOPE = "intent_paramz_scope";
    public static final String INTENT_PARAMZ_PERIOD = "intent_paramz_period";
    public static final String INTENT_PARAMZ_ORDER = "intent_paramz_order";

    /**
     * Period codes accepted by initData and switched on in updatePeriod; any other launched value
     * is replaced by PERIOD_WEEKLY.
     */
    public static final int PERIOD_WEEKLY = 1;
    public static final int PERIOD_MONTHLY = 2;
    public static final int PERIOD_ALL = 3;

    /**
     * indicator相关view
     */
    private View headerLeftLine, headerRightLine;
    private TextView headerLeftTV, headerRightTV;

    /**
     * 选择栏view
     */
    TextView rightTextView;
    /**
     * Popup items. updatePeriod paints the selected one red_d and the other two black_d.
     */
    private TextView weekContainer, monthContainer, totalContainer;

    /**
     * pop up window{用于弹出显示日期选择}
     */
    private View popupView;
    /**
     * Assigned only when the Runnable posted from initView runs, so it stays null until then;
     * showPopupView and the three item click handlers use it.
     */
    private PopupWindow mPopupWindow;

    /**
     * 小tab{点击到达目标界面}
     */
    private View tabSmallStarBtn, tabSmallMedalBtn, tabSmallStudyBtn, tabSmallPopStarBtn;

    /**
     * 大tab{提示状态}
     */
    private View tabBigStarTV, tabBigMedalTV, tabBigStudyTV, tabBigPopstarTV;
    private View tabBigStarIcon, tabBigMedalIcon, tabBigStudyIcon, tabBigPopStarIcon;

    /**
     * 内容区view
     */
    private ScrollableViewPager viewPager;

    /**
     * 小tab列表
     */
    public List<RankingTag> rankTagList;
    /**
     * 大tab列表
     */
    private List<View> tabBigTvs = new ArrayList<>();
    /**
     * Parallel lists indexed by pager position 0 to 3, filled in initTabView; updateTabView shows
     * only the entry at the selected index.
     */
    private List<View> tabBigIcons = new ArrayList<>();

    /**
     * viewPager适配器
     */
    private RankingViewpagerAdapter rankingViewpagerAdapter;

    /**
     * 记忆上一次选择的列表,这里默认第一个
     */
    private int orgCurPos = 0, clsCurPos = 0;

    /**
     * 排行榜数据缓存
     */
    public Map<RankingCacheKey, RankingListResponse> cacheMap;

    // 默认: 组织排名
    private int scope = 2;
    // 默认: 周排名
    private int period = PERIOD_WEEKLY;
    // 默认排序类型
    private int order = 1;

    /**
     * Makes onWindowFocusChanged apply the launch values once, so later focus gains do not
     * overwrite choices the user made.
     */
    private boolean hasInit;

    /**
     * Launches with scope 2, order 1 and the weekly period, the same values initData falls back
     * to.
     */
    public static void Start(Context context) {
        Start(context, new Integer(2), new Integer(1), new Integer(PERIOD_WEEKLY));
    }

    /**
     * Arguments come in the order scope, order, period; a null one leaves its extra unset.
     */
    public static void Start(Context context, Integer scope, Integer order, Integer period) {
        Intent intent = new Intent(context, RankingActivity.class);
        if (scope != null)
            intent.putExtra(INTENT_PARAMZ_SCOPE, scope);
        if (period != null)
            intent.putExtra(INTENT_PARAMZ_PERIOD, period);
        if (order != null)
            intent.putExtra(INTENT_PARAMZ_ORDER, order);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);

        // 依次初始化不同效果
        initData();
        // Must follow initData: each tag copies the clamped scope, and initView needs rankTagList
        // and cacheMap because initBodyView hands both to the adapter.
        initRankingTag();
        addBackBtn();
        initView();
    }

    /**
     * 窗口首次获得焦点时应用scope、order和period
     *
     * @param hasFocus 状态
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs once, on the first focus gain. updateScope comes before updateOrder because
        // setCurAdapter moves the pager to the remembered position for the scope (0 at start);
        // updateOrder then moves it to the page whose tag matches order.
        if (hasFocus && !hasInit) {
            hasInit = true;
            updateScope();
            updateOrder();
            // Posts a RankingTimeEvent even for the default weekly period, so listeners always
            // receive the launched period.
            updatePeriod();
        }
    }

    /**
     * 读取启动参数,非法值回退为默认值
     */
    private void initData() {
        // Passed to every adapter built in initBodyView and setCurAdapter, so cached data outlives
        // the adapter rebuilds that follow a scope change.
        cacheMap = new HashMap<>();

        Intent intent = getIntent();
        scope = intent.getIntExtra(INTENT_PARAMZ_SCOPE, 2);
        period = intent.getIntExtra(INTENT_PARAMZ_PERIOD, PERIOD_WEEKLY);
        order = intent.getIntExtra(INTENT_PARAMZ_ORDER, 1);

        // Only scopes 2 and 1 are kept; for example, a launched scope of 5 becomes 2.
        if (scope != 2 && scope != 1) {
            scope = 2;
        }

        // A period outside 1 to 3 becomes weekly; for example, 0 or 4 gives PERIOD_WEEKLY.
        if (period != PERIOD_WEEKLY && period != PERIOD_MONTHLY && period != PERIOD_ALL) {
            period = PERIOD_WEEKLY;
        }

        // The accepted orders are exactly the four tag orders set in initRankingTag, so
        // updateOrder always finds a matching page.
        if (order != 1 && order != 4 && order != 2 && order != 3) {
            order = 1;
        }
    }

    /**
     * 定义排序展示顺序
     */
    private void initRankingTag() {
        // Tag index equals the pager position and the small and big tab index: 0 is order 1, 1 is
        // order 4, 2 is order 2 and 3 is order 3. A launched order of 4 therefore opens page 1.
        rankTagList = new ArrayList<RankingTag>();

        RankingTag rankTag1 = new RankingTag();
        rankTag1.name = Utils.getApp().getString(R.string.st_string_id205);
        rankTag1.order = 1;
        // Scope is copied into each tag here and rewritten for every tag by updateScope.
        rankTag1.scope = scope;
        rankTagList.add(rankTag1);

        RankingTag rankTag2 = new RankingTag();
        rankTag2.name = Utils.getApp().getString(R.string.st_string_id206);
        rankTag2.order = 4;
        rankTag2.scope = scope;
        rankTagList.add(rankTag2);

        RankingTag rankTag3 = new RankingTag();
        rankTag3.name = Utils.getApp().getString(R.string.st_string_id207);
        rankTag3.order = 2;
        rankTag3.scope = scope;
        rankTagList.add(rankTag3);

        RankingTag rankTag4 = new RankingTag();
        rankTag4.name = Utils.getApp().getString(R.string.st_string_id208);
        rankTag4.order = 3;
        rankTag4.scope = scope;
        rankTagList.add(rankTag4);
    }

    /**
     * initBodyView must come before initTabView, because the updateTabView(0) call at the end of
     * initTabView sets the pager's background. initPopUpWindowView must run before the posted
     * popup creation, which wraps popupView.
     */
    private void initView() {
        initHeaderView();
        initBodyView();
        initTabView();
        initPopUpWindowView();
        // 等根布局就绪后再创建popUpWindow
        findViewById(R.id.root).post(new Runnable() {
            @Override
            public void run() {
                initPopUpWindow();
            }
        });
    }

    /**
     * indicator,排列方式,控制键
     */
    private void initHeaderView() {
        findViewById(R.id.header_divide).setVisibility(View.GONE);
        findViewById(R.id.header).setBackgroundResource(R.color.full_trans);
        findViewById(R.id.header_indicator_layout).setVisibility(View.VISIBLE);

        // indicator相关view初始化
        headerLeftTV = (TextView) findViewById(R.id.header_indicator_left_text);
        headerLeftLine = (View) findViewById(R.id.header_indicator_left_line);

        headerRightTV = (TextView) findViewById(R.id.header_indicator_right_text);
        headerRightLine = (View) findViewById(R.id.header_indicator_right_line);

        headerLeftTV.setText(Utils.getApp().getString(R.string.st_string_id209));
        headerRightTV.setText(Utils.getApp().getString(R.string.st_string_id210));

        // indicator切换1: 到达目标界面
        headerLeftTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left indicator selects scope 2; updateScope restyles the header, retags
                // every page and rebuilds the adapter.
                scope = 2;
                updateScope();
            }
        });

        // indicator切换2: 到达目标界面
        headerRightTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right indicator selects scope 1, with the same update path.
                scope = 1;
                updateScope();
            }
        });


        // Styles the indicator for the launched scope before any click.
        updateIndicatorViews();

        // 控制弹出窗口
        rightTextView = getRightTextView();
        rightTextView.setBackgroundResource(R.color.full_trans);
        rightTextView.setText(Utils.getApp().getString(R.string.st_string_id211));
        rightTextView.setTextSize(14);
        Drawable drawable = getResources().getDrawable(R.drawable.btn_down_n);
        /// 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        rightTextView.setCompoundDrawablePadding(ConvertUtils.dp2px(6));
        rightTextView.setCompoundDrawables(null, null, drawable, null);
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Shows btn_down_s while the popup is open; the dismiss listener set in
                // initPopUpWindow restores btn_down_n.
                changeArrowDirection(true);

                // The popup is shown from a later pass of the message queue, not inside the click
                // callback.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        showPopupView(v);
                    }
                });
            }
        });
    }

    /**
     * 初始化大小tab
     */
    private void initTabView() {
        // 小tab控制
        tabSmallStarBtn = findViewById(R.id.ar_tab_small_star);
        tabSmallMedalBtn = findViewById(R.id.ar_tab_small_medal);
        tabSmallStudyBtn = findViewById(R.id.ar_tab_small_study);
        tabSmallPopStarBtn = findViewById(R.id.ar_tab_small_popstar);

        // 小tab切换: 点击到达目标界面
        tabSmallStarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing false skips the scroll animation. The page-change listener then updates
                // the big tab and the remembered position for the current scope.
                viewPager.setCurrentItem(0, false);
            }
        });

        tabSmallMedalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1, false);
            }
        });

        tabSmallStudyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(2, false);
            }
        });

        tabSmallPopStarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(3, false);
            }
        });

        // 大tab控制{state控制的状态敏感的提示栏}
        tabBigStarTV = findViewById(R.id.ar_tab_big_star);
        tabBigMedalTV = findViewById(R.id.ar_tab_big_medal);
        tabBigStudyTV = findViewById(R.id.ar_tab_big_study);
        tabBigPopstarTV = findViewById(R.id.ar_tab_big_popstar);

        tabBigStarIcon = findViewById(R.id.ar_tab_big_star_crown);
        tabBigMedalIcon = findViewById(R.id.ar_tab_big_medal_crown);
        tabBigStudyIcon = findViewById(R.id.ar_tab_big_study_crown);
        tabBigPopStarIcon = findViewById(R.id.ar_tab_big_popstar_crown);

        tabBigTvs.add(tabBigStarTV);
        tabBigTvs.add(tabBigMedalTV);
        tabBigTvs.add(tabBigStudyTV);
        tabBigTvs.add(tabBigPopstarTV);

        tabBigIcons.add(tabBigStarIcon);
        tabBigIcons.add(tabBigMedalIcon);
        tabBigIcons.add(tabBigStudyIcon);
        tabBigIcons.add(tabBigPopStarIcon);

        // Highlights page 0 to match the pager's first item; onWindowFocusChanged may move the
        // pager afterwards.
        updateTabView(0);
    }

    /**
     * 根据位置position加亮大Tab
     *
     * @param position 位置
     */
    private void updateTabView(int position) {
        // Positions 0 and 3 each get their own background drawable; positions 1 and 2 share
        // bg_white_12.
        if (position == 0) {
            viewPager.setBackgroundResource(R.drawable.bg_white_0_12_12_12);
        } else if (position == 3) {
            viewPager.setBackgroundResource(R.drawable.bg_white_12_0_12_12);
        } else {
            viewPager.setBackgroundResource(R.drawable.bg_white_12);
        }

        // Exactly one big tab and its crown icon stay visible; a position outside 0 to 3 would
        // hide all of them.
        for (int i = 0; i < tabBigTvs.size(); i++) {
            View tab = tabBigTvs.get(i);
            tab.setVisibility(i == position ? View.VISIBLE : View.GONE);
        }

        for (int j = 0; j < tabBigIcons.size(); j++) {
            View icon = tabBigIcons.get(j);
            icon.setVisibility(j == position ? View.VISIBLE : View.GONE);
        }
    }

    private void initBodyView() {

        viewPager = (ScrollableViewPager) findViewById(R.id.ranking_viewPager);
        viewPager.setScrollable(false);
        // Built with the scope already copied into the tags and the launched period.
        rankingViewpagerAdapter = new RankingViewpagerAdapter(getSupportFragmentManager(), rankTagList, cacheMap, period);
        viewPager.setAdapter(rankingViewpagerAdapter);
        // A limit of 3 keeps all four pages alive whichever one is selected.
        viewPager.setOffscreenPageLimit(3);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions are remembered separately per scope. For example, view page 2 under
                // scope 2 and switch to scope 1: setCurAdapter shows clsCurPos. Switching back
                // shows page 2 again.
                if (scope == 2) {
                    orgCurPos = position;
                } else {
                    clsCurPos = position;
                }

                updateTabView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 根据scope更新indicator样式
     */
    private void updateIndicatorViews() {

        // Both flags come from scope alone, so exactly one indicator is highlighted only because
        // initData and the click handlers limit scope to 2 or 1.
        boolean left_select = scope == 2;
        boolean right_select = scope == 1;

        headerLeftTV.setTextSize(left_select ? 16 : 14);
        headerLeftTV.setTextColor(ContextCompat.getColor(mActivity, left_select ? R.color.red_d : R.color.black_d));
        headerLeftLine.setVisibility(left_select ? View.VISIBLE : View.GONE);

        headerRightTV.setTextSize(right_select ? 16 : 14);
        headerRightTV.setTextColor(ContextCompat.getColor(mActivity, right_select ? R.color.red_d : R.color.black_d));
        headerRightLine.setVisibility(right_select ? View.VISIBLE : View.GONE);

    }

    /**
     * 重建适配器,并恢复当前scope下上次选中的位置
     */
    private void setCurAdapter() {
        // A new adapter is built so the pages use the tags' updated scope and the current period,
        // over the same cacheMap.
        rankingViewpagerAdapter = new RankingViewpagerAdapter(getSupportFragmentManager(), rankTagList, cacheMap, period);
        viewPager.setAdapter(rankingViewpagerAdapter);
        // The position remembered for the current scope is restored after setAdapter.
        // updateTabView is also called directly, so the big tabs match the restored page.
        if (scope == 2) {
            viewPager.setCurrentItem(orgCurPos);
            updateTabView(orgCurPos);
        } else {
            viewPager.setCurrentItem(clsCurPos);
            updateTabView(clsCurPos);
        }
    }

    /**
     * 改变箭头方向{配合pop up window}
     *
     * @param isceil 定义:向上,向下
     */
    private void changeArrowDirection(boolean isceil) {
        // true selects btn_down_s and false selects btn_down_n. Each drawable needs bounds set
        // before setCompoundDrawables.
        if (isceil) {
            Drawable drawable = getResources().getDrawable(R.drawable.btn_down_s);
            /// 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rightTextView.setCompoundDrawables(null, null, drawable, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.btn_down_n);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rightTextView.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * 初始化弹出窗口的内容view
     */
    private void initPopUpWindowView() {
        // Inflated with no parent, because the PopupWindow built later hosts it rather than the
        // activity layout.
        popupView = getLayoutInflater().inflate(R.layout.popupwindow_ranking, null);

        weekContainer = (TextView) popupView.findViewById(R.id.popup_rangking_week);
        monthContainer = (TextView) popupView.findViewById(R.id.popup_rangking_month);
        totalContainer = (TextView) popupView.findViewById(R.id.popup_rangking_total);

        // The week item starts highlighted to match the default period; updatePeriod recolors it
        // on first focus if the launched period differs.
        weekContainer.setTextColor(getResources().getColor(R.color.red_d));

        weekContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                period = PERIOD_WEEKLY;
                updatePeriod();
                // Each item sets period, refreshes labels and posts the event through
                // updatePeriod, then dismisses, which resets the arrow through the dismiss
                // listener.
                mPopupWindow.dismiss();
            }
        });

        monthContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                period = PERIOD_MONTHLY;
                updatePeriod();
                mPopupWindow.dismiss();
            }
        });

        totalContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                period = PERIOD_ALL;
                updatePeriod();
                mPopupWindow.dismiss();
            }
        });
    }


    /**
     * 用于规范pop up window
     */
    private void initPopUpWindow() {
        // Fixed at 120 by 156 dp. The final true makes the window focusable, so it takes input
        // while shown.
        mPopupWindow = new PopupWindow(popupView, ViewUtils.dp2px(getApplicationContext(), 120), ViewUtils.dp2px(getApplicationContext(), 156), true);

        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // Gives the window a non-null background drawable, which together with setOutsideTouchable
        // lets a touch outside dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeArrowDirection(false);
            }
        });

    }

    /**
     * popup window开始展示
     *
     * @param view 依赖视图
     */
    private void showPopupView(View view) {
        // Drops below the right text view, shifted 20 dp right and 10 dp up.
        mPopupWindow.showAsDropDown(view, ViewUtils.dp2px(getApplicationContext(), 20), -ViewUtils.dp2px(getApplicationContext(), 10));
    }

    /**
     * 改变scope
     */
    private void updateScope() {
        updateIndicatorViews();
        // The tags are the same list the adapter receives, so their scope must be rewritten before
        // setCurAdapter builds the new adapter.
        for (RankingTag rankTag : rankTagList) {
            rankTag.scope = scope;
        }
        setCurAdapter();
    }

    /**
     * 切换到与order对应的tab
     */
    private void updateOrder() {
        // The first tag whose order matches wins; for example, order 2 selects index 2. Without a
        // match the page stays where setCurAdapter put it.
        for (int i = 0; i < rankTagList.size(); i++) {
            if (rankTagList.get(i).order == order) {
                viewPager.setCurrentItem(i, false);
                break;
            }
        }
    }

    /**
     * 更新日期类型
     */
    private void updatePeriod() {
        EventConsts.RankingTimeEvent event = new EventConsts.RankingTimeEvent();
        // Only the three period codes match a case; any other value changes no label and sets no
        // data on the event.
        switch (period) {
            case PERIOD_WEEKLY:
                rightTextView.setText(Utils.getApp().getString(R.string.st_string_id211));
                weekContainer.setTextColor(getResources().getColor(R.color.red_d));
                monthContainer.setTextColor(getResources().getColor(R.color.black_d));
                totalContainer.setTextColor(getResources().getColor(R.color.black_d));

                event.setData(PERIOD_WEEKLY);
                break;

            case PERIOD_MONTHLY:
                rightTextView.setText(Utils.getApp().getString(R.string.st_string_id213));
                weekContainer.setTextColor(getResources().getColor(R.color.black_d));
                monthContainer.setTextColor(getResources().getColor(R.color.red_d));
                totalContainer.setTextColor(getResources().getColor(R.color.black_d));

                event.setData(PERIOD_MONTHLY);
                break;

            case PERIOD_ALL:
                rightTextView.setText(Utils.getApp().getString(R.string.st_string_id214));
                weekContainer.setTextColor(getResources().getColor(R.color.black_d));
                monthContainer.setTextColor(getResources().getColor(R.color.black_d));
                totalContainer.setTextColor(getResources().getColor(R.color.red_d));

                event.setData(PERIOD_ALL);
                break;
        }
        // Posted on every call, even when the chosen period equals the current one. Because the
        // adapter is not rebuilt here, this event is the only way a period change leaves this
        // screen.
        EventManager.GetInstance().post(event);
    }

}
