/*
 * On one device only, where Build.MANUFACTURER is exactly "WP" and Build.MODEL exactly "M1008",
 * fix writes text into a TextView through reflection; on every other device it does nothing. It
 * nulls the cached layout fields, stores the given text in the text, spannable and transformed
 * fields, then invalidates the view so it redraws.
 */
package com.zalbevia.student.utils;

import android.os.Build;
import android.widget.TextView;

import java.lang.reflect.Field;

public class FixStringSpannableTextViewUtil {

    public static void fix(TextView textView, CharSequence text) {
        // Both checks are case-sensitive, and the literal comes first, so a null Build value
        // cannot throw here.
        if ("WP".equals(android.os.Build.MANUFACTURER) && "M1008".equals(android.os.Build.MODEL)) {
            try {
                Field field_mSavedLayout = TextView.class.getDeclaredField("mSavedLayout");
                field_mSavedLayout.setAccessible(true);
                field_mSavedLayout.set(textView, null);
                Field field_mLayout = TextView.class.getDeclaredField("mLayout");
                field_mLayout.setAccessible(true);
                field_mLayout.set(textView, null);
                Field field_mText = TextView.class.getDeclaredField("mText");
                field_mText.setAccessible(true);
                field_mText.set(textView, text);
                Field field_mSpannable = TextView.class.getDeclaredField("mSpannable");
                field_mSpannable.setAccessible(true);
                field_mSpannable.set(textView, text);
                Field field_mTransformed = TextView.class.getDeclaredField("mTransformed");
                field_mTransformed.setAccessible(true);
                field_mTransformed.set(textView, text);
                textView.invalidate();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
