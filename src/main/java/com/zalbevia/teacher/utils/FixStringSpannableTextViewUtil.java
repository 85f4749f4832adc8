package com.zalbevia.teacher.utils;

import android.os.Build;
import android.widget.TextView;

import java.lang.reflect.Field;

public class FixStringSpannableTextViewUtil {

    /**
     * Runs only on that one manufacturer/model pair and is a no-op everywhere else.
     */
    public static void fix(TextView textView, CharSequence text) {
        if ("WP".equals(Build.MANUFACTURER) && "M1008".equals(Build.MODEL)) {
            try {
                // getDeclaredField only finds fields declared on the exact runtime class. Lookup
                // failures are caught and logged, and the remaining fields are then left
                // unchanged.
                Field textField  = textView.getClass().getDeclaredField("mSavedLayout");
                textField.setAccessible(true);
                textField.set(textView, null);

                textField  = textView.getClass().getDeclaredField("mLayout");
                textField.setAccessible(true);
                textField.set(textView, null);

                textField  = textView.getClass().getDeclaredField("mText");
                textField.setAccessible(true);
                textField.set(textView, text);

                textField  = textView.getClass().getDeclaredField("mSpannable");
                textField.setAccessible(true);
                textField.set(textView, text);

                textField  = textView.getClass().getDeclaredField("mTransformed");
                textField.setAccessible(true);
                textField.set(textView, text);
                // The fields are set directly, so the view is invalidated to make it redraw the
                // new text.
                textView.invalidate();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
