/*
 * Starts the push and WeChat SDKs once per process, guarded by a synchronized flag, while
 * preInitUmeng only logs. The callers decide when to run it, and the methods keep no state apart
 * from that flag.
 */
package com.zalbevia.student.utils;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalbevia.student.manager.GlobalSettingManager;

/**
 * Starts the third-party SDKs. They may only start once the user has agreed to the privacy
 * terms: StudentApp calls initThirdSDK at launch after an earlier agreement, MainActivity right
 * after the agreement.
 */
public class ThirdSDKUtil {

    private static final String TAG = "ThirdSDKUtil";

    /**
     * Read and written only inside the synchronized initThirdSDK, so two racing calls still start
     * the SDKs just once.
     */
    private static boolean hasInit;

    /**
     * Pre-initialisation of the analytics SDK, which collects nothing before the agreement. The
     * analytics SDK is not part of this build, so there is nothing to prepare.
     */
    public static void preInitUmeng() {
        Log.d(TAG, "preInitUmeng");
    }

    /**
     * Push and WeChat; runs once per process.
     */
    public static synchronized void initThirdSDK(Context context) {
        if (hasInit) {
            return;
        }
        // Set before the SDK calls, so every later call returns at once, whatever those calls do.
        hasInit = true;
        // Only the application context goes on to the SDKs, never an activity a caller may pass.
        Context appContext = context.getApplicationContext();

        // 推送
        JPushInterface.init(appContext);

        // 微信: registering lets WeChat route its answers back to this app
        String wxAppId = GlobalSettingManager.GetWxAppId(appContext);
        IWXAPI api = WXAPIFactory.createWXAPI(appContext, wxAppId, true);
        api.registerApp(wxAppId);
    }
}
