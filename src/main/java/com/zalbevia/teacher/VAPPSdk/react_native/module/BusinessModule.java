/*
 * A React Native module named "ttlx_global_business" whose two methods ignore their input and
 * always reply with error code -1 and the method-error string.
 */
package com.zalbevia.teacher.VAPPSdk.react_native.module;

import com.blankj.utilcode.util.Utils;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.zalbevia.student.R;
import com.zalbevia.teacher.VAPPSdk.vo.response.BaseVappResponse;

import javax.annotation.Nonnull;

/**
 * @description 业务模块
 */

public class BusinessModule extends BaseRNModule {

    public BusinessModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void getEventBlackList(String inputData, final Callback promise) {
        invokeCallback(promise, new BaseVappResponse(-1, Utils.getApp().getString(R.string.te_error_method)));
    }

    @ReactMethod
    public void setEventShow(String inputData, final Callback promise) {
        invokeCallback(promise, new BaseVappResponse(-1,Utils.getApp().getString(R.string.te_error_method)));
    }

    @Override
    public String getName() {
        return "ttlx_global_business";
    }


}
