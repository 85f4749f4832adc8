/*
 * Exposes two things to React Native, both through EventHomeShowManager with the application
 * context: the list of event ids hidden from the home page, and a switch that shows or hides one
 * event.
 */
package com.zalbevia.student.VAPPSdk.react_native.module;

import com.blankj.utilcode.util.Utils;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.zalbevia.student.VAPPSdk.vo.request.EventShowRequest;
import com.zalbevia.student.VAPPSdk.vo.response.BaseVappResponse;
import com.zalbevia.student.VAPPSdk.vo.response.EventBlackListResponse;
import com.zalbevia.student.manager.EventHomeShowManager;
import com.zalbevia.student.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 *  业务模块接口
 */

public class BusinessModule extends BaseRNModule {

    public BusinessModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * 获取教材活动黑名单
     */
    @ReactMethod
    public void getEventBlackList(String requestJsonStr,final Callback callback){
        // A null list from the manager is replaced with an empty one, so the response is never
        // built with a null list.
        List<Long> eventIds  = EventHomeShowManager.getInstance().getHomePageHiddenEventList(Utils.getApp());
        if (eventIds == null){
            eventIds = new ArrayList<>();
        }
        EventBlackListResponse response = new EventBlackListResponse(eventIds);
        invokeCallback(callback,response);
    }

    /**
     * 活动设置显示
     */
    @ReactMethod
    public void setEventShow(String requestJsonStr,final Callback callback){
        // isShow set to true shows the event on the home page and false hides it. Either way the
        // reply is an empty success response.
        EventShowRequest request = DataUtils.JsonStr2Obj(requestJsonStr,EventShowRequest.class);
        if(request.isShow){
            //显示
            EventHomeShowManager.getInstance().setEventHomePageShow(Utils.getApp(),request.eventId);
        }else{
            //隐藏
            EventHomeShowManager.getInstance().setEventHomePageHidden(Utils.getApp(),request.eventId);
        }
        invokeCallback(callback, new BaseVappResponse());
    }


    @Override
    public String getName() {
        // The module name JS uses to reach these methods.
        return "ttlx_global_business";
    }

}
