/*
 * Keeps the last push payload in a static field and turns a push click into navigation.
 * handlePushClick opens a non-empty linkUrl with an ACTION_VIEW intent, but only when some
 * activity can handle it and PKWordKingActivity is not in the back stack. startApp launches
 * MainActivity as a launcher entry.
 */
package com.zalbevia.student.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.zalbevia.student.activity.MainActivity;
import com.zalbevia.student.pk.wordking.PKWordKingActivity;
import com.zalbevia.student.receiver.vo.BasePushResponse;

import org.apache.commons.lang.StringUtils;

public class PushManager {

    /**
     * Shared across the whole process; the Context arguments of the setter and getter are not
     * used.
     */
    private static BasePushResponse lastPushResponse;

    public static void setLastPushResponse(Context context, BasePushResponse push) {
        lastPushResponse = push;
    }

    public static BasePushResponse getLastPushResponse(Context context) {
        return lastPushResponse;
    }

    public static void handlePushClick(Context context, BasePushResponse pushResponse) {
        Log.d("taggggg", "linkUrl:" + pushResponse.linkUrl);
        if (StringUtils.isNotEmpty(pushResponse.linkUrl)) {

            Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pushResponse.linkUrl));
            // NEW_TASK is required when the context passed in is not an Activity.
            openLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (openLinkIntent.resolveActivity(context.getPackageManager()) != null && !ActivityUtils
                    .isActivityExistsInStack(PKWordKingActivity.class)) {
                context.startActivity(openLinkIntent);
            }

        }
    }

    public static void startApp(Context context) {
        Intent background = new Intent(context, MainActivity.class);
        background.setAction(Intent.ACTION_MAIN);
        background.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        background.addCategory(Intent.CATEGORY_LAUNCHER);
        context.startActivity(background);
    }

}
