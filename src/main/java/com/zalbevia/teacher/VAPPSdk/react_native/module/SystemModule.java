/*
 * Provides device utilities to JavaScript under the name ttlx_global_system: a short vibration and
 * a screenshot of the React view. Both vibrate methods pulse for 60 ms and then report success.
 * screenShot renders the first child of the current Activity's content view and crops it to the
 * requested rectangle. It saves the result as a JPEG in the VAPP directory and returns the file
 * path. screenShotV2 delegates to screenShot.
 */
package com.zalbevia.teacher.VAPPSdk.react_native.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.zalbevia.teacher.VAPPSdk.vo.request.ScreenShotRequest;
import com.zalbevia.teacher.VAPPSdk.vo.response.BaseVappResponse;
import com.zalbevia.teacher.VAPPSdk.vo.response.ImageResponse;
import com.zalbevia.student.utils.DataUtils;

import java.util.UUID;

import javax.annotation.Nonnull;

public class SystemModule extends BaseRNModule {
    public SystemModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void vibrate(String pageInfo, Callback callback) {
        // API 26 and up need a VibrationEffect; both branches vibrate for 60 ms.
        // The application context is used, so this works without an attached Activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((Vibrator) getReactApplicationContext().getSystemService(Context.VIBRATOR_SERVICE))
                    .vibrate(VibrationEffect.createOneShot(60, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            ((Vibrator) getReactApplicationContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(60);
        }
        invokeCallback(callback, new BaseVappResponse());
    }

    @ReactMethod
    public void vibrateV2(String pageInfo, Callback callback) {
        // Same 60 ms pulse and success reply as vibrate, chosen by the same API-level check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((Vibrator) getReactApplicationContext().getSystemService(Context.VIBRATOR_SERVICE))
                    .vibrate(VibrationEffect.createOneShot(60, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            ((Vibrator) getReactApplicationContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(60);
        }
        invokeCallback(callback, new BaseVappResponse());
    }

    @ReactMethod
    public void screenShot(String pageInfo, Callback callback) {
        ScreenShotRequest request = DataUtils.JsonStr2Obj(pageInfo, ScreenShotRequest.class);
        if (request != null) {
            try {
                // A missing Activity, or a first child that is not a ReactRootView, throws here or
                // on the cast below. The catch turns that into a -1 response carrying the
                // exception message.
                FrameLayout contentView = getCurrentActivity().findViewById(android.R.id.content);
                if (contentView != null && contentView.getChildCount() > 0) {
                    ReactRootView reactRootView = (ReactRootView) contentView.getChildAt(0);
                    Bitmap bitmap = ConvertUtils.view2Bitmap(reactRootView);
                    // Crops from (x, y) with the given size. For example, x=0, y=100, width=300,
                    // height=200 keeps a 300x200 region starting 100 px from the top. The true
                    // flag lets the library recycle the full-view bitmap, so only the cropped one
                    // is used afterwards. A rectangle reaching past the bitmap edge makes the crop
                    // throw, and the catch reports it.
                    bitmap = ImageUtils.clip(bitmap, request.x, request.y, request.width, request.height, true);
                    // A random UUID file name gives each capture its own file, so repeated shots
                    // do not overwrite one another.
                    String path = getVappDir() + UUID.randomUUID().toString() + ".jpg";
                    ImageUtils.save(bitmap, path, Bitmap.CompressFormat.JPEG);
                    ImageResponse response = new ImageResponse(path);
                    invokeCallback(callback, response);
                }
            } catch (Exception ex) {
                invokeCallback(callback, new BaseVappResponse(-1, ex.getMessage()));
            }
        }
    }

    @ReactMethod
    public void screenShotV2(String pageInfo, Callback callback) {
        screenShot(pageInfo, callback);
    }

    @Nonnull
    @Override
    public String getName() {
        return "ttlx_global_system";
    }
}
