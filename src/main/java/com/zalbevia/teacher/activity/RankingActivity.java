/*
 * Shows ranking lists as tabbed pages in a ViewPager, one page per entry of rankTagList, with a
 * header toggle between two scope values and a popup that picks the ranking period. The tag list
 * and the cache map are built in onCreate and handed to every RankingViewpagerAdapter, so the map
 * outlives adapter rebuilds. Switching scope rewrites every tag's scope and rebuilds the adapter
 * with the current period, then restores the page last seen under that scope. Choosing a period
 * only updates the header text and field and posts a RankingTimeEvent; the adapter reads period
 * again on the next rebuild. Reflection restyles tab titles and tab widths after the tabs exist.
 */
package com.zalbevia.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.Utils;
import com.google.android.material.tabs.TabLayout;
import com.zalbevia.student.R;
import com.zalbevia.teacher.adapter.ranking.RankingViewpagerAdapter;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.response.RankingListResponse;
import com.zalbevia.teacher.response.vo.RankingCacheKey;
import com.zalbevia.teacher.response.vo.RankingTag;
import com.zalbevia.teacher.utils.ViewUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Header views and the popup are created in onCreate, and updateHeadView relies on them on every
 * resume.
 */
public class RankingActivity extends BaseActivity{

    private ViewPager     viewPager;
    private TabLayout     tablayout;
    private RankingViewpagerAdapter rankingViewpagerAdapter;
    private View indicatorContainer;
    private TextView indicatorLeftView;
    private TextView indicatorRightView;
    private PopupWindow mPopupWindow;
    /**
     * Period codes shared by the popup handlers, the header text switch and the RankingTimeEvent
     * payload.
     */
    public final static byte PERIOD_WEEKLY  = 1;
    public final static byte PERIOD_MONTHLY = 2;
    public final static byte PERIOD_ALL     = 3;

    /**
     * 排行周期(周、月、总)
     */
    public byte period = 1;

    public List<RankingTag> rankTagList;

    /**
     * Created once and passed to each adapter instance, so entries survive a scope switch that
     * replaces the adapter.
     */
    public Map<RankingCacheKey, RankingListResponse> cacheMap;

    /**
     * Starts at 2 to match the left indicator being selected and every tag starting with scope 2.
     */
    private int scope = 2;

    TextView rightTextView;

    /**
     * Last selected page for scope 2 and scope 1 respectively, restored by setCurAdapter when the
     * user switches back.
     */
    private int orgCurPos = 0;
    private int clsCurPos = 0;

    /**
     * Launches the screen with no extras; all state is built fresh in onCreate.
     */
    public static void Start(Context context) {
        Intent intent = new Intent(context, RankingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_ranking);
        // Must exist before initView, because initBodyView hands this map to the first adapter.
        cacheMap = new HashMap<>();
        // Runs before initView since the header click handlers and the adapter both iterate
        // rankTagList.
        initRankingTag();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated on each resume so the header text and arrow reflect the current period.
        updateHeadView();
    }

    /**
     * Builds four tags in display order; their order values are 1, 4, 2, 3, so the tab position
     * and order differ, e.g. the second tab carries order 4.
     */
    private void initRankingTag(){
        rankTagList = new ArrayList<>();
        RankingTag rankSore = new RankingTag();
        rankSore.name = Utils.getApp().getString(R.string.te_string_id148);
        rankSore.order = 1;
        rankSore.scope = 2;
        rankTagList.add(rankSore);
        RankingTag rankFlower = new RankingTag();
        rankFlower.name = Utils.getApp().getString(R.string.te_string_id149);
        rankFlower.order = 4;
        rankFlower.scope = 2;
        rankTagList.add(rankFlower);
        RankingTag rankQuestion = new RankingTag();
        rankQuestion.name = Utils.getApp().getString(R.string.te_string_id150);
        rankQuestion.order = 2;
        rankQuestion.scope = 2;
        rankTagList.add(rankQuestion);
        RankingTag rankTick = new RankingTag();
        rankTick.name = Utils.getApp().getString(R.string.te_string_id151);
        rankTick.order = 3;
        rankTick.scope = 2;
        rankTagList.add(rankTick);
    }

    private void initView(){
        // Popup is built before the body, and both after the header, since updateHeadView and the
        // scope handlers use fields set here.
        addBackBtn();
        initHeaderView();
        initPopUpWindowView();
        initBodyView();
    }

    private void initHeaderView(){
        rightTextView = getRightTextView();

        indicatorContainer = findViewById(R.id.header_indicator_container);
        indicatorLeftView = (TextView)findViewById(R.id.header_indicator_left);
        indicatorLeftView.setText(Utils.getApp().getString(R.string.te_string_id139));
        indicatorLeftView.setSelected(true);

        indicatorLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the field, the indicator selection and every tag to scope 2 together so the
                // rebuilt adapter sees a consistent scope.
                scope = 2;
                indicatorLeftView.setSelected(true);
                indicatorRightView.setSelected(false);

                for (RankingTag tag:rankTagList){
                    tag.scope = 2;
                }
                setCurAdapter();
                // The adapter swap gives the tab layout new tabs, so the single-line styling is
                // applied again.
                setUpTextSingleLine(tablayout);
            }
        });

        indicatorRightView = (TextView)findViewById(R.id.header_indicator_right);
        indicatorRightView.setText(Utils.getApp().getString(R.string.te_string_id153));
        indicatorRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the left handler with scope 1; setCurAdapter then restores clsCurPos
                // instead of orgCurPos.
                scope = 1;
                indicatorLeftView.setSelected(false);
                indicatorRightView.setSelected(true);
                for (RankingTag tag:rankTagList){
                    tag.scope = 1;
                }
                setCurAdapter();
                setUpTextSingleLine(tablayout);
            }
        });
    }

    private void initBodyView(){

        viewPager = (ViewPager) findViewById(R.id.ranking_viewPager);

        // The first adapter gets period 1, the same value the period field starts with.
        rankingViewpagerAdapter = new RankingViewpagerAdapter(getSupportFragmentManager(), rankTagList,cacheMap,(byte)1);
        viewPager.setAdapter(rankingViewpagerAdapter);
        // With four tags a limit of 3 keeps every page alive, since three pages on either side of
        // any page covers all of them.
        viewPager.setOffscreenPageLimit(3);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Stores the position in the slot of the scope that is active now, so each scope
                // remembers its own page.
                if (scope == 2){
                    orgCurPos = position;
                }else{
                    clsCurPos = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tablayout = (TabLayout)findViewById(R.id.ranking_tablayout);

        tablayout.setupWithViewPager(viewPager);

        // Posted so the reflection runs after the tab layout has built its tab views.
        tablayout.post(new Runnable() {
            @Override
            public void run() {
                setUpIndicatorWidth(mActivity, tablayout);
                setUpTextSingleLine(tablayout);
            }
        });
        tablayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d("TabLayout", "select " + tab.getPosition());
                viewPager.setCurrentItem(tab.getPosition(),true);
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Log.d("TabLayout", "un select " + tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.d("TabLayout", "re select " + tab.getPosition());
                viewPager.setCurrentItem(tab.getPosition(),true);
                tablayout.setScrollPosition(tab.getPosition(),0f,true );
            }
        });
    }
     /**
      * Reaches TabLayout's private tab list and each TabView's defaultMaxLines and textView fields
      * by name to force 14sp, one-line, end-ellipsized, non-caps titles. Only the three reflection
      * exceptions are caught and printed; a missing field leaves the tabs as they were, while cast
      * or null errors propagate to the caller.
      */
     private void setUpTextSingleLine(TabLayout tabLayout) {
         try {
             Field mTabs = TabLayout.class.getDeclaredField("tabs");
             mTabs.setAccessible(true);
             ArrayList<Object> tabs = (ArrayList<Object>) mTabs.get(tabLayout);
             for (int i = 0; i < tabs.size(); i++) {
                 TabLayout.Tab tab = (TabLayout.Tab) tabs.get(i);

                 Class tabView = Class.forName("com.google.android.material.tabs.TabLayout$TabView", false, TabLayout.class.getClassLoader());
                 Field tabTextView = tabView.getDeclaredField("defaultMaxLines");
                 tabTextView.setAccessible(true);
                 tabTextView.set(tab.view, 1);

                 tabTextView = tabView.getDeclaredField("textView");
                 tabTextView.setAccessible(true);
                 TextView textView = (TextView) tabTextView.get(tab.view);
                 textView.setTextSize(14);
                 textView.setMaxLines(1);
                 textView.setEllipsize(TextUtils.TruncateAt.END);
                 textView.setAllCaps(false);
             }
         } catch (NoSuchFieldException e) {
             e.printStackTrace();
         } catch (IllegalAccessException e) {
             e.printStackTrace();
         } catch (ClassNotFoundException e) {
             e.printStackTrace();
         }
     }

    /**
     * The switch covers only the three period codes; any other value leaves the right text
     * unchanged. The arrow drawable and click listener are set again on each call.
     */
    public void updateHeadView() {
        findViewById(R.id.header).setVisibility(View.VISIBLE);
        getTitleTextView().setVisibility(View.GONE);
        indicatorContainer.setVisibility(View.VISIBLE);
        switch (period) {
            case PERIOD_WEEKLY:
                rightTextView.setText(Utils.getApp().getString(R.string.te_string_id154));
                break;
            case PERIOD_MONTHLY:
                rightTextView.setText(Utils.getApp().getString(R.string.te_string_id155));
                break;
            case PERIOD_ALL:
                rightTextView.setText(Utils.getApp().getString(R.string.te_string_id156));
                break;
        }
        Drawable chooseDrawable = ContextCompat.getDrawable(this, R.drawable.btn_down_n);
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set first or
        // the arrow is not shown.
        chooseDrawable.setBounds(0, 0, chooseDrawable.getMinimumWidth(), chooseDrawable.getMinimumHeight());
        rightTextView.setCompoundDrawablePadding(5);
        rightTextView.setCompoundDrawables(null, null, chooseDrawable, null);
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopView((TextView)view);
            }
        });

    }

    /**
     * Flips the arrow to its open state before showing; the popup's dismiss listener flips it
     * back.
     */
    public void showPopView(TextView tv){
        changeArrowDirection(true);
        showPopupView(tv);
    }

    /**
     * Replaces the adapter rather than updating it, passing the current period and the shared
     * cacheMap; the pager position is then set from the slot for the current scope.
     */
    private void setCurAdapter(){
        rankingViewpagerAdapter = new RankingViewpagerAdapter(getSupportFragmentManager(), rankTagList,cacheMap,period);
        viewPager.setAdapter(rankingViewpagerAdapter);
        if (scope == 2){
            viewPager.setCurrentItem(orgCurPos);
        }else{
            viewPager.setCurrentItem(clsCurPos);
        }
    }

    /**
     * true selects the open arrow, false the closed one; both use the drawable's minimum size as
     * bounds.
     */
    private void changeArrowDirection(boolean isOpen){
        if (isOpen){
            Drawable chooseDrawable = getResources().getDrawable(R.drawable.btn_down_s);
            chooseDrawable.setBounds(0, 0, chooseDrawable.getMinimumWidth(), chooseDrawable.getMinimumHeight());
            rightTextView.setCompoundDrawables(null, null, chooseDrawable, null);
        }else{
            Drawable chooseDrawable2 = getResources().getDrawable(R.drawable.btn_down_n);
            chooseDrawable2.setBounds(0, 0, chooseDrawable2.getMinimumWidth(), chooseDrawable2.getMinimumHeight());
            rightTextView.setCompoundDrawables(null, null, chooseDrawable2, null);
        }
    }

    private void initPopUpWindowView(){
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.te_popupwindow_ranking, null);

        final TextView weekContainer = (TextView)contentView.findViewById(R.id.popup_rangking_week);
        final TextView monthContainer = (TextView)contentView.findViewById(R.id.popup_rangking_month);
        final TextView totalContainer = (TextView)contentView.findViewById(R.id.popup_rangking_total);

        // Weekly is highlighted at start because period starts as PERIOD_WEEKLY.
        weekContainer.setTextColor(getResources().getColor(R.color.te_blue_c));

        // Each of the three handlers highlights its own entry, greys the other two, sets period,
        // posts the event and dismisses the popup, in that order.
        weekContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightTextView.setText(Utils.getApp().getString(R.string.te_string_id154));
                weekContainer.setTextColor(getResources().getColor(R.color.te_blue_c));
                monthContainer.setTextColor(getResources().getColor(R.color.te_black_d));
                totalContainer.setTextColor(getResources().getColor(R.color.te_black_d));
                EventConsts.RankingTimeEvent event = new EventConsts.RankingTimeEvent();
                event.setData(PERIOD_WEEKLY);
                period = PERIOD_WEEKLY;
                // Other code learns of the new period only through this event; the pager adapter
                // is not rebuilt here.
                EventManager.GetInstance().post(event);

                mPopupWindow.dismiss();
            }
        });

        monthContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightTextView.setText(Utils.getApp().getString(R.string.te_string_id155));
                monthContainer.setTextColor(getResources().getColor(R.color.te_blue_c));
                totalContainer.setTextColor(getResources().getColor(R.color.te_black_d));
                weekContainer.setTextColor(getResources().getColor(R.color.te_black_d));
                EventConsts.RankingTimeEvent event = new EventConsts.RankingTimeEvent();
                event.setData(PERIOD_MONTHLY);
                period = PERIOD_MONTHLY;
                EventManager.GetInstance().post(event);
                mPopupWindow.dismiss();
            }
        });

        totalContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightTextView.setText(Utils.getApp().getString(R.string.te_string_id156));
                totalContainer.setTextColor(getResources().getColor(R.color.te_blue_c));
                weekContainer.setTextColor(getResources().getColor(R.color.te_black_d));
                monthContainer.setTextColor(getResources().getColor(R.color.te_black_d));
                EventConsts.RankingTimeEvent event = new EventConsts.RankingTimeEvent();
                event.setData(PERIOD_ALL);
                period = PERIOD_ALL;
                EventManager.GetInstance().post(event);
                mPopupWindow.dismiss();
            }
        });

        // 120 by 140 dp and focusable, so the window takes touch focus while shown.
        mPopupWindow = new PopupWindow(contentView, ViewUtils.dp2px(mActivity,120), ViewUtils.dp2px(mActivity,140), true);

        // 设置窗口可触摸
        mPopupWindow.setTouchable(true);

        // 设置点击窗口外边窗口消失
        mPopupWindow.setOutsideTouchable(true);

        //设置窗口以外区域透明
        Bitmap bitmap = null;
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),bitmap));

        // 窗口消失时改变图片方向
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeArrowDirection(false);
            }
        });
    }
    /**
     * 在view下方显示popupwindow
     * @param view 锚点view
     */
    private void showPopupView(View view){
        // Anchored under the right header text with a 4 dp vertical gap.
        mPopupWindow.showAsDropDown(view, 0, ViewUtils.dp2px(mActivity, 4));
    }

    //设置tab indicator的长度和左右间距
    private void setUpIndicatorWidth(Context context, TabLayout tabLayout){
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
            tabStrip.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        try {
            LinearLayout layout = null;
            if (tabStrip != null) {
                layout = (LinearLayout) tabStrip.get(tabLayout);
            }
            for (int i = 0; i < layout.getChildCount(); i++) {
                View tabView = layout.getChildAt(i);
                tabView.setPadding(0, 0, 0, 0);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                params.setMarginStart(ViewUtils.dp2px(context, 25));
                params.setMarginEnd(ViewUtils.dp2px(context, 25));
                tabView.setLayoutParams(params);
                tabView.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
