/*
 * Installs a matching header and footer on a SmartRefreshLayout, either the frame-animation pair
 * or the Lottie pair. It tints both with the same color resource ids and then applies one shared
 * set of drag and load-more settings.
 */
package com.zalbevia.student.view.smartRefreshLayout;

import android.content.Context;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class SmartRefreshLayoutUtils {


    public static void initSRLDefaultHeader(SmartRefreshLayout smartRefreshLayout,Context context,int... colors){
        // The same colors array goes to both header and footer, and each uses only its first
        // entry.
        TraditionalRefreshHeader traditionalRefreshHeader = new TraditionalRefreshHeader(context);
        TraditionalRefreshFooter traditionalRefreshFooter = new TraditionalRefreshFooter(context);
        traditionalRefreshHeader.setColors(colors);
        traditionalRefreshFooter.setColors(colors);
        smartRefreshLayout.setRefreshHeader(traditionalRefreshHeader);
        smartRefreshLayout.setRefreshFooter(traditionalRefreshFooter);
        //设置公共属性
        initGeneralSRL(smartRefreshLayout);
    }

    /**
     * Same steps as initSRLDefaultHeader, with the Lottie header and footer in place of the
     * frame-animation ones.
     */
    public static void initSRLLottieHeader(SmartRefreshLayout smartRefreshLayout,Context context,int... colors){
        LottieRefreshHeader traditionalRefreshHeader = new LottieRefreshHeader(context);
        LottieRefreshFooter traditionalRefreshFooter = new LottieRefreshFooter(context);
        traditionalRefreshHeader.setColors(colors);
        traditionalRefreshFooter.setColors(colors);
        smartRefreshLayout.setRefreshHeader(traditionalRefreshHeader);
        smartRefreshLayout.setRefreshFooter(traditionalRefreshFooter);
        initGeneralSRL(smartRefreshLayout);
    }

    private static void initGeneralSRL(SmartRefreshLayout smartRefreshLayout){
        // SmartRefreshLayout takes these heights in dp. With the 80 dp header, a drag rate of 2.5
        // allows 200 dp of pull, and a trigger rate of 1 starts refreshing past 80 dp.
        smartRefreshLayout.setHeaderHeight(80);
        //下拉的距离/刷新头的高度
        smartRefreshLayout.setHeaderMaxDragRate(2.5f);
        //当下拉超过刷新头高度多少倍开始刷新
        smartRefreshLayout.setHeaderTriggerRate(1f);
        // Likewise, the 60 dp footer can be pulled 120 dp with rate 2 and starts loading past 60
        // dp.
        smartRefreshLayout.setFooterHeight(60);
        //上拉的距离/加载尾的高度
        smartRefreshLayout.setFooterMaxDragRate(2f);
        //当上拉超过加载尾高度多少倍开始加载
        smartRefreshLayout.setFooterTriggerRate(1f);
        //禁止overScroll的的出现的刷新动画。
        smartRefreshLayout.setEnableOverScrollDrag(false);
        //禁止overScroll的bounce动画
        smartRefreshLayout.setEnableOverScrollBounce(false);
        //列表加载不满屏幕不可上拉加载更多
        smartRefreshLayout.setEnableLoadMoreWhenContentNotFull(false);
    }
}
