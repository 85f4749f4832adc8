/*
 * Inflates the header and footer layouts, hands them to PullListView.initialize, and then finds a
 * status text and a spinner image inside each. Two state listeners switch those views as the list
 * moves through idle, pulling, refreshing or loading, complete and failed. While work is under way
 * the text is hidden and the spinner runs; when work ends the spinner stops and the text shows the
 * outcome. The text stays up until the next idle or pulling state hides it. initialize, init and
 * attach are interchangeable ways in.
 */
package com.zalbevia.view.pulllistview;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.student.R;

/**
 * Sets a PullListView up with the shared refresh header and load-more footer: a spinning image
 * while loading and a short status text when a refresh or load ends.
 */
public class PullListHelper {

    /**
     * Adds the header and footer to the list (load-more starts by itself at the end of the list)
     * and wires their state display. Returns the same list.
     */
    public static PullListView initialize(Activity activity, PullListView pullListView) {
        // Both layouts are inflated without a parent, so this call gives their root elements no
        // layout params.
        View headerLayout = LayoutInflater.from(activity).inflate(R.layout.pulllistview_header, null);
        View footerLayout = LayoutInflater.from(activity).inflate(R.layout.pulllistview_footer, null);
        // Both layouts use the same content id. Each lookup runs on its own layout, so header and
        // footer parts stay apart.
        pullListView.initialize(activity, headerLayout, headerLayout.findViewById(R.id.pulllistview_content),
                footerLayout, footerLayout.findViewById(R.id.pulllistview_content), true);

        // The header and footer share these ids too. The four lookups are kept as finals so the
        // listeners below can capture them.
        final TextView refText = (TextView) headerLayout.findViewById(R.id.pullistview_textview);
        final ImageView refImage = (ImageView) headerLayout.findViewById(R.id.pullistview_imageview);
        final TextView moreText = (TextView) footerLayout.findViewById(R.id.pullistview_textview);
        final ImageView moreImage = (ImageView) footerLayout.findViewById(R.id.pullistview_imageview);

        pullListView.setRefreshStateListener(new PullListView.HeaderStateListener() {
            @Override
            public void onHeaderIdle(View headerView) {
                // Idle hides both the text and the spinner, clearing any result text left from the
                // last refresh.
                refText.setVisibility(View.GONE);
                showLoading(refImage, false);
            }

            @Override
            public void onHeaderPulling(View headerView) {
                refText.setVisibility(View.GONE);
                // The spinner already runs while the user is still pulling, before release.
                showLoading(refImage, true);
            }

            @Override
            public void onHeaderReleased(View headerView) {
            }

            @Override
            public void onHeaderRefreshing(View headerView) {
                refText.setVisibility(View.GONE);
                showLoading(refImage, true);
            }

            @Override
            public void onHeaderComplete(View headerView) {
                // The spinner stops before the result text appears, so the two are never shown
                // together.
                showLoading(refImage, false);
                refText.setVisibility(View.VISIBLE);
                refText.setText(R.string.st_string_id1596);
            }

            @Override
            public void onHeaderFailed(View headerView) {
                showLoading(refImage, false);
                refText.setVisibility(View.VISIBLE);
                // A failed refresh shows a different string from a completed one, in the same text
                // view.
                refText.setText(R.string.st_string_id1597);
            }
        });

        pullListView.setMoreStateListener(new PullListView.FooterStateListener() {
            @Override
            public void onFooterIdle(View footerView) {
                // Going back to idle removes the footer's last result text and spinner.
                moreText.setVisibility(View.GONE);
                showLoading(moreImage, false);
            }

            @Override
            public void onFooterPulling(View footerView) {
            }

            @Override
            public void onFooterReleased(View footerView) {
            }

            @Override
            public void onFooterLoading(View footerView) {
                moreText.setVisibility(View.GONE);
                // Loading uses the same spinner handling as a header refresh.
                showLoading(moreImage, true);
            }

            @Override
            public void onFooterComplete(View footerView) {
                showLoading(moreImage, false);
                moreText.setVisibility(View.VISIBLE);
                // The complete and failed footer states each show their own string, with the
                // spinner stopped first.
                moreText.setText(R.string.st_string_id1598);
            }

            @Override
            public void onFooterFailed(View footerView) {
                showLoading(moreImage, false);
                moreText.setVisibility(View.VISIBLE);
                moreText.setText(R.string.st_string_id1599);
            }
        });
        return pullListView;
    }

    /** Same as initialize. */
    public static PullListView init(Activity activity, PullListView pullListView) {
        return initialize(activity, pullListView);
    }

    /** Same as initialize. */
    public static PullListView attach(Activity activity, PullListView pullListView) {
        return initialize(activity, pullListView);
    }

    /**
     * Visibility changes for any image. Start and stop apply only when the image's drawable is an
     * AnimationDrawable, so a still image is simply shown or hidden. Stopping on hide keeps a
     * hidden animation from running on.
     */
    private static void showLoading(ImageView imageView, boolean show) {
        imageView.setVisibility(show ? View.VISIBLE : View.GONE);
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            if (show) {
                ((AnimationDrawable) drawable).start();
            } else {
                ((AnimationDrawable) drawable).stop();
            }
        }
    }
}
