/*
 * Every load and display overload comes down to loadImage, which hands the url to Glide with the
 * given context. The variants add default pictures or turn caching off, and each first checks
 * isGone, because Glide throws when given a destroyed activity. Portrait files go through
 * ImageManager: getTempPath is where the picture is written, getUploadPath compresses it and
 * returns the resized file, and addToGallery starts a media scan. The instance holds no state.
 */
package com.zalbevia.student.manager;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.widget.ImageView;

import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalbevia.student.R;
import com.zalbevia.teacher.manager.ImageManager;

/**
 * Loads images (web addresses or local paths) into image views with Glide, for the older question
 * and info views. A view whose activity is gone is skipped.
 */
public class ImageLoader {

    private static ImageLoader instance;

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Checked before Glide.with, which throws IllegalArgumentException for a destroyed activity.
     */
    public void loadImage(Context context, String url, ImageView imageView) {
        if (isGone(context)) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    public void loadImage(String url, ImageView imageView) {
        // The view's context may be a wrapper rather than an Activity; isGone then returns false
        // and the load goes ahead.
        loadImage(imageView.getContext(), url, imageView);
    }

    public void load(Context context, String url, ImageView imageView) {
        loadImage(context, url, imageView);
    }

    public void displayImage(Context context, String url, ImageView imageView) {
        loadImage(context, url, imageView);
    }

    public void displayImage(String url, ImageView imageView) {
        loadImage(imageView.getContext(), url, imageView);
    }

    public void display(String url, ImageView imageView) {
        loadImage(imageView.getContext(), url, imageView);
    }

    /**
     * Shows the default picture while loading and when the url is empty or fails.
     */
    public void displayWithDefault(String url, ImageView imageView) {
        if (isGone(imageView.getContext())) {
            return;
        }
        Glide.with(imageView.getContext()).load(url)
                .placeholder(R.drawable.default_portrait_20200215)
                .error(R.drawable.default_portrait_20200215)
                .into(imageView);
    }

    /**
     * A landscape cover, with the landscape default picture.
     */
    public void loadCoverImage(String url, ImageView imageView) {
        if (isGone(imageView.getContext())) {
            return;
        }
        Glide.with(imageView.getContext()).load(url)
                .placeholder(R.drawable.default_land_20200215)
                .error(R.drawable.default_land_20200215)
                .into(imageView);
    }

    /**
     * Loads the picture again from its address each time, for a captcha whose address stays the
     * same while its picture changes.
     */
    public void displayImageWithoutCache(String url, ImageView imageView) {
        if (isGone(imageView.getContext())) {
            return;
        }
        // skipMemoryCache and DiskCacheStrategy.NONE together mean neither cache is read or
        // written, so every call fetches the address again.
        Glide.with(imageView.getContext()).load(url)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }

    /**
     * A portrait, with the default portrait while loading and when it fails.
     */
    public void loadPortrait(String url, ImageView imageView) {
        ImageManager.GetInstance().displayPortrait(url, imageView);
    }

    /**
     * Where a new portrait (taken with the camera or picked) is written before it is uploaded.
     */
    public String getTempPath() {
        return ImageManager.GetInstance().getPortraitPath();
    }

    /**
     * The portrait at getTempPath, cut to the upload size; returns the file to upload.
     */
    public String getUploadPath() {
        // compressImage runs on the temp file before the resized path is returned, so the picture
        // must already be written to getTempPath when this is called.
        ImageManager.GetInstance().compressImage(getTempPath());
        return ImageManager.GetInstance().getResizedPortraitPath();
    }

    /**
     * Lets the media store (and with it the gallery) know of the picture file.
     */
    public void addToGallery(String path) {
        // With null mime types and a null callback, the type is taken from the file extension and
        // nobody hears when the scan ends; the application context keeps the scan independent of
        // the screen.
        MediaScannerConnection.scanFile(Utils.getApp(), new String[]{path}, null, null);
    }

    private static boolean isGone(Context context) {
        // Only an Activity can count as gone; an application or service context never does.
        return context instanceof Activity && ((Activity) context).isDestroyed();
    }
}
