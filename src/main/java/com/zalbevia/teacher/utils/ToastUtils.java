/*
 * Shows centred toasts from any thread while keeping at most one on screen. Each show call posts
 * to the main looper, cancels the toast held in sToast, then creates and shows a new one and
 * stores it there.
 */
package com.zalbevia.teacher.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

public class ToastUtils {
    /**
     * Bound to the main looper so that show can be called from background threads.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static Toast sToast;

    public static void cancel() {
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
    }

    /**
     * 短时间显示Toast
     *
     * @param text 要显示的内容
     */
    public static void showShort(final CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    /**
     * 长时间显示Toast
     *
     * @param text 要显示的内容
     */
    public static void showLong(final CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final CharSequence text, final int duration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cancelling first makes a new message replace the current toast instead of
                // waiting behind it.
                cancel();
                sToast = Toast.makeText(Utils.getApp(), text, duration);
                sToast.setGravity(Gravity.CENTER,0,0);
                sToast.show();
            }
        });
    }
}
