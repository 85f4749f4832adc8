/*
 * Turns each JPush callback's extras JSON into a BasePushResponse and replaces its alert with the
 * visible message text. Custom messages and arrived notifications both store the result through
 * PushManager and then post a NewPushEvent on the EventManager instance. An opened notification
 * instead goes to PushManager.handlePushClick, without being stored or posted. If parsing throws,
 * the stack trace is printed and the response stays null, and that null is still passed on.
 */
package com.zalbevia.student.receiver;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.PushManager;
import com.zalbevia.student.receiver.vo.BasePushResponse;
import com.zalbevia.student.utils.DataUtils;

public class JPushReceiver extends JPushMessageReceiver {

    private static final String TAG = "JPushReceiver";

    @Override
    public void onMessage(Context context, CustomMessage customMessage){
        Log.e(TAG, "[onMessage] "+customMessage);
        processCustomMessage(context,customMessage);
    }

    /**
     * Parses the custom message's extra JSON; on success the message body overwrites any alert
     * value that JSON carried.
     */
    private void processCustomMessage(Context context, CustomMessage customMessage){
        String alert = customMessage.message;
        String pushinfo = customMessage.extra;
        BasePushResponse pushResponse = null;
        try {
            pushResponse = DataUtils.JsonStr2Obj(pushinfo,BasePushResponse.class);
            if(pushResponse!=null){
                pushResponse.alert = customMessage.message;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Runs even when parsing failed, so null is handed over then. Storing before posting means
        // a listener that reads the stored response on this event gets this push, not the previous
        // one.
        PushManager.setLastPushResponse(context,pushResponse);

        EventManager.GetInstance().post(new EventConsts.NewPushEvent());
    }


    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        // The library's default handling runs before the app's own parsing.
        super.onNotifyMessageArrived(context, message);

        Log.e(TAG, "onNotifyMessageArrived: "+message);

        String pushinfo = message.notificationExtras;
        BasePushResponse pushResponse = null;
        try {
            pushResponse = DataUtils.JsonStr2Obj(pushinfo,BasePushResponse.class);
            if(pushResponse!=null){
                // The notification's visible content wins over any alert value inside the extras
                // JSON.
                pushResponse.alert = message.notificationContent;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        PushManager.setLastPushResponse(context,pushResponse);
        EventManager.GetInstance().post(new EventConsts.NewPushEvent());
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage){
        Log.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
        String pushinfo = notificationMessage.notificationExtras;
        BasePushResponse pushResponse = null;
        try {
            pushResponse = DataUtils.JsonStr2Obj(pushinfo,BasePushResponse.class);
            if(pushResponse!=null){
                pushResponse.alert = notificationMessage.notificationContent;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Nothing is stored or posted on this path, and a null response reaches handlePushClick
        // when the extras could not be parsed.
        PushManager.handlePushClick(context,pushResponse);
    }


}
