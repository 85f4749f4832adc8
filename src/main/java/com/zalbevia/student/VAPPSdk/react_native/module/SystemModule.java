/*
 * Exposes device vibration and screen capture to JavaScript under the name ttlx_global_system.
 * Vibration is a single 60 ms pulse on every API level, after which success is reported. A
 * screenshot draws the first child of the current activity's content frame into a bitmap and cuts
 * out the requested rectangle. It then saves that rectangle as a JPEG under getVAppDirectory and
 * returns the file path. The V2 methods repeat the V1 bodies step for step.
 */
package com.zalbevia.student.VAPPSdk.react_native.module;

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
import com.zalbevia.student.VAPPSdk.vo.request.ScreenShotRequest;
import com.zalbevia.student.VAPPSdk.vo.response.BaseVappResponse;
import com.zalbevia.student.VAPPSdk.vo.response.ImageResponse;
import com.zalbevia.student.utils.DataUtils;

import java.util.UUID;

import javax.annotation.Nonnull;

public class SystemModule extends BaseRNModule {

    public SystemModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return "ttlx_global_system";
    }

    @ReactMethod
    public void vibrate(final String data, final Callback callback) {
        // VibrationEffect exists only from API 26 (O), so older devices use the deprecated vibrate
        // call that takes milliseconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The vibrator is taken from the application context, so no foreground activity is
            // needed before the callback is invoked.
            Vibrator vibrator = (Vibrator) getReactApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            // An amplitude of -1 is VibrationEffect.DEFAULT_AMPLITUDE, so the 60 ms pulse runs at
            // the device's default strength.
            vibrator.vibrate(VibrationEffect.createOneShot(60,-1));
        }
        else {
            Vibrator vibrator = (Vibrator) getReactApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(60);
        }
        // Success is reported as soon as the vibration has been requested; the data argument is
        // never read.
        invokeCallback(
                callback,
                new BaseVappResponse()
        );
    }

    @ReactMethod
    public void vibrateV2(final String data, final Callback callback) {
        // Same steps as vibrate: a 60 ms pulse chosen by API level, then a success response.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Vibrator vibrator = (Vibrator) getReactApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VibrationEffect.createOneShot(60,-1));
        }
        else {
            Vibrator vibrator = (Vibrator) getReactApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(60);
        }
        invokeCallback(
                callback,
                new BaseVappResponse()
        );
    }

    @ReactMethod
    public void screenShot(final String data, final Callback callback) {
        // The request supplies x, y, width and height of the region to cut, measured in pixels of
        // the bitmap drawn from the root view.
        ScreenShotRequest request = DataUtils.JsonStr2Obj(data, ScreenShotRequest.class);
        if (request == null) return;
        // Any exception from the capture, cast, clip or save is turned into a -1 response carrying
        // the exception message. This includes a NullPointerException when there is no current
        // activity.
        try {
            FrameLayout frameLayout = getCurrentActivity().findViewById(android.R.id.content);
            if (frameLayout != null && frameLayout.getChildCount() > 0) {
                // The cast requires the content frame's first child to be a ReactRootView; any
                // other view type throws ClassCastException, which the catch reports.
                ReactRootView rootView = (ReactRootView) frameLayout.getChildAt(0);
                Bitmap fullScreenBitmap = ConvertUtils.view2Bitmap(rootView);
                // The true flag lets clip recycle the full-size bitmap, since only the clipped
                // copy is kept. For example, x=0, y=100, width=300, height=200 gives a 300 by 200
                // image that starts 100 px from the top.
                fullScreenBitmap = ImageUtils.clip(fullScreenBitmap, request.x, request.y, request.width, request.height, true);
                // A fresh UUID name keeps each capture from overwriting an earlier one. The name
                // is appended directly, so getVAppDirectory must end with a path separator.
                String path = getVAppDirectory() + UUID.randomUUID().toString() + ".jpg";
                ImageUtils.save(fullScreenBitmap, path, Bitmap.CompressFormat.JPEG);
                invokeCallback(callback, new ImageResponse(path));
            }
        } catch (Exception e) {
            invokeCallback(callback, new BaseVappResponse(-1, e.getMessage()));
        }
    }

    @ReactMethod
    public void screenShotV2(final String data, final Callback callback) {
        // Same parsing, capture, clipping and saving as screenShot, with the same error handling.
        ScreenShotRequest request = DataUtils.JsonStr2Obj(data, ScreenShotRequest.class);
        if (request == null) return;
        try {
            FrameLayout frameLayout = getCurrentActivity().findViewById(android.R.id.content);
            if (frameLayout != null && frameLayout.getChildCount() > 0) {
                ReactRootView rootView = (ReactRootView) frameLayout.getChildAt(0);
                Bitmap fullScreenBitmap = ConvertUtils.view2Bitmap(rootView);
                fullScreenBitmap = ImageUtils.clip(fullScreenBitmap, request.x, request.y, request.width, request.height, true);
                String path = getVAppDirectory() + UUID.randomUUID().toString() + ".jpg";
                ImageUtils.save(fullScreenBitmap, path, Bitmap.CompressFormat.JPEG);
                invokeCallback(callback, new ImageResponse(path));
            }
        } catch (Exception e) {
            invokeCallback(callback, new BaseVappResponse(-1, e.getMessage()));
        }
    }
}
