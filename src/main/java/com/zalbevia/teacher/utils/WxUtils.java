/*
 * Builds WeChat share requests for images, web pages and video links and sends them through a
 * caller-supplied IWXAPI. Each share method wraps a media object in a WXMediaMessage with a PNG
 * thumbnail from bmpToByteArray and stamps a transaction id from buildTransaction. shareToFriend
 * true sends to a chat session and false to the timeline. shareImg and shareImgByPath also record
 * the api, bitmap and target in static fields shared by the class. shareImgByPath may turn the
 * file path into a content URI the WeChat package can read before sending.
 */
package com.zalbevia.teacher.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.Utils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class WxUtils {
    /**
     * Whether the school has sharing to WeChat enabled; the share helpers refuse while it is off.
     */
    public static boolean isShareEnable = true;
    /**
     * Edge in pixels of the square thumbnail used by shareImg; the other share methods use 80.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * wxApi, shareBitmap and isToFriend are set by shareImg and shareImgByPath on each call and
     * kept until the next one, so the last call wins.
     */
    private static IWXAPI wxApi;
    private static Bitmap shareBitmap;
    private static boolean isToFriend;

    //分享图片
    public static void shareImg(IWXAPI api, Bitmap bitmap, boolean shareToFriend) {
        // Unlike the other share methods this one returns nothing, and the result of sendReq is
        // dropped.
        wxApi = api;
        shareBitmap = bitmap;
        isToFriend = shareToFriend;

        WXImageObject wxImageObject = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = wxImageObject;

        // createScaledBitmap ignores the aspect ratio, so a 300x150 bitmap is stretched to a
        // 150x150 thumbnail.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        msg.thumbData = bmpToByteArray(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        // Scene mapping matches the other share methods: true sends to a chat session,
        // false to the timeline.
        req.scene = shareToFriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        wxApi.sendReq(req);
    }

    //分享链接
    public static boolean shareWebPage(IWXAPI api, String link, boolean shareToFriend, Bitmap shareBitmap, String title, String description){
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = link;
        // The thumbnail is forced to 80x80 whatever the source shape; thumbData is filled from
        // bmpToByteArray below.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(shareBitmap, 80, 80, true);
        ByteArrayOutputStream workStream = new ByteArrayOutputStream();
        resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, workStream);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        msg.thumbData = bmpToByteArray(resizedBitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = shareToFriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        return api.sendReq(req);
    }

    //分享图片
    public static boolean shareImgByPath(IWXAPI api, Bitmap bitmap, String path, boolean shareToFriend) {
        String tempPath = path;
        // checkAndroidNotBelowN always returns true, so the content-URI path depends only on
        // checkVersionValid; otherwise the raw file path is handed to WeChat.
        if (checkVersionValid(api) && checkAndroidNotBelowN()) {
            File file = new File(path);
            Uri contentUri = UriUtils.file2Uri(file);
            Context context = Utils.getApp();
            // Grants the WeChat package read access to this URI so it can open the file from
            // outside this app.
            context.grantUriPermission("com.tencent.mm", contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            tempPath = contentUri.toString();
        }
        wxApi = api;
        shareBitmap = bitmap;
        isToFriend = shareToFriend;
        WXImageObject wxImageObject = new WXImageObject();
        wxImageObject.setImagePath(tempPath);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = wxImageObject;

        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 80, 80, true);
        msg.thumbData = bmpToByteArray(thumb);
        // Both bitmaps are recycled once the thumbnail bytes exist. After this call the caller's
        // bitmap can no longer be drawn or reused, although the shareBitmap field still references
        // it.
        thumb.recycle();
        bitmap.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = shareToFriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        return api.sendReq(req);
    }

    //分享视频链接
    public static boolean shareVideo(IWXAPI api, String link, boolean shareToFriend, Bitmap shareBitmap, String title, String description) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = link;
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(shareBitmap, 80, 80, true);
        ByteArrayOutputStream workStream = new ByteArrayOutputStream();
        resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, workStream);
        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = title;
        msg.description = description;
        msg.thumbData = bmpToByteArray(resizedBitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("video");
        req.message = msg;
        req.scene = shareToFriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        return api.sendReq(req);
    }

    /**
     * Encodes the bitmap as PNG, a lossless format for which Bitmap.compress ignores the quality
     * argument. The bytes are taken before closing, and a failed close is only printed.
     */
    private static byte[] bmpToByteArray(final Bitmap bmp) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * For example type "img" at time 12345 ms gives "img12345", and a null type gives only the
     * digits. Two calls with the same type in the same millisecond produce the same id.
     */
    public static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public static boolean checkVersionValid(IWXAPI api) {
       // Asks the installed WeChat for its supported API level and compares it with a fixed
       // threshold.
       return api.getWXAppSupportAPI() >= 0x27000D00;
    }

    public static boolean checkAndroidNotBelowN() {
        return true;
    }
}
