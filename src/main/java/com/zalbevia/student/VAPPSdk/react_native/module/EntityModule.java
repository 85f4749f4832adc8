/*
 * Exposes app-level services to React Native pages: the hosting activity's open parameters,
 * closing that activity with optional follow-up events, a user-agent string, the current network
 * transport and a readiness reply. Each bridge method answers once through the JS callback with a
 * response object. Errors use code -1 plus a resource message. The V2 methods forward unchanged to
 * their first versions, so both names behave the same.
 */
package com.zalbevia.student.VAPPSdk.react_native.module;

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
import com.zalbevia.student.VAPPSdk.react_native.ReactPageActivity;
import com.zalbevia.student.VAPPSdk.vo.VAppParams;
import com.zalbevia.student.VAPPSdk.vo.request.CloseVAppRequest;
import com.zalbevia.student.VAPPSdk.vo.response.BaseVappResponse;
import com.zalbevia.student.VAPPSdk.vo.response.NetworkType;
import com.zalbevia.student.VAPPSdk.vo.response.NetworkTypeResponse;
import com.zalbevia.student.VAPPSdk.vo.response.UserAgentResponse;
import com.zalbevia.student.VAPPSdk.vo.response.VAppParamsResponse;
import com.zalbevia.student.activity.TabActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.manager.ReactNativeManager;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.LanguageSwitchUtil;

import javax.annotation.Nonnull;

public class EntityModule extends BaseRNModule {


    public EntityModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ttlx_app_entity";
    }

    @ReactMethod
    public void getOpenParams(String requestParams, Callback callback){
        Activity activity = getCurrentActivity();
        int maxRetry = 50;
        int retry = 0;
        // The loop runs only while the React host is not being cached and no activity is attached.
        // It polls up to 51 times (retry 0 through 50) with 2 ms sleeps, about 100 ms in all. When
        // the host is caching, the loop is skipped and the activity is read once.
        while(!(Boolean) ReactNativeManager.INSTANCE.isCachingReactNativeHost().getValue() && activity == null && retry <= maxRetry){
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                // An interrupt is only printed, and polling continues.
                e.printStackTrace();
            }
            activity = getCurrentActivity();
            retry++;
        }

        // Still null after polling means the open parameters cannot be read, so an error response
        // is returned instead.
        if(activity == null){
            Log.e("#######################", "still null "+getCurrentActivity());
            invokeCallback(callback, new BaseVappResponse(-1,Utils.getApp().getString(R.string.st_string0)));
        }else{
            // Parameters travel as a JSON string in the intent extra "INTENT_OPEN_PARAMS" and are
            // parsed into VAppParams.
            String extra = activity.getIntent().getStringExtra("INTENT_OPEN_PARAMS");
            VAppParams params = DataUtils.JsonStr2Obj(extra, VAppParams.class);
            invokeCallback(callback, new VAppParamsResponse(params));
        }
    }

    @ReactMethod
    public void getOpenParamsV2(String requestParams, Callback callback){
        getOpenParams(requestParams, callback);
    }

    @ReactMethod
    public void close(String requestParams, Callback callback){
        // Finishing an activity and starting another are done on the UI thread, so the whole close
        // path, including the callback, runs there.
        runOnUIThread(() -> {
            Activity activity = getCurrentActivity();
            // Only a ReactPageActivity can be closed this way; any other current activity gets an
            // error response.
            if(activity instanceof  ReactPageActivity){
                CloseVAppRequest request = DataUtils.JsonStr2Obj(requestParams, CloseVAppRequest.class);
                if(request != null && request.extraEvent != null){
                    // eventType 3 posts a homework update keyed by "student_hw_id", and eventType
                    // 2 posts a self-study lesson update keyed by "lesson_id". Both values arrive
                    // as strings and are parsed to Long; other types post nothing.
                    if(request.extraEvent.eventType == 3){
                        EventManager.GetInstance().post(new EventConsts.HwUpdateEvent(Long.valueOf(request.extraEvent.eventDetail.get("student_hw_id"))));
                    }
                    if(request.extraEvent.eventType == 2){
                        EventManager.GetInstance().post(new EventConsts.SelfStudyLessonUpdateEvent(Long.valueOf(request.extraEvent.eventDetail.get("lesson_id"))));
                    }
                }

                invokeCallback(callback, new BaseVappResponse());
                activity.finish();

                // For routePage "page_tab", the tab screen is opened after the React page has been
                // finished.
                if(request != null && "page_tab".equals(request.routePage)){
                    TabActivity.startNoBack(activity);
                }
            }
            else{
                invokeCallback(callback, new BaseVappResponse(-1,Utils.getApp().getString(R.string.st_string_id1469)));
            }
        });
    }

    @ReactMethod
    public void closeV2(String requestParams, Callback callback){
        close(requestParams, callback);
    }

    @ReactMethod
    public void getUserAgent(String requestParams, Callback callback){
        boolean enableHttps = GlobalSettingManager.GetEnableHttps(this.getReactApplicationContext());
        StringBuilder ua = new StringBuilder();
        // Tokens are space-separated "key/value" pairs, e.g. "env/prod version/7.9.34
        // forceHttps/True"; the first token carries an extra "/" after its value. Only language,
        // forceHttps and customConfigId vary, and the other values are fixed.
        ua.append("clientType/").append("ttlx_Student").append("/ ")
            .append("env/").append("prod").append(" ")
            .append("version/").append("7.9.34").append(" ")
            .append("Accept-Language/").append(LanguageSwitchUtil.getCurrentNetworkAcceptLanguage(Utils.getApp())).append(" ")
            .append("forceHttps/").append(enableHttps? "True" : "False").append(" ")
            .append("enableChildEval/").append("False").append(" ")
            .append("customConfigId/").append(GlobalSettingManager.GetCustomConfigId());

        invokeCallback(callback, new UserAgentResponse(ua.toString()));
    }

    @ReactMethod
    public void getUserAgentV2(String requestParams, Callback callback){
        getUserAgent(requestParams, callback);
    }

    @ReactMethod
    public void getNetworkType(String requestParam, Callback callback){
        ConnectivityManager connectivityManager = (ConnectivityManager) getReactApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkType type = NetworkType.OTHER;
        // With no manager, no active network or no capabilities, the type stays OTHER. Wi-Fi wins
        // when both Wi-Fi and cellular transports are present.
        if(connectivityManager!=null){
            Network network = connectivityManager.getActiveNetwork();
            if(network!= null){
                NetworkCapabilities caps= connectivityManager.getNetworkCapabilities(network);
                if(caps != null){
                    if(caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)){
                        type = NetworkType.WIFI;
                    }
                    else if(caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)){
                        type = NetworkType.CELLULAR;
                    }
                }
            }
        }
        invokeCallback(callback, new NetworkTypeResponse(type));
    }

    @ReactMethod
    public void ready(String requestParam, Callback callback){
        // Replies success at once and has no other effect.
        invokeCallback(callback, new BaseVappResponse());
    }




}
