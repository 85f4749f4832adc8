/*
 * Reports device facts to React Native. getDeviceInfo sends the manufacturer string and a
 * gesture-navigation flag, read from a global system setting, back through the JS callback in one
 * DeviceInfoResponse.
 */
package com.zalbevia.student.VAPPSdk.react_native.module;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.zalbevia.student.VAPPSdk.vo.response.DeviceInfoResponse;

import javax.annotation.Nonnull;

public class DeviceInfoModule extends BaseRNModule{


    // 判断是否支持全面屏手势
    public static boolean isFullDisplay(Context context) {
        if (context == null) {
            return false;
        }
        // A missing setting reads as 0, so only a stored nonzero value yields true.
        return Settings.Global.getInt(context.getContentResolver(), "force_fsg_nav_bar", 0) != 0;
    }

    public DeviceInfoModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ttlx_global_device";
    }

    @ReactMethod
    public void getDeviceInfo(String requestParams, Callback callback){
        // getCurrentActivity can be null when no activity is attached, and isFullDisplay then
        // reports false instead of reading the setting.
        invokeCallback(callback, new DeviceInfoResponse(Build.MANUFACTURER, isFullDisplay(getCurrentActivity())));
    }

}
