/*
 * Forwards app events to JavaScript. It subscribes to the app's EventManager and re-emits each
 * teacher or student RNEvent through React Native's device event emitter under the event's own
 * name. The response is serialized to JSON in a "data" field. The subscription lasts from
 * construction until the host is destroyed.
 */
package com.zalbevia.teacher.VAPPSdk.react_native.module;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.utils.DataUtils;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PostRNEventModule extends BaseRNModule implements LifecycleEventListener {
    public PostRNEventModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addLifecycleEventListener(this);

        // Registration with EventManager is posted to the UI thread instead of running on the
        // constructor's thread.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                EventManager.GetInstance().register(PostRNEventModule.this);
            }
        });
    }

    /**
     * Both handlers run on the main thread; JS receives a map such as {data: "{...}"} and must
     * parse the string itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventConsts.RNEvent event) {
        WritableMap eventDataMap = Arguments.createMap();
        String data = DataUtils.Obj2JsonStr(event.response);
        eventDataMap.putString("data", data);
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(event.eventName, eventDataMap);
    }

    /**
     * Same forwarding for the student package's RNEvent type, so one JS listener per event name
     * covers both sources.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStudentEvent(com.zalbevia.student.consts.EventConsts.RNEvent event) {
        WritableMap eventDataMap = Arguments.createMap();
        String data = DataUtils.Obj2JsonStr(event.response);
        eventDataMap.putString("data", data);
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(event.eventName, eventDataMap);
    }

    @Override
    public void onHostResume() {
        Log.e("####################", "teacher onHostResume");
    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {
        Log.e("####################", "teacher onHostDestory");

        // Unregistering here stops events from being delivered once the host is gone.
        EventManager.GetInstance().unregister(this);
    }

    @Nonnull
    @Override
    public String getName() {
        return "TTLXNativeEvent";
    }
}
