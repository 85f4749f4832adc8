/*
 * Shows a success toast when it receives the broadcast that CreateShortcutActivity attaches to its
 * pin request, matched by action.
 */
package com.zalbevia.common.splash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalbevia.student.utils.ToastUtils;

import java.util.Objects;

public class ShortcutReceiver extends BroadcastReceiver {
    public static final String ACTION_SHORTCUT_CREATE_SUCCESS = "actionShortcutCreateSuccess";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Objects.equals tolerates an intent that has no action.
        if (Objects.equals(intent.getAction(),
                ShortcutReceiver.ACTION_SHORTCUT_CREATE_SUCCESS)) {
            ToastUtils.showShort("安装成功");
        }
    }
}
