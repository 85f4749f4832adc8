/*
 * Base class for the React Native modules here, with shared helpers. Replies go to a JS callback
 * as JSON strings, events are posted to the app's EventManager as RNEvent objects, work can be run
 * on the main thread, and the cache directory for VApp files is found here. Subclasses such as
 * AudioModule send all their replies and events through these helpers.
 */
package com.zalbevia.teacher.VAPPSdk.react_native.module;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.zalbevia.teacher.VAPPSdk.vo.response.BaseVappResponse;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.student.utils.DataUtils;

import javax.annotation.Nonnull;

/**
 * @description RN module基类
 */

public abstract class BaseRNModule extends ReactContextBaseJavaModule {

    public BaseRNModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Rn发送事件
     */
    protected void sendEvent(String eventName, BaseVappResponse resp) {
        EventManager.GetInstance().post(new EventConsts.RNEvent(eventName, resp));
    }

    /**
     * 调用Rn传过来的callback
     */
    protected void invokeCallback(Callback callback, BaseVappResponse resp) {
        // The response is serialized to a JSON string before the call. callback must not be null.
        callback.invoke(DataUtils.Obj2JsonStrWithoutReference(resp));
    }

    /**
     * UI线程上规划任务
     */
    protected void runOnUIThread(Runnable runnable) {
        // Posts to the main looper, so the runnable runs later even when this is called on the
        // main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(runnable);
    }

    protected String getVappDir() {
        return GlobalSettingManager.GetCachePath() + "vapp/";
    }
}
