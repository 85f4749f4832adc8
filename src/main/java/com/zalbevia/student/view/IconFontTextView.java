/*
 * Sets one process-wide icon typeface on every instance at construction. The first instance loads
 * the font lazily and caches it in static fields. A failed load is remembered as null, so later
 * instances keep the default typeface without trying again.
 */
package com.zalbevia.student.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that draws its text with the app's icon font (assets/iconfont.ttf), so icon glyph
 * strings show as icons. Without the font file the default typeface stays.
 */
public class IconFontTextView extends AppCompatTextView {

    private static final String FONT_PATH = "iconfont.ttf";
    private static Typeface iconTypeface;
    private static boolean fontLoaded;

    public IconFontTextView(Context context) {
        this(context, null);
    }

    public IconFontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public IconFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface typeface = getIconTypeface(context);
        if (typeface != null) {
            // Skipped when the font could not be loaded, leaving the typeface the attributes gave.
            setTypeface(typeface);
        }
    }

    /**
     * Loads the font once per process and shares it between all instances.
     */
    private static synchronized Typeface getIconTypeface(Context context) {
        if (!fontLoaded) {
            // Set before trying, so a missing asset is tried only once per process rather than
            // once by each new view.
            fontLoaded = true;
            try {
                iconTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_PATH);
            } catch (RuntimeException e) {
                iconTypeface = null;
            }
        }
        return iconTypeface;
    }
}
