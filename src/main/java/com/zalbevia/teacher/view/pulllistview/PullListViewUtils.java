/*
 * Wires two kinds of pull-to-refresh lists to a shared set of indicator views. Each initializer
 * inflates or looks up the header and footer views, hands them to the list's init, and then
 * registers refresh and load-more state listeners that switch an indicator text and an animated
 * image inside those views. The layouts must contain views with the pullistview_textview and
 * pullistview_imageview ids. The image's drawable (PullListView) or background
 * (PinnedSectionListView) must be an AnimationDrawable, or the cast throws when loading starts.
 * Success and failure states hide the image and show a string resource in the text.
 */
package com.zalbevia.teacher.view.pulllistview;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.view.PinnedSectionListView;

public class PullListViewUtils {

    /**
     * bgColor is a color resource id, resolved through ContextCompat.getColor and applied to both
     * header and footer; null keeps the backgrounds from the inflated layouts. Returns the same
     * list instance it was given, after init and both listeners are set.
     */
    public static PullListView InitPullListViewDefault(Activity activity, PullListView pullListView, Integer bgColor){
        // Inflated with a null parent, so the views are detached until the list receives them
        // through init.
        View headerView = LayoutInflater.from(activity).inflate(R.layout.te_pulllistview_header, null);
        View footerView = LayoutInflater.from(activity).inflate(R.layout.te_pulllistview_footer, null);
        if(bgColor != null){
            headerView.setBackgroundColor(ContextCompat.getColor(activity,bgColor));
            footerView.setBackgroundColor(ContextCompat.getColor(activity,bgColor));
        }
        // Each outer view is passed together with its inner pulllistview_content child, which the
        // list receives as a separate argument.
        pullListView.init(activity
                , headerView
                , headerView.findViewById(R.id.pulllistview_content)
                , footerView
                , footerView.findViewById(R.id.pulllistview_content)
                ,true);

        // Looked up once here and captured by the listener, so every state change reuses these two
        // views instead of searching again.
        final TextView refText = (TextView) headerView.findViewById(R.id.pullistview_textview);
        final ImageView refImage = (ImageView) headerView.findViewById(R.id.pullistview_imageview);
        pullListView.setRefreshStateListener(new PullListView.RefreshStateListener() {
            @Override
            public void onRefreshIdle(View pullViewOut) {
                // At rest both indicators are hidden, so a success or failure message from the
                // last refresh disappears when the list returns to idle.
                refText.setVisibility(View.GONE);
                refImage.setVisibility(View.GONE);
            }

            // onCanRefresh and onStartRefresh change nothing, so the image made visible in
            // onRefreshReady stays as it is through those states.
            @Override
            public void onCanRefresh(View pullViewOut) {

            }

            @Override
            public void onRefreshReady(View pullViewOut) {
                refText.setVisibility(View.GONE);
                // getDrawable must return an AnimationDrawable; its frame animation is started
                // each time the ready state is reached.
                refImage.setVisibility(View.VISIBLE);
                ((AnimationDrawable) refImage.getDrawable()).start();
            }

            @Override
            public void onStartRefresh(View pullViewOut) {

            }

            @Override
            public void onRefreshSuccess(View pullViewOut) {
                refImage.setVisibility(View.GONE);
                refText.setVisibility(View.VISIBLE);
                refText.setText(Utils.getApp().getString(R.string.te_string_id1711));
            }

            @Override
            public void onRefreshFail(View pullViewOut) {
                refImage.setVisibility(View.GONE);
                refText.setVisibility(View.VISIBLE);
                refText.setText(Utils.getApp().getString(R.string.te_string_id1712));
            }
        });

        // The load-more indicators come from getMoreFooterView(), not from the footerView inflated
        // above.
        final TextView moreText = (TextView)pullListView.getMoreFooterView().findViewById(R.id.pullistview_textview);
        final ImageView moreImage = (ImageView)pullListView.getMoreFooterView().findViewById(R.id.pullistview_imageview);
        pullListView.setMoreStateListener(new PullListView.MoreStateListener() {
            @Override
            public void onMoreIdle(View moreView) {
                moreText.setVisibility(View.GONE);
                moreImage.setVisibility(View.GONE);
            }

            // In the load-more listener only onStartMore shows the spinner; onCanMore and
            // onMoreReady leave the views unchanged.
            @Override
            public void onCanMore(View moreView) {

            }

            @Override
            public void onMoreReady(View moreView) {

            }

            @Override
            public void onStartMore(View moreView) {
                moreText.setVisibility(View.GONE);
                moreImage.setVisibility(View.VISIBLE);
                ((AnimationDrawable) moreImage.getDrawable()).start();
            }

            @Override
            public void onMoreSuccess(View moreView) {
                moreImage.setVisibility(View.GONE);
                moreText.setVisibility(View.VISIBLE);
                moreText.setText(Utils.getApp().getString(R.string.te_string_id1713));
            }

            @Override
            public void onMoreFail(View moreView) {
                moreImage.setVisibility(View.GONE);
                moreText.setVisibility(View.VISIBLE);
                moreText.setText(Utils.getApp().getString(R.string.te_string_id1714));
            }
        });
        return pullListView;

    }

    public static PullListView InitPullListViewDefault(Activity activity, PullListView pullListView){
        return InitPullListViewDefault(activity,pullListView,null);
    }

    /**
     * Overload that adds no extra header or footer rows.
     */
    public static PinnedSectionListView InitPinnedSectionListViewDefault(Activity activity, View rootView){
        return InitPinnedSectionListViewDefault( activity,  rootView, null, null);
    }

    /**
     * rootView must contain both the pinnedsectionlistview list and a separate
     * pinnedsectionlistview_header view, and the refresh indicator lives in the latter. Optional
     * header and footer views are added before init as non-selectable rows with no data object;
     * null skips them.
     */
    public static PinnedSectionListView InitPinnedSectionListViewDefault(Activity activity, View rootView, View headerView, View footerView){
        PinnedSectionListView pulllistview = (PinnedSectionListView) rootView.findViewById(R.id.pinnedsectionlistview);
        if(headerView!=null)
            pulllistview.addHeaderView(headerView, null, false);

        if(footerView != null)
            pulllistview.addFooterView(footerView, null, false);

        // init takes layout resource ids for the cover and footer instead of views, so the
        // load-more text and image are looked up afterwards through getMoreFooterView().
        pulllistview.init(activity, R.layout.te_pulllistview2_cover, R.layout.te_pulllistview2_footer);


        final View headerBack = rootView.findViewById(R.id.pinnedsectionlistview_header);
        final TextView refText = (TextView) headerBack.findViewById(R.id.pullistview_textview);
        final ImageView refImage = (ImageView) headerBack.findViewById(R.id.pullistview_imageview);
        // Unlike the PullListView variant, these listeners animate the image's background rather
        // than its drawable, and the animation also starts in the can-refresh state.
        pulllistview.setRefreshStateListener(new PinnedSectionListView.RefreshStateListener() {
            @Override
            public void OnRefreshIdle(View coverView) {
                refText.setVisibility(View.GONE);
                refImage.setVisibility(View.GONE);
            }

            @Override
            public void OnCanRefresh(View coverView) {
                ((AnimationDrawable) refImage.getBackground()).start();
            }

            @Override
            public void OnRefreshReady(View coverView) {
                // headerBack is made visible here and nowhere else in this listener, so once shown
                // it stays visible through idle, success and failure. bringToFront raises the
                // image above its siblings in its parent.
                headerBack.setVisibility(View.VISIBLE);
                refText.setVisibility(View.GONE);
                refImage.setVisibility(View.VISIBLE);
                refImage.bringToFront();
                ((AnimationDrawable) refImage.getBackground()).start();
            }

            @Override
            public void OnStartRefresh(View coverView) {
                // Repeats the visibility settings of the ready state, so the spinner shows even if
                // the list reaches this state without passing through OnRefreshReady.
                refImage.setVisibility(View.VISIBLE);
                refText.setVisibility(View.GONE);
                ((AnimationDrawable) refImage.getBackground()).start();
            }

            @Override
            public void OnRefreshSuccess(View coverView) {
                refImage.setVisibility(View.GONE);
                refText.setVisibility(View.VISIBLE);
                refText.setText(Utils.getApp().getString(R.string.te_string_id1711));
            }

            @Override
            public void OnRefreshFail(View coverView) {
                refImage.setVisibility(View.GONE);
                refText.setVisibility(View.VISIBLE);
                refText.setText(Utils.getApp().getString(R.string.te_string_id1712));
            }
        });

        final TextView moreText = (TextView)pulllistview.getMoreFooterView().findViewById(R.id.pullistview_textview);
        final ImageView moreImage = (ImageView)pulllistview.getMoreFooterView().findViewById(R.id.pullistview_imageview);
        pulllistview.setMoreStateListener(new PinnedSectionListView.MoreStateListener() {
            @Override
            public void OnMoreIdle(View footerView) {
                // On idle the footer passed in is forced visible, while both indicator views
                // inside it are hidden.
                footerView.setVisibility(View.VISIBLE);
                moreText.setVisibility(View.GONE);
                moreImage.setVisibility(View.GONE);
            }

            @Override
            public void OnStartMore(View footerView) {
                moreText.setVisibility(View.GONE);
                moreImage.setVisibility(View.VISIBLE);
                moreImage.bringToFront();
                ((AnimationDrawable)moreImage.getBackground()).start();
            }

            @Override
            public void OnNoMore(View footerView) {
                // No-more hides both indicators but leaves the footer's own visibility unchanged,
                // so an empty footer remains in place.
                moreImage.setVisibility(View.GONE);
                moreText.setVisibility(View.GONE);
            }
        });
        return pulllistview;
    }



}
