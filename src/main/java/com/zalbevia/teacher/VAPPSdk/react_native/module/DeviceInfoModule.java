/*
 * A React Native module named "ttlx_global_device" that replies with the device manufacturer and a
 * full-screen flag. The flag is read from the global setting "force_fsg_nav_bar" by isFullDisplay.
 */
package com.zalbevia.teacher.VAPPSdk.react_native.module;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.zalbevia.teacher.VAPPSdk.vo.response.DeviceInfoResponse;

import javax.annotation.Nonnull;

public class DeviceInfoModule extends BaseRNModule {
    public DeviceInfoModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ttlx_global_device";
    }


    /**
     * 判断是否为全面屏
     * @param activity 使用本方法的活动
     */
    public static boolean isFullDisplay(Context activity) {
        // A null context, or a setting that is missing (read as the default 0), gives false. Any
        // non-zero value gives true.
        if (activity != null) {
            int navigationBarOverlay = Settings.Global.getInt(activity.getContentResolver(),
                    "force_fsg_nav_bar", 0);
            if (navigationBarOverlay != 0) {
                return true;
            }
        }
        return false;
    }


    @ReactMethod
    public void getDeviceInfo(String inputData, final Callback promise) {
        // getCurrentActivity can be null when no activity is attached, and then the full-screen
        // flag is false.
        DeviceInfoResponse deviceInfoResponse = new DeviceInfoResponse(Build.MANUFACTURER, isFullDisplay(getCurrentActivity()));
        invokeCallback(promise, deviceInfoResponse);
    }



}
