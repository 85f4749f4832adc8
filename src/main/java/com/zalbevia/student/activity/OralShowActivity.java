/*
 * Shows a tabbed pager of show lists: four localized tag strings feed both a fragment pager
 * adapter and a MagicIndicator navigator, so tab i and page i share one index. initData must run
 * before initView because it fills the tags and measures the screen width that the tab padding is
 * derived from. Tapping a title moves the pager, and ViewPagerHelper.bind keeps the indicator in
 * step with pager scrolling.
 */
package com.zalbevia.student.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.adapter.ShowListFragAdapter;
import com.zalbevia.teacher.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.apache.commons.lang.StringUtils;

public class OralShowActivity extends BaseActivity {


    public static void Start(Context ctx) {
        Intent it = new Intent(ctx, OralShowActivity.class);
        ctx.startActivity(it);
    }

    MagicIndicator indicator;

    ViewPager viewPager;

    ShowListFragAdapter showListFragAdapter;

    /**
     * Screen width from ViewUtils.px2dp; stays 0 until initData runs.
     */
    int width = 0;

    /**
     * Order matters: the pager adapter and the navigator both index into this same list.
     */
    List<String> typeTags = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oral_show);
        initData();
        initView();
    }


    private void initData() {
        typeTags.add(Utils.getApp().getString(R.string.st_string_id197));
        typeTags.add(Utils.getApp().getString(R.string.st_string_id198));
        typeTags.add(Utils.getApp().getString(R.string.st_string_id199));
        typeTags.add(Utils.getApp().getString(R.string.st_string_id200));
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The display width in pixels goes through ViewUtils.px2dp before being stored.
        width = ViewUtils.px2dp(mActivity, dm.widthPixels);
    }

    private void initView() {
        addBackBtn();
        TextView tv = (TextView) findViewById(R.id.header_title);
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        setTitle(StringUtils.isNotEmpty(title) ? title:Utils.getApp().getString(R.string.st_string_id201));
        viewPager = (ViewPager) findViewById(R.id.show_viewpager);
        indicator = (MagicIndicator) findViewById(R.id.show_indicator);
        // The adapter receives the tag list, so it must already hold all four tags when this runs.
        showListFragAdapter = new ShowListFragAdapter(getSupportFragmentManager(), typeTags);
        viewPager.setAdapter(showListFragAdapter);
        CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        // spare screen width (dp) spread as side padding across the tabs
        final double singlePadding = (width - 56 * 2) / 26.0;
        // Worked example: a 360 width leaves (360 - 112) / 26 ≈ 9.54, rounded to 10 and then
        // passed to dp2px for both outer paddings.
        commonNavigator.setRightPadding(ViewUtils.dp2px(mActivity, (int) Math.round(singlePadding)));
        commonNavigator.setLeftPadding(ViewUtils.dp2px(mActivity, (int) Math.round(singlePadding)));
        commonNavigator.setEnablePivotScroll(false);
        // Adjust mode spreads the titles across the navigator width instead of letting them
        // scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return typeTags == null ? 0 : typeTags.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                colorTransitionPagerTitleView.setGravity(Gravity.CENTER);
                // Here the padding is truncated rather than rounded, so the 9.54 example gives 9
                // on each side of every title.
                colorTransitionPagerTitleView.setPadding(ViewUtils.dp2px(mActivity, (int) singlePadding), 0, ViewUtils.dp2px(mActivity, (int) singlePadding), 0);
                colorTransitionPagerTitleView.setLayoutParams(params);
                colorTransitionPagerTitleView.setTextSize(14);
                colorTransitionPagerTitleView.setNormalColor(getResources().getColor(R.color.black_d));
                colorTransitionPagerTitleView.setSelectedColor(getResources().getColor(R.color.red_d));
                colorTransitionPagerTitleView.setText(typeTags.get(index));
                // Each listener captures its own final index, so tapping a title selects the
                // matching page.
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at the fixed width set below, 22 passed through
                // dp2px, rather than matching the title width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setColors(getResources().getColor(R.color.red_d));
                indicator.setLineWidth(ViewUtils.dp2px(mActivity, 22));
                return indicator;
            }
        });

        indicator.setNavigator(commonNavigator);
        // Must follow setNavigator, since binding forwards pager scroll and selection callbacks to
        // the indicator's navigator.
        ViewPagerHelper.bind(indicator, viewPager);
    }
}
