/*
 * Sends a web-page share to WeChat. The two public entry points each pick one set of
 * ShareInfoResponse fields and pass them to share. share registers the open SDK with the
 * configured app id, obtains a thumbnail, calls WxUtils.shareWebPage and shows a toast when that
 * returns false. A thumbnail URL moves the whole send onto a cached pool thread; without one,
 * everything runs on the calling thread.
 */
package com.zalbevia.teacher.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalbevia.student.R;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.response.ShareInfoResponse;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shares the page a ShareInfoResponse describes to WeChat through the open SDK: the timeline
 * fields for Moments, the message fields for a chat.
 */
public class ShareUtils {

    public static void shareToWxTimeline(final Context context, final ShareInfoResponse shareInfoResponse) {
        // toFriend false sends to Moments. The description comes from messageDesc here as well.
        share(context, shareInfoResponse.timelineLinkUrl, false, shareInfoResponse.timelineImgUrl,
                shareInfoResponse.timelineTitle, shareInfoResponse.messageDesc);
    }

    public static void shareToWxFriends(final Context context, final ShareInfoResponse shareInfoResponse) {
        share(context, shareInfoResponse.messageLinkUrl, true, shareInfoResponse.messageImgUrl,
                shareInfoResponse.messageTitle, shareInfoResponse.messageDesc);
    }

    /**
     * A remote thumbnail is fetched off the calling thread; without one, or when it cannot be
     * read, the app's share logo is used.
     */
    private static void share(final Context context, final String link, final boolean toFriend, final String imgUrl,
                              final String title, final String description) {
        // Created on the calling thread, so the failure toast of the worker path comes back to it.
        final Handler handler = new Handler();

        final IWXAPI api = WXAPIFactory.createWXAPI(context, GlobalSettingManager.GetWxAppId(context));
        // The app is registered with the same id before every share, ahead of any send.
        api.registerApp(GlobalSettingManager.GetWxAppId(context));

        if (imgUrl != null && !imgUrl.isEmpty()) {
            // The network fetch runs off the calling thread because Android forbids network access
            // on the main thread.
            ThreadUtils.getCachedPool().execute(() -> {
                Bitmap thumb = getBitmapFromURL(imgUrl);
                if (thumb == null) {
                    thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_logo);
                }
                if (!WxUtils.shareWebPage(api, link, toFriend, thumb, title, description)) {
                    // The toast is posted through the handler so that it appears on the thread
                    // that started the share, not on the pool thread.
                    handler.post(() -> ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id1553)));
                }
            });
        } else {
            Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_logo);
            if (!WxUtils.shareWebPage(api, link, toFriend, thumb, title, description)) {
                ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id1553));
            }
        }
    }

    /**
     * Blocking; any failure gives null.
     */
    private static Bitmap getBitmapFromURL(String imageUrl) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                // decodeStream gives null for data it cannot decode, which also leads to the logo
                // fallback in share.
                return BitmapFactory.decodeStream(input);
            }
        } catch (Exception e) {
            return null;
        }
    }
}
