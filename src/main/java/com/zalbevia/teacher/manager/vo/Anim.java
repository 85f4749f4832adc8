/*
 * Ties an ImageView to its resting and animation resource ids and its AnimationDrawable. Two
 * records for the same view object compare equal, so list lookups by equals find an entry by its
 * view.
 */
package com.zalbevia.teacher.manager.vo;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

public class Anim {

    public ImageView imageView;
    public int originResource;
    public int animResource;
    public AnimationDrawable animationDrawable;

    @Override
    public boolean equals(Object obj) {
        Anim anim = (Anim) obj;
        return this.imageView == anim.imageView;
    }

}
