/*
 * Copies text through the application context, so callers need no Context of their own.
 */
package com.zalbevia.teacher.live.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.blankj.utilcode.util.Utils;

/**
 * Puts a plain text (an invitation code) on the system clipboard.
 */
public class ClipboardUtils {

    public static void copyText(CharSequence text) {
        ClipboardManager clipboardManager = (ClipboardManager) Utils.getApp().getSystemService(Context.CLIPBOARD_SERVICE);
        // Nothing is copied when the clipboard service is unavailable.
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
