/*
 * Schedules a one-shot heartbeat alarm that starts XIoTService, and runs two background jobs:
 * pushing commands to a cloud endpoint, and collecting a network diagnosis that is then published
 * over MQTT. The alarm and the diagnosis both read intervalSeconds and timeoutSeconds, which stay
 * zero until setHeartbeatParams is called. The alarm's PendingIntent is built on first use and
 * reused for both cancelling and setting.
 */
package com.iflytek.xiot.thirdparty;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.iflytek.xiot.client.RequestCommandCallBack;
import com.iflytek.xiot.client.XIotMessage;
import com.iflytek.xiot.client.XIotMqttClient;
import com.iflytek.xiot.client.service.XIoTService;
import com.iflytek.xiot.client.util.XiotLog;

import java.util.Calendar;

import org.json.JSONObject;

public class HeartbeatScheduler {
    Context context;
    int intervalSeconds;
    /**
     * Null until getAlarmIntent first builds it; cancel and set then share this one instance.
     */
    private PendingIntent alarmIntent;
    int timeoutSeconds;

    /**
     * Runs one command push off the caller's thread; any exception goes to the callback with code
     * -1 instead of propagating.
     */
    class CommandPushTask extends Thread {
        Context context;
        RequestCommandCallBack callback;
        String deviceId;
        String accessToken;
        JSONObject params;

        public CommandPushTask(Context context, String deviceId, String accessToken, RequestCommandCallBack callback, JSONObject requestParams) {
            this.context = context;
            this.callback = callback;
            this.params = requestParams;
            this.deviceId = deviceId;
            this.accessToken = accessToken;
        }

        @Override
        public void run() {
            try {
                CloudRequestHelper.getInstance().sendMessage("https://linkapi.example", "/api/v1/commands/push/commands", deviceId, accessToken, this.params, this.callback);
            } catch (Exception exception) {
                exception.printStackTrace();
                // The callback must be non-null here, or this line throws inside the catch.
                this.callback.onError(exception.getMessage(), -1);
            }
        }
    }

    class NetDiagnoseTask extends Thread {
        String diagnoseTarget;

        public NetDiagnoseTask(String diagnoseTarget) {
            this.diagnoseTarget = diagnoseTarget;
        }

        @Override
        public void run() {
            try {
                // Reads the enclosing scheduler's timeout and interval when the thread runs, not
                // when the task is created.
                com.alibaba.fastjson.JSONObject diagnoseResult = CloudRequestHelper.collectDiagnosis(context, "http://linkapi.example", 0, 0, timeoutSeconds, intervalSeconds, this.diagnoseTarget, null, null);
                XIotMqttClient.getInstance().publishNetDisgnoseReply(new XIotMessage(), diagnoseResult);
            } catch (Exception exception) {
                XiotLog.e("XIotCore", exception.getMessage());
            }
        }
    }

    public HeartbeatScheduler(Context context) {
        this.context = context;
    }

    private void cancelAlarm() {
        XiotLog.d("XIotCore", "cancelAlarm");
        ((AlarmManager) this.context.getSystemService("alarm")).cancel(getAlarmIntent());
    }

    private void initAlarmSender(int intervalTimer, int heartbeatTimeout) {
        // With no context, nothing is built and alarmIntent stays null, so getAlarmIntent returns
        // null.
        if (this.context == null) {
            XiotLog.w("XIotCore", "context is null,initAlarmSender falied");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("com.iflytek.xiot.ALARM_ALERT", "dias");
        intent.setClass(this.context, XIoTService.class);
        this.alarmIntent = PendingIntent.getService(this.context, 0, intent, 268435456);
    }

    private PendingIntent getAlarmIntent() {
        if (this.alarmIntent == null) {
            initAlarmSender(this.timeoutSeconds, this.intervalSeconds);
        }
        return this.alarmIntent;
    }

    public void setHeartbeatAlarm() {
        // Clears any earlier alarm set with the same PendingIntent before scheduling the next one.
        cancelAlarm();
        Calendar c = Calendar.getInstance();
        int millis = c.get(14);
        // With intervalSeconds 30 and a current field value of 250, the field becomes 30250, and
        // the lenient Calendar carries the excess into higher fields.
        c.set(14, (this.intervalSeconds * 1000) + millis);
        long triggerAtTime = c.getTimeInMillis();
        ((AlarmManager) this.context.getSystemService("alarm")).setExactAndAllowWhileIdle(0, triggerAtTime, getAlarmIntent());
        XiotLog.d("XIotCore", "sss setHeartbeatAlarm | next alarm time = " + DateUtils.formatElapsedTime(triggerAtTime));
    }

    /**
     * Argument order is timeout, then interval.
     */
    public void setHeartbeatParams(int timeout, int interval) {
        this.timeoutSeconds = timeout;
        this.intervalSeconds = interval;
    }

    public void pushCommands(Context context, String deviceId, String accessToken, RequestCommandCallBack xiotRequestCallBack, JSONObject requestParams) {
        // The task is itself a Thread, passed here as a Runnable, so its run executes on the new
        // thread.
        new Thread(new CommandPushTask(context, deviceId, accessToken, xiotRequestCallBack, requestParams)).start();
    }

    public void diagnoseNetwork(String diagnoseTarget) {
        // Each call starts its own thread.
        new NetDiagnoseTask(diagnoseTarget).start();
    }
}
