/*
 * Keeps one shared MQTT client, a subclass of XIotClient, that is built from a HashParam config
 * and rebuilt when the configured device name changes. createInstance must run before getInstance
 * returns anything but null, and destory disconnects the client and clears the shared reference.
 * Most methods forward unchanged to the parent. Only a few add logic: disconnect() logs and
 * swallows errors, publishNewDevice checks locally whether the device is already known, and
 * diagnostic asks the cloud to authenticate the device before starting a network diagnosis.
 */
package com.iflytek.xiot.client;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.xiot.client.core.XIotTopicCallback;
import com.iflytek.xiot.client.param.HashParam;
import com.iflytek.xiot.client.util.StringUtil;
import com.iflytek.xiot.client.util.Utility;
import com.iflytek.xiot.client.util.XiotLog;
import com.iflytek.xiot.thirdparty.CloudRequestHelper;
import com.iflytek.xiot.thirdparty.OutputListener;
import com.iflytek.xiot.thirdparty.XIotClient;

import org.eclipse.paho.client.mqttv3.IMqttConnectionListener;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONException;

public class XIotMqttClient extends XIotClient {
    final static String TAG2 = XIotMqttClient.class.getSimpleName();
    /**
     * Shared client. It is null until createInstance succeeds and becomes null again after
     * destory.
     */
    private static XIotMqttClient instance =null;
    /**
     * Device name the current instance was built with; createInstance compares against it to
     * decide whether to rebuild. It starts empty, and destory does not reset it.
     */
    private static String deviceName = "";

    /**
     * Private, so instances come only from createInstance. An MqttException from the parent
     * constructor is turned there into XIotException with BAD_CLIENT_ID.
     */
    private XIotMqttClient(Context paramContext,HashParam config) throws MqttException {
        super(paramContext,config);
    }

    /**
     * The first call needs a non-null config. A later call with a non-empty, different device name
     * disconnects the old instance and replaces it. An empty or unchanged name returns the existing
     * instance.
     */
    public static XIotMqttClient createInstance(Context paramContext,HashParam config) throws XIotException {
        if(instance == null) {
            if(config==null)
                throw new XIotException("params should not be null");
            try {
                instance = new XIotMqttClient(paramContext,config);
                // A config without a device name stores an empty string. For example, a first call
                // with no name stores "", and a later call with "lamp1" then differs and triggers
                // a rebuild.
                deviceName = (String) config.getString(XIotMqttConstants.DEVICE_NAME,"");
            } catch (MqttException e) {
                throw new XIotException(XIotDeviceErrorCode.BAD_CLIENT_ID,"bad client id");
            }
        } else {
            String deviceName_new = (String) config.getString(XIotMqttConstants.DEVICE_NAME,"");
            // A rebuild needs a non-empty name that differs from the stored one. With "lamp1"
            // stored, "lamp2" rebuilds, while "" or "lamp1" returns the old instance and ignores
            // the rest of the new config.
            if (!StringUtil.isEmpty(deviceName_new) && !deviceName.equals(deviceName_new)) {
                XiotLog.d(TAG2, "deviceName is not equal to formal one, recreate");
                try {
                    // The old client is disconnected before it is replaced. Any error is only
                    // logged, so the rebuild still goes ahead.
                    instance.disconnect();
                } catch (Exception e) {
                    XiotLog.e(TAG2, "disconnct", e);
                }
                try {
                    instance = new XIotMqttClient(paramContext, config);
                    // The name is recorded only after the constructor succeeds, so a failed
                    // construction leaves the stored name unchanged.
                    deviceName = (String) config.getString(XIotMqttConstants.DEVICE_NAME,"");
                } catch (MqttException e) {
                    throw new XIotException(XIotDeviceErrorCode.BAD_CLIENT_ID, "bad client id");
                }
            }
        }

        return instance;
    }

    /**
     * Never creates a client; it returns null before createInstance or after destory.
     */
    public static XIotMqttClient getInstance() {
        if(instance != null)
            return instance;
        return null;
    }

    /**
     * Disconnects, then drops the shared reference so that the next createInstance builds a fresh
     * client with the config it is given.
     */
    public void destory() {
        XiotLog.d(TAG2, "destory");
        try {
            disconnect();
        } catch (Exception e) {
            XiotLog.e(TAG2, "disconnct", e);
        }
        synchronized (this) {
            instance = null;
        }
    }

    /**
     * Goes to the static XiotLog switch rather than to the parent client.
     */
    public void setDebugOn(boolean whether) {
        XiotLog.setDebugLogging(whether);
    }

    /**
     * Forwards unchanged to the parent, as do the other overrides below unless a comment says
     * otherwise.
     */
    @Override
    public String publishProperty(XIotMessage messag,HashParam paramsInput) throws XIotException, JSONException {
        return super.publishProperty(messag, paramsInput);
    }

    @Override
    public void publishProReqReply(XIotMessage messag,HashParam paramsInput) throws XIotException {
        super.publishProReqReply(messag, paramsInput);
    }

    @Override
    public void publishProSetReply(XIotMessage messag) throws XIotException {
        super.publishProSetReply(messag);
    }

    @Override
    public String publishEvent(XIotMessage messag, HashParam paramsInput, String identifier) throws XIotException, JSONException {
        return super.publishEvent(messag, paramsInput,identifier);
    }

    @Override
    public void publishServiceReply(XIotMessage messag, HashParam paramsInput, String identifier) throws XIotException {
        super.publishServiceReply(messag, paramsInput,identifier);
    }
    /**
     * The deviceName parameter hides the static field and names the device to register, not this
     * client's own. Utility.readDeviceClient is checked first. Only when it returns false is a
     * HashParam holding both values published through the parent. When it returns true, the
     * callback gets code 1002 and nothing is published. Any exception from the check or the
     * publish is caught and passed to the callback's onSuccess with code 1003, so no Exception
     * leaves this method. With a null callback, both outcomes are dropped.
     */
    public void publishNewDevice(String productKey, String deviceName, RequestCommandCallBack requestCommandCallBack) throws XIotException {
        boolean flag;
        try {
            flag = Utility.readDeviceClient(productKey, deviceName);
            if (!flag) {
                HashParam param = new HashParam();
                param.putParam("productKey",productKey);
                param.putParam("deviceName",deviceName);
                super.publishNewDevice(param,requestCommandCallBack);
            } else if (requestCommandCallBack != null) {
                requestCommandCallBack.onSuccess("设备已存在",1002);
            }
        } catch (Exception e) {
            if (requestCommandCallBack != null) {
                requestCommandCallBack.onSuccess("设备检测唯一性异常",1003);
            }
        }

    }

    @Override
    public void publishCommands(HashParam param,String productKey, String deviceName,String command,boolean can,RequestCommandCallBack callBack) throws XIotException, JSONException {
        super.publishCommands(param,productKey, deviceName, command, can,callBack);
    }

    @Override
    public void setNumOfClientThreads(int numThreads) {
        super.setNumOfClientThreads(numThreads);
    }

    @Override
    public void connect(long timeout,IMqttConnectionListener listener) throws XIotException, XIotTimeoutException {
        super.connect(timeout,listener);
    }

    @Override
    public void connect(long timeout,boolean needCheckInet,IMqttConnectionListener listener) throws XIotException, XIotTimeoutException {
        super.connect(timeout,needCheckInet,listener);
    }

    @Override
    public void connect(IMqttConnectionListener listener) throws XIotException {
        super.connect(listener);
    }

    /**
     * Unlike disconnect(), this timed overload lets XIotException and XIotTimeoutException reach
     * the caller, as the connect overloads also do.
     */
    @Override
    public void disconnect(long timeout) throws XIotException, XIotTimeoutException {
        super.disconnect(timeout);
    }

    /**
     * Catches any exception from the parent and only logs it. Callers such as destory and
     * createInstance therefore never see a failed disconnect.
     */
    @Override
    public void disconnect() {
        try {
            super.disconnect();
        }catch (Exception e){
            XiotLog.e(TAG2, "disconnect", e);
        }
    }

    @Override
    public void disconnect(long timeout, boolean isForceNotToStop) throws XIotException, XIotTimeoutException {
        super.disconnect(timeout, isForceNotToStop);
    }

    @Override
    public void resetKeepAliveInterval(int seconds,XIotMqttCheckPingListener checkPingListener) throws XIotException {
        super.resetKeepAliveInterval(seconds, checkPingListener);
    }

    @Override
    public void setKeepAliveInterval(int seconds) {
        super.setKeepAliveInterval(seconds);
    }

    @Override
    public int getKeepAliveInterval() {
        return super.getKeepAliveInterval();
    }

    @Override
    public void setMaxOfflineQueueSize(int maxQueueSize) {
        super.setMaxOfflineQueueSize(maxQueueSize);
    }

    @Override
    public int getMaxOfflineQueueSize()
    {
        return super.getMaxOfflineQueueSize();
    }

    @Override
    public void registerMsgListener(XIotTopicCallback callback){
        super.registerMsgListener(callback);
    }

    @Override
    public void startNetDiagnose(String host, int port, OutputListener tracerOutputListener, PingListener pingListener){
        super.startNetDiagnose(host,port,tracerOutputListener,pingListener);
    }

    /**
     * Sends the inherited pdKey and dName as JSON, with the inherited apiKey and apiSecret,
     * through CloudRequestHelper. startNetDiagnose is reached only from the response callback,
     * never directly from this method.
     */
    public void diagnostic(final String host, final int port, final OutputListener tracerOutputListener, final PingListener pingListener){
        HashParam param = new HashParam();
        param.putParam("productKey",pdKey);
        param.putParam("deviceName",dName);
        // Only start the diagnosis once the device has been authenticated by the cloud
        CloudRequestHelper.getInstance().sendMessage("https://linkapi.iot.example", "/api/v1/devices", apiKey, apiSecret, param.toJson(), new RequestCommandCallBack() {
            @Override
            public void onSuccess(String responseInfo, int action) {
                JSONObject jsonObject = JSONObject.parseObject(responseInfo);
                // fastjson's getIntValue yields 0 when "code" is absent, so a response without
                // that key counts as authenticated and starts the diagnosis.
                int resCode = jsonObject.getIntValue("code");
                if(resCode == 0) {
                    startNetDiagnose(host, port, tracerOutputListener, pingListener);
                } else {
                    // A non-zero code and a request error end in the same errorOut exception. If
                    // pingListener is null, the failure is dropped without any report.
                    if (pingListener != null) {
                        pingListener.errorOut(new Exception("设备鉴权异常"));
                    }
                }
            }

            @Override
            public void onError(String error, int httpCode) {
                // The error text and HTTP code are not passed on; the listener only learns that
                // authentication failed.
                if (pingListener != null) {
                    pingListener.errorOut(new Exception("设备鉴权异常"));
                }
            }
        });
    }

    @Override
    public String getCurlInfo(String url){
        return super.getCurlInfo(url);
    }

    @Override
    public void registerNetDisgnoseListener(OutputListener listener){
        super.registerNetDisgnoseListener(listener);
    }

    @Override
    public void setConnectionTimeout(int seconds)
    {
       super.setConnectionTimeout(seconds);
    }

    @Override
    public int getConnectionTimeout()
    {
        return super.getConnectionTimeout();
    }

    @Override
    public void setBaseRetryDelay(int baseRetryDelay) {
        super.setBaseRetryDelay(baseRetryDelay);
    }

    @Override
    public int getBaseRetryDelay() {
        return super.getBaseRetryDelay();
    }

    @Override
    public void setMaxConnectionRetries(int numRetries) {
        super.setMaxConnectionRetries(numRetries);
    }

    @Override
    public int getMaxConnectionRetries() {
        return super.getMaxConnectionRetries();
    }

    @Override
    public void setServerAckTimeout(int seconds) {
        super.setServerAckTimeout(seconds);
    }

    @Override
    public void setMaxRetryDelay(int maxRetryDelay) {
        super.setMaxRetryDelay(maxRetryDelay);
    }

    @Override
    public int getMaxRetryDelay() {
        return super.getMaxRetryDelay();
    }

    @Override
    public void enableAutoSpike(boolean flag) {
        super.enableAutoSpike(flag);
    }

    @Override
    public XIotConnectionStatus getConnectionStatus() {
        return super.getConnectionStatus();
    }

    @Override
    public void initRemoteConfig(int cycleEverydays) throws JSONException, XIotException {
        super.initRemoteConfig(cycleEverydays);
    }

    @Override
    public int setRemoteConfigVer(String verDefault){
        return super.setRemoteConfigVer(verDefault);
    }

    @Override
    public int getRemoteConfigVer(){
        return super.getRemoteConfigVer();
    }

    public void setOTAInitOnStart(boolean autoUpdate, boolean cleanNetBreakInfo) {
        super.setOTAInitOnStart(autoUpdate, cleanNetBreakInfo);
    }

    @Override
    public void initOTA(String firmwareVer, boolean notifyCloud) throws JSONException, XIotException {
        super.initOTA(firmwareVer, notifyCloud);
    }

    @Override
    public void publishFirmwareReply(XIotMessage messag, int status, String firmwareVer, String version) {
        super.publishFirmwareReply(messag, status, firmwareVer, version);
    }

    @Override
    public void publishRemoteConfigReply(XIotMessage message, HashParam paramsInput, int status, String version) {
        super.publishRemoteConfigReply(message, paramsInput, status, version);
    }

    @Override
    public void setClientHeaderId(String clientId){
         super.setClientHeaderId(clientId);
    }

    @Override
    public void firmWareToDownload(String version){
        super.firmWareToDownload(version);
    }

    @Override
    public void setFirmwareVer(String firmwareVer) {
        super.setFirmwareVer(firmwareVer);
    }

    @Override
    public String getFirmwareVer() {
        return super.getFirmwareVer();
    }

    @Override
    public void setFirmwarePath(String firmwarePath) {
        super.setFirmwarePath(firmwarePath);
    }

    @Override
    public String getFirmwarePath() {
        return super.getFirmwarePath();
    }

    @Override
    public String getPassWord() {
        return super.getPassWord();
    }

    @Override
    public void setPassWord(String passWord) {
        super.setPassWord(passWord);
    }

    @Override
    public void updateCredentials(String apiKey, String apiSecret, String deviceSecret) {
        super.updateCredentials(apiKey, apiSecret, deviceSecret);
    }

    @Override
    public void setClientId(String clientId) {
        super.setClientId(clientId);
    }
}
