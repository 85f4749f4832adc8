/*
 * Supplies the rounded outline that clipping uses; the bounds come from the view's size at each
 * query, while the radius is fixed.
 */
package com.zalbevia.student.view;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Outline of a rounded rectangle over the whole view; with clipToOutline set, the view (a video
 * surface) is drawn with rounded corners of the given radius in px.
 */
public class SurfaceViewOutLineProvider extends ViewOutlineProvider {

    private final float radius;

    public SurfaceViewOutLineProvider(float radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // A radius of 0 gives a plain rectangle outline.
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
