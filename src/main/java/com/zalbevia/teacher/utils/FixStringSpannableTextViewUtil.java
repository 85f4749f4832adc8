/*
 * Writes the given text straight into TextView's private fields through reflection, but only on
 * one device matched by manufacturer and model strings. It clears the cached layouts and
 * invalidates the view so it is laid out again on the next draw. On every other device the call
 * does nothing.
 */
package com.zalbevia.teacher.utils;

import android.os.Build;
import android.widget.TextView;

import java.lang.reflect.Field;

public class FixStringSpannableTextViewUtil {

    /**
     * Calling equals on the constants means a null Build value simply fails the match instead of
     * throwing.
     */
    public static void fix(TextView textView, CharSequence text) {
        if ("WP".equals(Build.MANUFACTURER) && "M1008".equals(Build.MODEL)) {
            try {
                // The fields are declared on TextView itself, so they are looked up there rather
                // than on the runtime subclass. Lookup failures are caught and logged.
                Field textField  = TextView.class.getDeclaredField("mSavedLayout");
                textField.setAccessible(true);
                // Nulling mSavedLayout and mLayout drops the cached layouts so they are rebuilt
                // for the new text.
                textField.set(textView, null);

                textField  = TextView.class.getDeclaredField("mLayout");
                textField.setAccessible(true);
                textField.set(textView, null);

                textField  = TextView.class.getDeclaredField("mText");
                textField.setAccessible(true);
                // The same text object is stored in mText, mSpannable and mTransformed so that all
                // three refer to one value.
                textField.set(textView, text);

                textField  = TextView.class.getDeclaredField("mSpannable");
                textField.setAccessible(true);
                textField.set(textView, text);

                textField  = TextView.class.getDeclaredField("mTransformed");
                textField.setAccessible(true);
                textField.set(textView, text);
                textView.invalidate();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
