/*
 * Two stateless static helpers: one turns a millisecond duration into clock text, the other shows
 * an image from a URL through Glide with a fallback resource.
 */
package com.zalbevia.student.txvideosdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.Locale;

/**
 * Small helpers of the video editor screens.
 */
public class TCUtils {

    /**
     * Formats a duration in milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
     * For example 65000 gives "01:05".
     */
    public static String duration(long durationMs) {
        // Integer division drops the leftover milliseconds, so 65999 ms still shows 01:05.
        long totalSeconds = durationMs / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            // Hours are not zero-padded, so 3725000 ms gives 1:02:05.
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    /**
     * Loads a picture from url into imageView; defResId shows while loading and when the url is
     * empty or fails.
     */
    public static void showPicWithUrl(Context context, ImageView imageView, String url, int defResId) {
        // A missing context or view turns the call into a no-op instead of a crash.
        if (context == null || imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(defResId);
            return;
        }
        Glide.with(context).load(url).placeholder(defResId).error(defResId).into(imageView);
    }
}
