/*
 * Answers the JS app's basic host queries through the "ttlx_app_entity" module: the parameters the
 * hosting activity was opened with, closing that activity with optional follow-up navigation, a
 * user-agent string, and the current network type. Each call answers once through its callback
 * with a response object, and each V2 method delegates unchanged to its original. close runs on
 * the UI thread because it finishes activities and may start new ones; the other methods do their
 * work on the calling thread.
 */
package com.zalbevia.teacher.VAPPSdk.react_native.module;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.zalbevia.student.R;
import com.zalbevia.teacher.VAPPSdk.react_native.ReactPageActivity;
import com.zalbevia.teacher.VAPPSdk.vo.VAppParams;
import com.zalbevia.teacher.VAPPSdk.vo.VAppParamsResponse;
import com.zalbevia.teacher.VAPPSdk.vo.request.CloseVAppRequest;
import com.zalbevia.teacher.VAPPSdk.vo.response.BaseVappResponse;
import com.zalbevia.teacher.VAPPSdk.vo.response.NetworkType;
import com.zalbevia.teacher.VAPPSdk.vo.response.NetworkTypeResponse;
import com.zalbevia.teacher.VAPPSdk.vo.response.UserAgentResponse;
import com.zalbevia.teacher.activity.TabActivity;
import com.zalbevia.teacher.compose.ui.publishHw.PublishHwActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.ReactNativeManager;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.LanguageSwitchUtil;

import java.util.Map;

import javax.annotation.Nonnull;

public class EntityModule extends BaseRNModule {

    public EntityModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return "ttlx_app_entity";
    }

    @ReactMethod
    public void getOpenParams(String reqStr, Callback callback) {

        // The current activity can still be null just after the bridge starts, so it is polled.
        Activity ra = getCurrentActivity();

        // wait briefly for the activity to become available
        int i = 0;
        // Polls every 2 ms for at most 51 tries, roughly 100 ms, and skips waiting entirely when
        // ReactNativeManager reports a cached host; it stops as soon as an activity appears.
        while (!(boolean) ReactNativeManager.INSTANCE.isCachingReactNativeHost().getValue() && ra == null && i <= 50) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ra = getCurrentActivity();
            i++;
        }

        // With no activity, the callback gets code -1 and a resource string instead of parameters.
        if (ra == null) {
            Log.e("#######################", "still null " + getCurrentActivity());
            invokeCallback(callback, new BaseVappResponse(-1, Utils.getApp().getString(R.string.te_string0)));
            return;
        }

        // The opening parameters come from the JSON string that the launching intent carries under
        // "INTENT_OPEN_PARAMS".
        String paramsStr = ra.getIntent().getStringExtra("INTENT_OPEN_PARAMS");
        VAppParams params = DataUtils.JsonStr2Obj(paramsStr, VAppParams.class);
        invokeCallback(callback, new VAppParamsResponse(
                params));
    }

    @ReactMethod
    public void getOpenParamsV2(String reqStr, Callback callback) {
        getOpenParams(reqStr, callback);
    }

    @ReactMethod
    public void close(String reqStr, Callback callback) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Activity ra = getCurrentActivity();
                // Only a ReactPageActivity may be closed this way; any other current activity gets
                // a -1 response and stays open.
                if (ra instanceof ReactPageActivity) {

                    CloseVAppRequest request = DataUtils.JsonStr2Obj(reqStr, CloseVAppRequest.class);
                    // A homework update is posted only for eventType 1 with a "class_hw_id" key in
                    // eventDetail, e.g. {"class_hw_id":"42"} posts HwUpdateEvent(42); the value
                    // must be an integer string for parseInt.
                    if (request != null && request.extraEvent != null && request.extraEvent.eventType == 1 && request.extraEvent.eventDetail != null
                            && request.extraEvent.eventDetail.containsKey("class_hw_id")) {
                        Map<String, String> event = request.extraEvent.eventDetail;

                        EventManager.GetInstance().post(new EventConsts.HwUpdateEvent(Integer.parseInt(event.get("class_hw_id"))));
                    }
                    // The callback is answered before any navigation and before the page finishes,
                    // and a request that fails to parse still closes the page.
                    invokeCallback(callback, new BaseVappResponse());
                    // routePage "page_tab" opens TabActivity and "page_hw_publish_home" opens
                    // PublishHwActivity before this page finishes; any other value just finishes
                    // it.
                    if (request != null && "page_tab".equals(request.routePage)) {
                        TabActivity.Start(ra);
                    }
                    else if (request != null && "page_hw_publish_home".equals(request.routePage))
                        PublishHwActivity.Companion.start(ra,true);
                    ra.finish();

                } else {
                    invokeCallback(callback, new BaseVappResponse(-1, Utils.getApp().getString(R.string.te_string_id1587)));
                }
            }
        });
    }

    @ReactMethod
    public void closeV2(String reqStr, Callback callback) {
        close(reqStr, callback);
    }

    @ReactMethod
    public void getUserAgent(String reqStr, Callback callback) {

        // The HTTPS preference is read on every call, so the string reflects the current setting.
        boolean forceHttps = GlobalSettingManager.GetEnableHttps(getReactApplicationContext());
        // Tokens are "name/value" pairs separated by spaces, e.g. "... forceHttps/True
        // customConfigId/<id>"; env and version are fixed here, while language, the HTTPS flag and
        // the config id come from settings.
        String userAgent = "clientType/ttlx_Teacher/ " +
                "env/" + "prod" + " " +
                "version/" + "7.9.34" + " " +
                "Accept-Language/" + LanguageSwitchUtil.getCurrentNetworkAcceptLanguage(Utils.getApp()) + " " +
                "forceHttps/" + (forceHttps ? "True" : "False") + " " +
                "customConfigId/" + GlobalSettingManager.GetCustomConfigId();

        invokeCallback(callback, new UserAgentResponse(userAgent));
    }

    @ReactMethod
    public void getUserAgentV2(String reqStr, Callback callback) {
        getUserAgent(reqStr, callback);
    }

    @ReactMethod
    public void getNetworkType(String reqStr, Callback callback) {

        ConnectivityManager connectivityManager = (ConnectivityManager) getReactApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // OTHER is the result when the service, the active network or its capabilities are
        // missing, or when the transport is neither Wi-Fi nor cellular.
        NetworkType type = NetworkType.OTHER;

        if (connectivityManager != null) {
            Network network = connectivityManager.getActiveNetwork();
            if (network != null) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                if (networkCapabilities != null) {
                    // Wi-Fi is checked first, so a network that reports both transports counts as
                    // WIFI.
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                        type = NetworkType.WIFI;
                    else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                        type = NetworkType.CELLULAR;
                }
            }
        }

        invokeCallback(callback, new NetworkTypeResponse(type));
    }

    @ReactMethod
    public void ready(String reqStr, Callback callback) {
        // Always answers with the default success response and does nothing else.
        invokeCallback(callback, new BaseVappResponse());
    }
}
