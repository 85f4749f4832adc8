/*
 * Sets up pull-to-refresh and load-more lists by attaching inflated header and footer layouts and
 * installing state listeners. Each listener switches a text label and a busy indicator between
 * visible and gone as the list reports each refresh or load-more phase. The two PullListView
 * variants differ only in the indicator: one starts a frame animation held as an ImageView's
 * drawable, the other loops a Lottie animation and pauses it whenever it is hidden. The
 * PinnedSectionListView path finds the list in a root view, adds optional header and footer views
 * before its init call, and animates drawables held as view backgrounds. Each method returns the
 * list it was given or found.
 */
package com.zalbevia.student.view.pulllistview;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.view.PinnedSectionListView;

/**
 * Holds only static set-up methods and keeps no fields; every listener captures the views it
 * toggles as final locals, so each call gets its own set.
 */
public class PullListViewUtils {

    /**
     * Inflates a fresh header and footer and passes each, with its inner pulllistview_content
     * view, to init. It then recolors by position: bgColorId[0] is the header background, [1] the
     * footer background, [2] the refresh text color and [3] the load-more text color, and entries
     * past the fourth are ignored. For example, two ids set both backgrounds and leave both text
     * colors at their layout defaults, while an empty array recolors nothing.
     */
    public static PullListView InitPullListViewDefault(Activity activity, PullListView pullListView, final int... bgColorId){
        View headerLayout = LayoutInflater.from(activity).inflate(R.layout.pulllistview_header, null);
        View footerLayout = LayoutInflater.from(activity).inflate(R.layout.pulllistview_footer, null);
        pullListView.init(activity, headerLayout, headerLayout.findViewById(R.id.pulllistview_content), footerLayout, footerLayout.findViewById(R.id.pulllistview_content), true);
        final TextView refText = (TextView)headerLayout.findViewById(R.id.pullistview_textview);
        final ImageView refImage = (ImageView)headerLayout.findViewById(R.id.pullistview_imageview);
        // The load-more label and image are read through getMoreFooterView after init, not from
        // the local footerLayout.
        final TextView moreText = (TextView)pullListView.getMoreFooterView().findViewById(R.id.pullistview_textview);
        final ImageView moreImage = (ImageView)pullListView.getMoreFooterView().findViewById(R.id.pullistview_imageview);
        // Each color is applied only when its index exists, so callers must pass ids in this fixed
        // order and cannot skip an earlier slot to set a later one.
        if(bgColorId.length > 0){
            headerLayout.setBackgroundColor(ContextCompat.getColor(activity, bgColorId[0]));
            if(bgColorId.length > 1){
                footerLayout.setBackgroundColor(ContextCompat.getColor(activity, bgColorId[1]));
            }
            if(bgColorId.length > 2){
                refText.setTextColor(ContextCompat.getColor(activity, bgColorId[2]));
            }
            if(bgColorId.length > 3){
                moreText.setTextColor(ContextCompat.getColor(activity, bgColorId[3]));
            }
        }
        // Both ids are resolved against the header only; onCanRefresh and onStartRefresh leave the
        // header unchanged.
        pullListView.setRefreshStateListener(new PullListView.RefreshStateListener() {
            @Override
            public void onRefreshIdle(View view) {
                refText.setVisibility(View.GONE);
                refImage.setVisibility(View.GONE);
            }

            @Override
            public void onCanRefresh(View view) {
            }

            @Override
            public void onStartRefresh(View view) {
            }

            @Override
            public void onRefreshReady(View view) {
                // Entering the ready state also hides the load-more label and image, so only the
                // refresh indicator shows. The cast requires the image's drawable to be an
                // AnimationDrawable, or a ClassCastException is thrown.
                refText.setVisibility(View.GONE);
                refImage.setVisibility(View.VISIBLE);
                moreText.setVisibility(View.GONE);
                moreImage.setVisibility(View.GONE);
                ((AnimationDrawable)refImage.getDrawable()).start();
            }

            @Override
            public void onRefreshSuccess(View view) {
                // The spinner gives way to a fixed string resource; the fail callback below does
                // the same with a different resource.
                refImage.setVisibility(View.GONE);
                refText.setVisibility(View.VISIBLE);
                refText.setText(Utils.getApp().getString(R.string.st_string_id1596));
            }

            @Override
            public void onRefreshFail(View view) {
                refImage.setVisibility(View.GONE);
                refText.setVisibility(View.VISIBLE);
                refText.setText(Utils.getApp().getString(R.string.st_string_id1597));
            }
        });

        // Mirrors the refresh listener for the footer: the image shows only from onStartMore until
        // a ready, success or fail callback, and after that either text or nothing is shown.
        pullListView.setMoreStateListener(new PullListView.MoreStateListener() {

            @Override
            public void onMoreIdle(View view) {
                moreText.setVisibility(View.GONE);
                moreImage.setVisibility(View.GONE);
            }

            @Override
            public void onCanMore(View view) {

            }

            @Override
            public void onStartMore(View view) {
                moreText.setVisibility(View.GONE);
                moreImage.setVisibility(View.VISIBLE);
                ((AnimationDrawable)moreImage.getDrawable()).start();
            }

            @Override
            public void onMoreReady(View view) {
                moreText.setVisibility(View.GONE);
                moreImage.setVisibility(View.GONE);
            }

            @Override
            public void onMoreSuccess(View view) {
                moreImage.setVisibility(View.GONE);
                moreText.setVisibility(View.VISIBLE);
                moreText.setText(Utils.getApp().getString(R.string.st_string_id1598));
            }

            @Override
            public void onMoreFail(View view) {
                moreImage.setVisibility(View.GONE);
                moreText.setVisibility(View.VISIBLE);
                moreText.setText(Utils.getApp().getString(R.string.st_string_id1599));
            }
        });
        return pullListView;
    }

    /**
     * Handles the header, footer and colors exactly as the default variant, but the indicator is
     * the LottieAnimationView with id pullistview_lottie_anim. Every callback here that hides a
     * Lottie view pauses it first, so a gone view is not left playing.
     */
    public static PullListView InitPullListViewLottieAnim(Activity activity, PullListView pullListView, final int... bgColorId){
        View headerLayout = LayoutInflater.from(activity).inflate(R.layout.pulllistview_header, null);
        View footerLayout = LayoutInflater.from(activity).inflate(R.layout.pulllistview_footer, null);
        pullListView.init(activity, headerLayout, headerLayout.findViewById(R.id.pulllistview_content), footerLayout, footerLayout.findViewById(R.id.pulllistview_content), true);
        final TextView refText = (TextView)headerLayout.findViewById(R.id.pullistview_textview);
        final LottieAnimationView refLottieAnimationView = (LottieAnimationView)headerLayout.findViewById(R.id.pullistview_lottie_anim);
        final TextView moreText = (TextView)pullListView.getMoreFooterView().findViewById(R.id.pullistview_textview);
        final LottieAnimationView moreLottieAnimationView = (LottieAnimationView)pullListView.getMoreFooterView().findViewById(R.id.pullistview_lottie_anim);
        if(bgColorId.length > 0){
            headerLayout.setBackgroundColor(ContextCompat.getColor(activity, bgColorId[0]));
            if(bgColorId.length > 1){
                footerLayout.setBackgroundColor(ContextCompat.getColor(activity, bgColorId[1]));
            }
            if(bgColorId.length > 2){
                refText.setTextColor(ContextCompat.getColor(activity, bgColorId[2]));
            }
            if(bgColorId.length > 3){
                moreText.setTextColor(ContextCompat.getColor(activity, bgColorId[3]));
            }
        }
        pullListView.setRefreshStateListener(new PullListView.RefreshStateListener() {
            @Override
            public void onRefreshIdle(View view) {
                refText.setVisibility(View.GONE);
                refLottieAnimationView.pauseAnimation();
                refLottieAnimationView.setVisibility(View.GONE);
            }

            @Override
            public void onCanRefresh(View view) {
            }

            @Override
            public void onStartRefresh(View view) {
            }

            @Override
            public void onRefreshReady(View view) {
                refText.setVisibility(View.GONE);
                refLottieAnimationView.setVisibility(View.VISIBLE);
                moreText.setVisibility(View.GONE);
                // The footer animation is paused as well as hidden when a refresh becomes ready,
                // so a load-more loop cannot keep running behind the refresh.
                moreLottieAnimationView.pauseAnimation();
                moreLottieAnimationView.setVisibility(View.GONE);
                // The repeat count is set to infinite before play, so the animation loops until a
                // later state pauses it instead of stopping after one pass.
                refLottieAnimationView.setRepeatCount(ValueAnimator.INFINITE);
                refLottieAnimationView.playAnimation();
            }

            @Override
            public void onRefreshSuccess(View view) {
                refLottieAnimationView.pauseAnimation();
                refLottieAnimationView.setVisibility(View.GONE);
                refText.setVisibility(View.VISIBLE);
                refText.setText(Utils.getApp().getString(R.string.st_string_id1596));
            }

            @Override
            public void onRefreshFail(View view) {
                refLottieAnimationView.pauseAnimation();
                refLottieAnimationView.setVisibility(View.GONE);
                refText.setVisibility(View.VISIBLE);
                refText.setText(Utils.getApp().getString(R.string.st_string_id1597));
            }
        });

        pullListView.setMoreStateListener(new PullListView.MoreStateListener() {

            @Override
            public void onMoreIdle(View view) {
                moreText.setVisibility(View.GONE);
                moreLottieAnimationView.pauseAnimation();
                moreLottieAnimationView.setVisibility(View.GONE);
            }

            @Override
            public void onCanMore(View view) {

            }

            @Override
            public void onStartMore(View view) {
                moreText.setVisibility(View.GONE);
                moreLottieAnimationView.setVisibility(View.VISIBLE);
                moreLottieAnimationView.setRepeatCount(ValueAnimator.INFINITE);
                moreLottieAnimationView.playAnimation();
            }

            @Override
            public void onMoreReady(View view) {
                moreText.setVisibility(View.GONE);
                moreLottieAnimationView.pauseAnimation();
                moreLottieAnimationView.setVisibility(View.GONE);
            }

            @Override
            public void onMoreSuccess(View view) {
                moreLottieAnimationView.pauseAnimation();
                moreLottieAnimationView.setVisibility(View.GONE);
                moreText.setVisibility(View.VISIBLE);
                moreText.setText(Utils.getApp().getString(R.string.st_string_id1598));
            }

            @Override
            public void onMoreFail(View view) {
                moreLottieAnimationView.pauseAnimation();
                moreLottieAnimationView.setVisibility(View.GONE);
                moreText.setVisibility(View.VISIBLE);
                moreText.setText(Utils.getApp().getString(R.string.st_string_id1599));
            }
        });
        return pullListView;
    }

    /**
     * Uses no extra header or footer view; the four-argument overload skips both when they are
     * null.
     */
    public static PinnedSectionListView InitPinnedSectionListViewDefault(Activity activity, View rootView){
        return InitPinnedSectionListViewDefault(activity, rootView, null, null);
    }

    /**
     * Looks up the list by the pinnedsectionlistview id inside rootView, so rootView must contain
     * it. Extra header and footer views are added before init, with no data and not selectable,
     * and init then receives the cover and footer layout ids.
     */
    public static PinnedSectionListView InitPinnedSectionListViewDefault(Activity activity, View rootView, View headerView, View footerView){
        PinnedSectionListView pinnedSectionListView = (PinnedSectionListView) rootView.findViewById(R.id.pinnedsectionlistview);
        if(headerView != null){
            pinnedSectionListView.addHeaderView(headerView, null, false);
        }
        if(footerView != null){
            pinnedSectionListView.addFooterView(footerView, null, false);
        }
        pinnedSectionListView.init(activity, R.layout.pulllistview2_cover, R.layout.pulllistview2_footer);

        // The refresh header is found in rootView rather than in the list. Both labels are forced
        // to black_d, and this path has no parameter for color overrides.
        final View headerBack = rootView.findViewById(R.id.pinnedsectionlistview_header);
        final TextView refText = (TextView)headerBack.findViewById(R.id.pullistview_textview);
        refText.setTextColor(ContextCompat.getColor(activity, R.color.black_d));
        final ImageView refImage = (ImageView)headerBack.findViewById(R.id.pullistview_imageview);
        pinnedSectionListView.setRefreshStateListener(new PinnedSectionListView.RefreshStateListener() {
            @Override
            public void OnRefreshIdle(View view) {
                refText.setVisibility(View.GONE);
                refImage.setVisibility(View.GONE);
            }

            // Unlike the PullListView listeners, these callbacks start the AnimationDrawable held
            // as the image's background, not its src drawable. OnCanRefresh starts it without
            // changing visibility.
            @Override
            public void OnCanRefresh(View view){
                ((AnimationDrawable)refImage.getBackground()).start();
            }

            @Override
            public void OnStartRefresh(View view) {
                refImage.setVisibility(View.VISIBLE);
                refText.setVisibility(View.GONE);
                ((AnimationDrawable)refImage.getBackground()).start();
            }

            @Override
            public void OnRefreshReady(View view) {
                // The header container is forced visible, and the image is brought above its
                // siblings before the animation starts.
                headerBack.setVisibility(View.VISIBLE);
                refText.setVisibility(View.GONE);
                refImage.setVisibility(View.VISIBLE);
                refImage.bringToFront();
                ((AnimationDrawable)refImage.getBackground()).start();
            }

            @Override
            public void OnRefreshSuccess(View view) {
                refImage.setVisibility(View.GONE);
                refText.setVisibility(View.VISIBLE);
                refText.setText(Utils.getApp().getString(R.string.st_string_id1596));
            }

            @Override
            public void OnRefreshFail(View view) {
                refImage.setVisibility(View.GONE);
                refText.setVisibility(View.VISIBLE);
                refText.setText(Utils.getApp().getString(R.string.st_string_id1597));
            }
        });

        final TextView moreText = (TextView)pinnedSectionListView.getMoreFooterView().findViewById(R.id.pullistview_textview);
        moreText.setTextColor(ContextCompat.getColor(activity, R.color.black_d));
        final ImageView moreImage = (ImageView)pinnedSectionListView.getMoreFooterView().findViewById(R.id.pullistview_imageview);
        pinnedSectionListView.setMoreStateListener(new PinnedSectionListView.MoreStateListener() {

            @Override
            public void OnMoreIdle(View view) {
                // The footer view passed in is made visible while both of its children are hidden.
                // OnNoMore hides the same children but leaves the view's own visibility unchanged.
                view.setVisibility(View.VISIBLE);
                moreText.setVisibility(View.GONE);
                moreImage.setVisibility(View.GONE);
            }

            @Override
            public void OnStartMore(View view) {
                moreText.setVisibility(View.GONE);
                moreImage.setVisibility(View.VISIBLE);
                moreImage.bringToFront();
                ((AnimationDrawable)moreImage.getBackground()).start();
            }

            @Override
            public void OnNoMore(View view) {
                moreImage.setVisibility(View.GONE);
                moreText.setVisibility(View.GONE);
            }
        });
        return pinnedSectionListView;
    }
}
