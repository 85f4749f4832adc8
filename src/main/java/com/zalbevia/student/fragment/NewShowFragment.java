/*
 * Builds a screen of four pages in a ViewPager, titled from string resources, with a tab strip
 * bound to it. The strip is a MagicIndicator driven by a CommonNavigator. onAttach stores the host
 * as a TabActivity. onCreateView calls initData before initView, because the tab paddings come
 * from the screen width in dp and the pager adapter takes the filled typeTags list.
 * ViewPagerHelper keeps the tab strip and the pager in step in both directions.
 */
package com.zalbevia.student.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.TabActivity;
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


public class NewShowFragment extends BaseFragment {
    TabActivity activity;
    ViewPager viewPager;
    MagicIndicator indicator;
    int width=0;
    List<String> typeTags = new ArrayList<>();
    ShowListFragAdapter showListFragAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than a TabActivity.
        this.activity = (TabActivity) activity;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_new_show, null);
        initData();
        initView(view);
        return view;
    }

    private void initData(){
        // Each onCreateView call refills this field with the four tags, so a recreated view sees
        // the same list.
        typeTags.clear();
        typeTags.add(Utils.getApp().getString(R.string.st_string_id197));
        typeTags.add(Utils.getApp().getString(R.string.st_string_id198));
        typeTags.add(Utils.getApp().getString(R.string.st_string_id199));
        typeTags.add(Utils.getApp().getString(R.string.st_string_id200));

        DisplayMetrics dm = getResources().getDisplayMetrics();
        width = dm.widthPixels;
        // The width is kept in dp so the padding formula in initView works in dp, not pixels.
        width = ViewUtils.px2dp(activity,width);
    }

    private void initView(View view){
        viewPager = view.findViewById(R.id.show_viewpager);
        indicator = view.findViewById(R.id.show_indicator);

        // The child fragment manager nests the page fragments under this fragment.
        showListFragAdapter = new ShowListFragAdapter(getChildFragmentManager(),typeTags);
        viewPager.setAdapter(showListFragAdapter);

        CommonNavigator navigator = new CommonNavigator(activity);
        // 屏幕宽度(dp)折算出的单位间距
        double singlePadding = (width - 112) / 26.0;
        // For a 360 dp wide screen, (360 - 112) / 26 is about 9.54, which rounds to 10 dp of
        // padding on each side of the strip.
        navigator.setRightPadding(ViewUtils.dp2px(activity, (int) Math.round(singlePadding)));
        navigator.setLeftPadding(ViewUtils.dp2px(activity, (int) Math.round(singlePadding)));

        navigator.setEnablePivotScroll(false);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Guards against a null list, though the field is set when it is declared.
                return typeTags==null?0:typeTags.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
                titleView.setGravity(Gravity.CENTER);
                // Each title is padded by three units, cut down to an int before the dp
                // conversion. On the 360 dp example, 3 × 9.54 = 28.6 gives 28 dp on each side.
                titleView.setPadding(ViewUtils.dp2px(activity,(int)(3 * singlePadding)),0,ViewUtils.dp2px(activity,(int)(3 * singlePadding)),0);
                titleView.setLayoutParams(layoutParams);
                titleView.setTextSize(14);
                titleView.setNormalColor(context.getResources().getColor(R.color.black_d));
                titleView.setSelectedColor(context.getResources().getColor(R.color.blue_c));
                titleView.setText(typeTags.get(index));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is captured for each title, so a tap moves the pager to that
                        // title's page.
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // In MODE_EXACTLY the line is drawn at the fixed width set below, not the width of
                // the title.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setColors(context.getResources().getColor(R.color.blue_c));
                indicator.setLineWidth(ViewUtils.dp2px(activity,22));
                return indicator;
            }
        });
        indicator.setNavigator(navigator);

        // Swiping the pager moves the indicator, and the title click listeners move the pager.
        ViewPagerHelper.bind(indicator, viewPager);

    }
}
