/*
 * Handles a tapped push message. A message with a link URL is opened by any app that can view that
 * URI. Any other message is marked valid and stored in a static field, where it lives only in
 * memory for the life of the process. The Context parameters of the two accessors are not used.
 */
package com.zalbevia.teacher.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalbevia.teacher.receiver.vo.BasePushResponse;

import org.apache.commons.lang.StringUtils;

public class PushManager {
    private static BasePushResponse lastPushResponse = null;

    public static void setLastPushResponse(Context context, BasePushResponse data) {
        lastPushResponse = data;
    }

    public static BasePushResponse getLastPushResponse(Context context) {
        return lastPushResponse;
    }

    public static void handlePushClick(Context context, BasePushResponse basePushResponse) {
        // StringUtils.isNotEmpty treats null and an empty string alike, so both go to the storing
        // branch.
        if (StringUtils.isNotEmpty(basePushResponse.linkUrl)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(basePushResponse.linkUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // resolveActivity returns null when no installed app can handle the URI; nothing is
            // started then, instead of startActivity throwing ActivityNotFoundException.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        } else {
            //记录到本地变量中
            basePushResponse.isValid = true;
            setLastPushResponse(context, basePushResponse);
            if (basePushResponse.type == 1) {
                startApp(context);
            } else if (basePushResponse.type == 2) {
                startApp(context);
            }
        }
    }

    public static void startApp(Context context) {
    }
}
