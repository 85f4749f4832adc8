/*
 * Bridges scanner features to React Native under the JS name ttlx_global_scanner. The constructor
 * subscribes the module to the app's EventManager bus and to React host lifecycle events, and
 * onHostDestroy removes the bus subscription. Between those two points, bus events are relayed to
 * JavaScript on the main thread. Recognition calls are answered with a fixed unsupported-type
 * error instead of doing any recognition.
 */
package com.zalbevia.teacher.VAPPSdk.react_native.module;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.zalbevia.student.utils.ToastUtils;
import com.zalbevia.teacher.VAPPSdk.vo.BaseVAPPEvent;
import com.zalbevia.teacher.VAPPSdk.vo.request.ArRecogRequest;
import com.zalbevia.teacher.VAPPSdk.vo.response.BaseVappResponse;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.utils.DataUtils;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScannerModule extends BaseRNModule implements LifecycleEventListener {
    public ScannerModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addLifecycleEventListener(this);
        EventManager.GetInstance().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BaseVAPPEvent event) {
        // The cast assumes each BaseVAPPEvent posted here carries a BaseVappResponse payload, and
        // the event's type string becomes the JS event name.
        sendEvent(event.eventType, (BaseVappResponse) event.data);
    }

    @ReactMethod
    public void recog(String pageInfo, Callback callback) {
        ArRecogRequest request = DataUtils.JsonStr2Obj(pageInfo, ArRecogRequest.class);
        // Any request that parses, whatever its fields, gets code -1 plus a short toast with the
        // same message.
        if (request != null) {
            //不支持识别题
            invokeCallback(callback, new BaseVappResponse(-1, "不支持的题型：识别题"));
            ToastUtils.showShort("不支持的题型：识别题");
        }
    }

    @ReactMethod
    public void recogV2(String pageInfo, Callback callback) {
        recog(pageInfo, callback);
    }

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {
        EventManager.GetInstance().unregister(this);
    }

    @Nonnull
    @Override
    public String getName() {
        return "ttlx_global_scanner";
    }
}
