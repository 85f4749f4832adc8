/*
 * Shares content to WeChat through the Tencent open SDK, either as a web page sent to the timeline
 * or to friends, or as a prepared image. Each entry point first checks WxUtils.isShareEnable and
 * shows a toast if sharing is off. It then creates and registers an IWXAPI with the app id from
 * GlobalSettingManager. When a thumbnail URL is present, getBitmapFromURL downloads it on a cached
 * pool thread and falls back to the bundled share_logo drawable; without a URL the logo is used on
 * the calling thread. A successful hand-off posts a sticky ShareStarted event through
 * EventManager, and a failed one shows an error toast.
 */
package com.zalbevia.student.utils;

import com.zalbevia.teacher.utils.WxUtils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalbevia.student.R;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.response.ShareInfoResponse;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShareUtils {

    public enum ShareType {
        WxTimeline,
        WxFriends
    };

    public static void shareToWxTimeline(final Context context, final ShareInfoResponse shareInfoResponse){

        if(!WxUtils.isShareEnable){
            ToastUtils.showShort("学校分享功能服务暂未开启");
            return;
        }

        // Bound to the calling thread's Looper, so this method must be called on a thread that has
        // one; the download branch posts its failure toast back through it.
        final Handler handler = new Handler();

        final IWXAPI api = WXAPIFactory.createWXAPI(context, GlobalSettingManager.GetWxAppId(context));
        api.registerApp(GlobalSettingManager.GetWxAppId(context));

        // A null or empty timelineImgUrl skips the network entirely and shares synchronously with
        // the logo thumbnail.
        if(null!=shareInfoResponse.timelineImgUrl && !shareInfoResponse.timelineImgUrl.isEmpty()){
            // The download must leave the calling thread because HttpURLConnection blocks;
            // everything after it, including the share call and the sticky event, runs on the pool
            // thread.
            ThreadUtils.getCachedPool().execute(() -> {
                Bitmap thumb = getBitmapFromURL(shareInfoResponse.timelineImgUrl);
                // getBitmapFromURL returns null on any network or decode failure, so the share
                // still goes out with the logo.
                if(thumb ==null){
                    thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_logo);
                }

                // Passes false where shareToWxFriends passes true; the description here is
                // messageDesc, while the logo-only branch below uses the organization name
                // instead.
                if(!WxUtils.shareWebPage(api, shareInfoResponse.timelineLinkUrl, false, thumb, shareInfoResponse.timelineTitle, shareInfoResponse.messageDesc)){
                    handler.post(() -> {
                        ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id1553));
                    });
                }else{
                    EventConsts.ShareStarted shareStarted = new EventConsts.ShareStarted(shareInfoResponse);
                    // Posted sticky, so a subscriber that registers later still receives the last
                    // ShareStarted.
                    EventManager.GetInstance().postSticky(shareStarted);
                }
            });
        }else{
            Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_logo);
            if(!WxUtils.shareWebPage(api, shareInfoResponse.timelineLinkUrl, false, thumb, shareInfoResponse.timelineTitle, GlobalSettingManager.getOrgName())){
                ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id1553));
            }else{
                EventConsts.ShareStarted shareStarted = new EventConsts.ShareStarted(shareInfoResponse);
                EventManager.GetInstance().postSticky(shareStarted);
            }
        }
    }

    public static void shareToWxFriends(final Context context, final ShareInfoResponse shareInfoResponse){


        if(!WxUtils.isShareEnable){
            ToastUtils.showShort("学校分享功能服务暂未开启");
            return;
        }


        final Handler handler = new Handler();

        final IWXAPI api = WXAPIFactory.createWXAPI(context, GlobalSettingManager.GetWxAppId(context));
        api.registerApp(GlobalSettingManager.GetWxAppId(context));

        // Same flow as the timeline share but driven by the message* fields, with messageDesc as
        // the description in both branches.
        if(null!=shareInfoResponse.messageImgUrl && !shareInfoResponse.messageImgUrl.isEmpty()) {
            ThreadUtils.getCachedPool().execute(() -> {
                Bitmap thumb = getBitmapFromURL(shareInfoResponse.messageImgUrl);
                if(thumb==null){
                    thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_logo);
                }

                if(!WxUtils.shareWebPage(api, shareInfoResponse.messageLinkUrl, true, thumb, shareInfoResponse.messageTitle, shareInfoResponse.messageDesc)){
                    handler.post(() -> {
                      ToastUtils .showShort(Utils.getApp().getString(R.string.st_string_id1553));
                    });
                }else{
                    EventConsts.ShareStarted shareStarted = new EventConsts.ShareStarted(shareInfoResponse);
                    EventManager.GetInstance().postSticky(shareStarted);
                }

            });
        }else{
            Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_logo);
            if(!WxUtils.shareWebPage(api, shareInfoResponse.messageLinkUrl, true, thumb, shareInfoResponse.messageTitle, shareInfoResponse.messageDesc)){
                ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id1553));
            }else{
                EventConsts.ShareStarted shareStarted = new EventConsts.ShareStarted(shareInfoResponse);
                EventManager.GetInstance().postSticky(shareStarted);
            }
        }

    }

    /**
     * Shares an already prepared image rather than a web page: shareBitmap, imagePath and
     * isToFriend go straight to WxUtils.shareImgByPath on the calling thread, with no download
     * step.
     */
    public static void shareImageByPath(final Context context, final ShareInfoResponse shareInfoResponse){

        if(!WxUtils.isShareEnable){
            ToastUtils.showShort("学校分享功能服务暂未开启");
            return;
        }

        final IWXAPI api = WXAPIFactory.createWXAPI(context, GlobalSettingManager.GetWxAppId(context));
        api.registerApp(GlobalSettingManager.GetWxAppId(context));

        if(!WxUtils.shareImgByPath(api, shareInfoResponse.shareBitmap, shareInfoResponse.imagePath, shareInfoResponse.isToFriend)) {
            ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id1553));
        }else{
            EventConsts.ShareStarted shareStarted = new EventConsts.ShareStarted(shareInfoResponse);
            EventManager.GetInstance().postSticky(shareStarted);
        }
    }

    /**
     * Downloads and decodes an image synchronously, so it must not run on the main thread; every
     * exception is caught, so a malformed URL, failed request or undecodable stream all give null.
     */
    public static Bitmap getBitmapFromURL(String imageUrl)
    {
        try
        {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            BitmapFactory.Options options=new BitmapFactory.Options();

            // RGB_565 takes 2 bytes per pixel instead of 4 and drops alpha, so a 200x200 thumbnail
            // needs 80,000 bytes instead of 160,000.
            options.inPreferredConfig= Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeStream(input,null,options);
            return bitmap;
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
