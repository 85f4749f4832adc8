package com.zalbevia.student.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

public class ToastUtils {
    private static Toast sToast;
    /**
     * Bound to the main looper, so show can be called from any thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Cancel the toast.
     */
    public static void cancel() {
        if (null !=sToast) {
            sToast.cancel();
            sToast = null;
        }
    }

    /**
     * Show the toast for a short period of time.
     *
     * @param text The text.
     */
    public static void showShort(final CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    /**
     * Show the toast for a long period of time.
     *
     * @param text The text.
     */
    public static void showLong(final CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final CharSequence text, final int duration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cancelling the previous toast first keeps rapid calls from queueing toasts, so
                // only the latest one shows.
                cancel();
                ToastUtils.sToast = Toast.makeText(Utils.getApp(), text, duration);
                ToastUtils.sToast.show();
            }
        });
    }
}
