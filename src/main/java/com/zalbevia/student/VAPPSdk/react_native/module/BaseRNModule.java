/*
 * Shared base for the app's React Native modules. It replies to a bridge callback with a single
 * JSON string, posts named events through EventManager wrapped in an RNEvent, runs work on the
 * main looper, and builds the vapp cache path.
 */
package com.zalbevia.student.VAPPSdk.react_native.module;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.zalbevia.student.VAPPSdk.vo.response.BaseVappResponse;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.utils.DataUtils;

import javax.annotation.Nonnull;

public abstract class BaseRNModule extends ReactContextBaseJavaModule{

    public BaseRNModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * 发送事件到RN
     */
    protected void sendEvent(String eventName, BaseVappResponse event){
        // The event name and payload travel together as one RNEvent posted to EventManager.
        EventConsts.RNEvent rnEvent = new EventConsts.RNEvent(eventName,event);
        EventManager.GetInstance().post(rnEvent);
    }

    /**
     * 通过callback方式回调RN
     */
    protected void invokeCallback(Callback callback,BaseVappResponse data){
        // DataUtils serializes the response object, so JS receives a single JSON string argument.
        callback.invoke(DataUtils.Obj2JsonStr(data));
    }


    /**
     * 主线程执行
     */
    protected void runOnUIThread(Runnable runnable){
        // Creates a new Handler bound to the main looper on each call.
        new Handler(Looper.getMainLooper()).post(runnable);

    }


    //获取vapp本地存储路径
    protected String getVAppDirectory() {
        return GlobalSettingManager.GetCachePath() + "vapp/";
    }
}
