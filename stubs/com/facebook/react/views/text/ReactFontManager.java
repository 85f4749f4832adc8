// Stand-in for React Native (com.facebook.react.views.text.ReactFontManager): finds a font family
// in the app's assets (fonts/<family>.ttf or .otf), else the system family, in the style and weight
// asked (UNSET: normal).
package com.facebook.react.views.text;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class ReactFontManager {
    private static ReactFontManager sInstance;
    private final Map<String, Typeface> mFamilies = new HashMap<>();

    public static synchronized ReactFontManager getInstance() {
        if (sInstance == null) {
            sInstance = new ReactFontManager();
        }
        return sInstance;
    }

    public synchronized Typeface getTypeface(String fontFamilyName, int style, int weight, AssetManager assetManager) {
        Typeface family = mFamilies.get(fontFamilyName);
        if (family == null) {
            // Only fonts/<name>.ttf or .otf is loaded, and style and weight are derived from it,
            // while React Native also tries files with a style suffix such as <name>_bold.
            family = loadFamily(fontFamilyName, assetManager);
            mFamilies.put(fontFamilyName, family);
        }
        boolean italic = style != TextAttributeProps.UNSET && (style & Typeface.ITALIC) != 0;
        if (weight == TextAttributeProps.UNSET) {
            return Typeface.create(family, italic ? Typeface.ITALIC : Typeface.NORMAL);
        }
        return Typeface.create(family, weight, italic);
    }

    private static Typeface loadFamily(String name, AssetManager assets) {
        for (String ext : new String[]{".ttf", ".otf"}) {
            try {
                return Typeface.createFromAsset(assets, "fonts/" + name + ext);
            } catch (RuntimeException e) {
                // not in the assets
            }
        }
        return Typeface.create(name, Typeface.NORMAL);
    }
}
