package com.zalbevia.student.utils.GlideApp;

import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.RequestManager;

/**
 * What GlideApp.with hands out: the loads of Glide's RequestManager for one context, returning a
 * GlideRequest. Lifecycle and clearing stay with the wrapped RequestManager.
 */
public class GlideRequests {

    private final RequestManager requestManager;

    GlideRequests(@NonNull RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    private GlideRequest<Drawable> asDrawable() {
        return new GlideRequest<>(Drawable.class, requestManager.asDrawable());
    }

    @NonNull
    public GlideRequest<Drawable> load(@Nullable String string) {
        return asDrawable().load(string);
    }

    @NonNull
    public GlideRequest<Drawable> load(@Nullable @DrawableRes Integer resourceId) {
        return asDrawable().load(resourceId);
    }
}
