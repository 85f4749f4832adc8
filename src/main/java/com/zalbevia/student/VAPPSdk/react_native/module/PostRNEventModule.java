/*
 * Forwards app events to React Native. It subscribes to the app event bus and re-emits each
 * RNEvent to JS under the event's own name, with the event's response serialized as JSON in a
 * "data" field. The subscription starts at construction and ends when the host is destroyed.
 */
package com.zalbevia.student.VAPPSdk.react_native.module;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.utils.DataUtils;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用于将APP事件传递到JS侧
 */
public class PostRNEventModule extends BaseRNModule implements LifecycleEventListener {
    public PostRNEventModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addLifecycleEventListener(this);
        // Registration is posted to the UI thread instead of being done inline in the constructor.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                EventManager.GetInstance().register(PostRNEventModule.this);
            }
        });
    }

    /**
     * Events are delivered on the main thread, and the name set by whoever posts the RNEvent
     * becomes the JS event name unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventConsts.RNEvent event){
        WritableMap map = Arguments.createMap();
        // JS listeners get the payload as one JSON string under "data" and must parse it
        // themselves, rather than reading nested map fields.
        map.putString("data", DataUtils.Obj2JsonStr(event.response));
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(event.eventName, map);
    }

    @Override
    public String getName() {
        return "TTLXNativeEvent";
    }


    @Override
    public void onHostResume() {
        Log.e("####################", "student onHostResume");
    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {
        Log.e("####################", "student onHostDestory");
        // After unregistering, no further RNEvents reach JS through this instance.
        EventManager.GetInstance().unregister(this);
    }


}
