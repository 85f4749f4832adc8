/*
 * Device-side client for an IoT platform reached over MQTT, with HTTP side channels for endpoint
 * lookup, downloads, diagnosis and commands. The constructor derives the client id, user name and
 * HMAC password from a HashParam. connect() blocks on a request while a ConnectTask thread
 * resolves the endpoint and opens an MqttClientImpl, whose callbacks land in onConnectionSuccess,
 * onConnectionClosed or connectionClosedOnError. Inbound messages pass through dispatch() to
 * handleMessage() on the scheduled executor, which exists only from connect() until
 * onConnectionClosed(). Outbound events, properties and replies share one envelope and one
 * formatted topic at QoS 1.
 */
package com.iflytek.xiot.thirdparty;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.xiot.client.PingListener;
import com.iflytek.xiot.client.RequestCommandCallBack;
import com.iflytek.xiot.client.XIotConfig;
import com.iflytek.xiot.client.XIotConnectionStatus;
import com.iflytek.xiot.client.XIotDeviceErrorCode;
import com.iflytek.xiot.client.XIotException;
import com.iflytek.xiot.client.XIotMessage;
import com.iflytek.xiot.client.XIotMqttCheckPingListener;
import com.iflytek.xiot.client.XIotMqttConstants;
import com.iflytek.xiot.client.XIotQos;
import com.iflytek.xiot.client.XIotTimeoutException;
import com.iflytek.xiot.client.XIotTopic;
import com.iflytek.xiot.client.core.XIotTopicCallback;
import com.iflytek.xiot.client.param.HashParam;
import com.iflytek.xiot.client.param.XiotPayload;
import com.iflytek.xiot.client.util.EncryptUtil;
import com.iflytek.xiot.client.util.Settings;
import com.iflytek.xiot.client.util.StringUtil;
import com.iflytek.xiot.client.util.XiotLog;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttConnectionListener;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ConnectionListener so a failed ConnectTask can hand its exception back to
 * connectionClosedOnError on this same object, which decides whether to retry.
 */
public abstract class XIotClient implements ConnectionListener {
    private static final String TAG = "a";
    //  文件下载路径
    protected String firmwarePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xiot/";
    //    url链接
    private String firmWareUrl;

    /**
     * Cached firmware version. getFirmwareVer falls back to the Settings entry with the same key
     * when this is empty, and setFirmwareVer writes both.
     */
    protected String firmwareVer;
    /**
     * Zero or below means not yet loaded: getRemoteConfigVer then reads the stored string, so a
     * value set through setRemoteConfigVer wins over Settings.
     */
    protected int remoteConfigVer = 0;

    /**
     * Follows the same lazy rule as remoteConfigVer. It is loaded by getRemoteSysConfigVer and
     * sent as the system version in initRemoteConfig.
     */
    protected float remoteSysConfigVer = 0.0F;

    /**
     * Timing snapshot. handleMessage fills the start time, connect-success time, keep-alive and
     * receive delay for each service request, and the three reply publishers add replyDelay. Both
     * delays are measured from startConTime, not from message arrival.
     */
    protected NetStats net = new NetStats();    //  网络监控
    /**
     * Core pool size, read only when connect() creates the executor, so a change takes effect only
     * after onConnectionClosed() has dropped the old pool. A negative value makes connect() fail
     * with "invalid arguments".
     */
    protected int numOfClientThreads = 1;

//  超时时间
    protected int connectionTimeout = 30000;

    /**
     * Timeout in milliseconds passed to each resubscription in onConnectionSuccess.
     */
    protected int serverAckTimeout = 3000;

    /**
     * Held in milliseconds. resetKeepAliveInterval publishes and reports it divided by 1000.
     */
    protected int keepAliveInterval = 30000;

    /**
     * Used here only by getReconnectDelay, where it is multiplied into the wait in seconds. A
     * value of 0 or less switches that method to a fixed 1, 3 or 5 second table.
     */
    protected int maxConnectionRetries = 8;

    protected int baseRetryDelay = 1000;

    protected int maxRetryDelay = 128000;

    protected int maxOfflineQueueSize = 64;  //离线队列大小

    /**
     * Maps a topic string to its subscription. dispatch() treats every key as a filter,
     * onConnectionSuccess subscribes every value, and onConnectionClosed empties the map. Entries
     * are added by subscribeDefaultTopic, and by subscribeInternal only after the broker wait
     * returns.
     */
    private final ConcurrentMap<String, XIotTopic> subscriptions = new ConcurrentHashMap<>();

    /**
     * Devices driven by connection state: they are activated on success, deactivated on failure or
     * close, and cleared on close. Entries arrive only through the map returned by getDevices.
     */
    private final ConcurrentMap<String, Device> devices = new ConcurrentHashMap<>();

    /**
     * Handed to each new MqttClientImpl in ConnectTask, so a listener set after an attempt has
     * started applies only to the next attempt.
     */
    private IMqttConnectionListener connectionListener = null;

    /**
     * Notified by runNetDiagnose once a platform-requested diagnosis has been published.
     */
    private OutputListener netDiagnoseListener = null;

    /**
     * Holds a format template until the constructor fills in product key and device name. All
     * publish helpers send to the formatted result.
     */
    private String publishTopic = XIotConfig.MQTT_PUBLISH_TOPIC;

    //重连次数
    private int reconnNum = 0;

    private boolean netChangeToTryConnect = true;

    protected boolean shouldRetry = true;

    //apikey
    protected String apiKey;
    //apiSecret
    protected String apiSecret;

    /**
     * Starts as a fixed host name and is overwritten by parseDnsResponse with the host part of the
     * first resolved address. A failed lookup leaves the previous value in place.
     */
    protected String clientEndpoint;

    protected String headerId;

    /**
     * When set, acquireClientId returns it unchanged instead of deriving an id from the device,
     * and takes no new timestamp.
     */
    protected String clientHeaderId = null;

    protected String userName;

    /**
     * HMAC-SHA256 result from computePassword. It depends on headerId and currentTimeStamp, so it
     * must be recomputed whenever either changes.
     */
    protected String password;

    /**
     * Built from headerId followed by the security mode, the algorithm and the timestamp. The
     * timestamp must match the one signed into password, which is why resetClientIdandPaw rebuilds
     * both together.
     */
    protected String clientId;

    protected String dName;

    protected String pdKey;

    protected String secret;

    /**
     * Fixed to websocket transport in the constructor; no setter changes it.
     */
    protected final TransportType connectionType;
    //  线程池
    private ScheduledExecutorService executionService;

    protected Context context;

    /**
     * Replaced by a new MqttClientImpl on every ConnectTask run. It is null until the first
     * attempt, which getConnectionStatus and disconnect check for.
     */
    private BaseConnection connection;

    protected XIotMessage willMessage;

    protected HashParam hashParam;

    /**
     * Receives routed messages. While it is null, dispatch() logs and drops every matched message.
     */
    protected XIotTopicCallback userCallback;

    /**
     * Seconds since the epoch, taken by acquireClientId when it derives an id. It keeps its
     * previous value, 0 at first, when a header id is supplied, because no id is then derived.
     */
    protected long currentTimeStamp;

    /**
     * Millisecond timestamps. startConTime is set at the start of each ConnectTask run,
     * startHttpdnsTime at the start of the lookup, and heartbeatTime just before connect. The
     * others are written only through setters.
     */
    protected long startConTime, startHttpdnsTime, conSucTime, heartbeatTime, reconnectTime;//  与心跳时间有关的变量

    /**
     * When true, handleOta starts the download itself after notifying the user. initOTA and
     * publishFirmwareReply overwrite this flag.
     */
    private boolean firmWareDownload = true;

    private boolean otaStart = true;

    //固件下载线程
    private Thread downloadOTAThread = null;

    /**
     * Guards the cancel-then-start sequence in downloadInBackground, so two OTA notices cannot
     * start downloads that interleave around one cancel.
     */
    private Object lock = new Object();
//  对象锁

    protected HeartbeatScheduler core;

    /**
     * Heartbeat period and mode, overwritten from the network section of a remote config. Mode 1
     * makes every failed publish call core.diagnoseNetwork; mode 0 pushes both values into core
     * and schedules its heartbeat alarm.
     */
    int period = 20;

    int mode = 1;

    /**
     * The constructor's order matters: context must be set before acquireClientId reads it,
     * headerId before clientId, and dName, pdKey and secret before subscribeDefaultTopic and
     * computePassword use them. It throws MqttException from computePassword when the device name
     * or product key is empty.
     */
    protected XIotClient(Context context, HashParam hashParam) throws MqttException {
        this.hashParam = hashParam;
        String deviceName = hashParam
                .getString(XIotMqttConstants.DEVICE_NAME); //取出deviceName
        String productKey = hashParam
                .getString(XIotMqttConstants.PRODUCT_KEY);
        String secret = hashParam
                .getString(XIotMqttConstants.DEVICE_SECRET);
        XiotLog.d(TAG,"deviceName="+deviceName);
        this.apiKey = hashParam
                .getString(XIotMqttConstants.API_KEY);
        this.apiSecret = hashParam
                .getString(XIotMqttConstants.API_SECRET);
        this.clientEndpoint = "api.iot.example" ;

        String header =hashParam
                .getString(XIotMqttConstants.CLIENT_HEADERID);
        this.context = context;
        // An explicit header from the params wins. Otherwise acquireClientId derives one and
        // records currentTimeStamp as a side effect, which the clientId below picks up.
        this.headerId = StringUtil.isEmpty(header) ? acquireClientId(): header;
        this.clientId = headerId
                + "|securemode=3"
                + ",algorithm=hmac-sha256"
                + ",timeStamp="
                + currentTimeStamp + "|";

        EventReporter.forDevice(context, productKey, deviceName).setClientId(clientId);//  汇报相关的信息

        this.dName = deviceName;
        this.pdKey = productKey;
        this.secret = secret;

        // Only records the default topic in subscriptions; the broker subscription itself happens
        // in onConnectionSuccess.
        subscribeDefaultTopic();
        publishTopic = String.format(publishTopic, productKey, dName);
        // The user name is the device name and product key joined by '&', e.g. dev1&pk1.
        this.userName = deviceName + "&" + productKey;
        // Called last, since the signature covers dName, pdKey, headerId and currentTimeStamp, all
        // of which are set above.
        computePassword();
//        默认采用websocket
        this.connectionType = TransportType.MQTT_OVER_WEBSOCKET;
        this.context=context;
        // core is the object later used for heartbeat settings, network diagnosis and command
        // pushes.
        this.core=new HeartbeatScheduler(context);
        EventReporter.forDevice(context,this.getPdKey(),getdName());//汇报相关信息
    }

    //  根据dns返回的结果替换clientEndPoint
    private int resolveDns(Context context, MqttConnection mqttConnection){    //  sip解析服务

        // Looks up the endpoint over HTTP with the API key and secret, and returns
        // parseDnsResponse's code. It returns -1 when the request itself throws, in which case
        // nothing is reported. ConnectTask ignores the result and connects to whatever
        // clientEndpoint holds afterwards.
        int result = -1;
        try {
            startHttpdnsTime = System.currentTimeMillis();//  开始获取http的dns
            result= parseDnsResponse(CloudRequestHelper.requestSipResolver(context, this.apiKey, this.apiSecret));//  解析dns response
        } catch (Exception e1) {
            XiotLog.e(TAG, "HttpException", e1);
            return result;
        }

        try {
            // The report carries 0 or -1 plus the endpoint now in use. A failure while reporting
            // is only logged and never changes the returned code.
            if(result >= 0) {//  返回DNS解析成功的结果
                EventReporter.getInstance(context).reportDnsResult(ActionType.DNS_RESPONSE, 0,this.clientEndpoint,"http://api.iot.example/api/v1/mt/sip/resolver");
            }else{
                EventReporter.getInstance(context).reportDnsResult(ActionType.DNS_RESPONSE, -1,this.clientEndpoint,"http://api.iot.example/api/v1/mt/sip/resolver");
            }
        } catch (Exception e2) {
            try {
                XiotLog.e(TAG,e2.getStackTrace().toString());
            }catch (Exception e){
                XiotLog.e(TAG, "HttpException", e);
                return -1;
            }
        }
        return  result;
    }

    //  解析dnsresponse
    private int parseDnsResponse(String result){
        if (TextUtils.isEmpty(result)){
            return -1;
        }

        try {
            JSONObject object_a = new JSONObject(result);

            JSONObject object_b =object_a.getJSONObject("data") ;
            if(object_b == null){
                return -2 ;
            }

            JSONArray ips=object_b.getJSONArray("ips") ;
            if(ips == null){
                return -2 ;
            }

            String ip =ips.getString(0) ;

            if(ip == null ){
                return -2 ;
            }

            // Splitting on ':' drops a port suffix. An address with no colon yields one element,
            // the whole string.
            String[] strings = ip.split(":");
            if(strings == null){
                this.clientEndpoint = ip;
            }
            String http= strings[0] ;

            this.clientEndpoint = http;

            return 0 ;
        } catch (Exception e) {
            return -4;
        }

    }

    /**
     * Parses the payload into XiotPayload, reports receipt with status 0, then routes by obj and
     * action. Event and property upload replies go to their callbacks, and service requests split
     * into property get, property set and invoke. Three invoke identifiers are handled here:
     * network diagnosis, OTA notice and remote config. Every other invoke goes to onServiceSet.
     * This runs on the executor via dispatch, so with the default single thread, long steps here
     * delay later messages.
     */
    private void handleMessage(XIotMessage xiotMessage) {
        String payload = xiotMessage.getStringPayload();
        try {
            JSONObject message = new JSONObject(payload);
            XiotPayload m = new XiotPayload();
            m.comparseFormJson(message);
            String obj, action;
            obj = m.getObj();
            action = m.getAction();
            XiotPayload.Data data=m.getData();
            reportMessageStatus(m, 0,"get mqtt message");//汇报信息

            // Any other obj and action pair is only reported, not routed.
            if (obj.equals("thing.event") && action.equals("upload_reply")) {    //  事件上报回复
                userCallback.onEventReply(xiotMessage);
            } else if (obj.equals("thing.property") && action.equals("upload_reply")) {   //  属性上报回复
                userCallback.onPropertyReply(xiotMessage);
            } else if (obj.equals("thing.service")) { //  服务请求
                // These stats are captured before routing, so they reflect the request even if the
                // handler throws.
                net.startTime = String.valueOf(startConTime);
                net.connectSuccessTime = String.valueOf(getCon_suc_time());
                net.keepAlive = String.valueOf(getKeepAliveInterval());
                net.receiveDelay = String.valueOf(System.currentTimeMillis() - startConTime);
                net.action = action;
                if (action.equals("property.get")) {     //  服务属性获取
                    userCallback.onPropertyRequest(xiotMessage);
                } else if (action.equals("property.set")) {  //  服务属性设置
                    userCallback.onPropertySet(xiotMessage);
                } else if (action.equals("invoke")) { //  服务调用
                    if(data.getIdentifer().equals("system.network.diagnose.notice")){
                        XiotLog.e("NETWORK_DIAGNOSE_NOTICE","NETWORK_DIAGNOSE_NOTICE");
                        try {
                            // The reply is published before the diagnosis runs, so the platform
                            // gets its acknowledgement even when the diagnosis takes long or
                            // fails.
                            publishServiceReply(xiotMessage,null,data.getIdentifer());
                            runNetDiagnose(data);
                        } catch (Exception e) {
                            XiotLog.i(TAG, e.getMessage());
                        }
                    }else if(data.getIdentifer().equals("system.ota.firmware.upgrade.notice")){

                        try {
                            // A failed acknowledgement is ignored here, and the OTA handling still
                            // runs.
                            publishServiceReply(xiotMessage,null,data.getIdentifer());
                        } catch (XIotException e){

                        }
                        handleOta(data);
                    }else if (data.getIdentifer().equals("system.remote.config.notice")){

                        try {
                            // The config is applied first and only then acknowledged.
                            // dealWithRemoteConfig reports its own errors through onRemoteConfig.
                            dealWithRemoteConfig(payload);
                            publishServiceReply(xiotMessage,null,data.getIdentifer());
                        }catch (XIotException e){

                        }

                    }else {
                        userCallback.onServiceSet(xiotMessage);
                    }
                }

            }
        } catch (JSONException e) {
            // A JSON failure triggers a second parse only to report a -1 receipt. If that also
            // fails, the original exception's message is logged.
            e.printStackTrace();
            try {
                xiotMessage.getStringPayload();
                JSONObject jsonObject = new JSONObject(payload);
                XiotPayload m = new XiotPayload();
                m.comparseFormJson(jsonObject);
                reportMessageStatus(m, -1,"mqtt-message get wrong");
            }catch (Exception e1){
                XiotLog.e(TAG, e.getMessage());
            }
            XiotLog.e(TAG, "messageSort", e);
        }
    }

    /**
     * Publishes the remote-config status event. Both exception types pass through to the caller
     * unchanged.
     */
    private void publishRemoteConfigStatus(XIotMessage xiotMessage, HashParam hashParam) throws XIotException, JSONException {
        try {
            publishEvent(xiotMessage, hashParam, "system.remote.config.status");
        }catch (XIotException e){
            throw e;
        }catch (JSONException e){
            throw e;
        }
    }

    /**
     * Sends the subscribe, waits for completion, and records the topic only when the wait returns
     * normally, so a failed or timed-out subscription leaves subscriptions unchanged. The async
     * flag goes straight to MqttConnection; the public subscribe overloads decide whether to
     * invert it.
     */
    private void subscribeInternal(XIotTopic topic, long timeout, boolean async) throws XIotException, XIotTimeoutException {
        MqttConnection subs = new MqttConnection(topic, timeout, async);
        connection.subscribe(subs);
        subs.waitForCompletion(this, connection);
        String uniqueName = topic.getTopic();//  获取自己的topic
        subscriptions.put(uniqueName, topic);//  订阅消息队列
    }

    /**
     * Handles an OTA notice: reads version, url and md5 from the params, interrupts a previous
     * download thread, pauses one second, tells the user the firmware is ready, and downloads only
     * when firmWareDownload is true. Every exception, including a malformed params string, is
     * swallowed, so a bad notice produces no callback.
     */
    private void handleOta(XiotPayload.Data data) {
        String payload = data.getParams();
        try {
            JSONObject fw = new JSONObject(payload);
            getFirmwareVer();
            String pushedFwVersion = fw.optString("version");

            XiotLog.e(TAG, "[" + "receive ota msg" + "]" + fw.toString());
            if (pushedFwVersion != null) {
                // Stored on the instance because firmWareToDownload reads the URL from this field,
                // not from a parameter.
                firmWareUrl = fw.optString("url");
                final String md5 = fw.optString("md5");
                if (downloadOTAThread != null) {
                    downloadOTAThread.interrupt();
                    Log.d(TAG, "downloadOTAThread.interrupt");
                }
                // This sleep runs on the executor thread that is handling the message.
                Thread.sleep(1000);

                // The user is notified even when automatic download is off, so the caller can
                // start firmWareToDownload itself.
                userCallback.onFirmWareReadyToDownload(pushedFwVersion, md5, null);
                if (firmWareDownload == true) {
                    firmWareToDownload(md5);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends a receipt report tagged with the message's own product key and device name. A payload
     * without data makes data.getIdentifer throw, and that case is only logged.
     */
    private void reportMessageStatus(XiotPayload m, int status,String info) {

        try{
            String mid= m.getMid();
            String action = m.getAction();
            String obj=m.getObj();
            XiotPayload.Data data =m.getData();
            String identifer=data.getIdentifer();
            String event=data.getEvent();
            String pkey=m.getpKey();
            String devicename=m.getdName();
            EventReporter.forDevice(context,pkey,devicename).reportMessage(ActionType.MESSAGE_RECEIVE,mid,obj,action,identifer,event,status,info);
        }catch (Exception e){
            XiotLog.e(TAG,e.getMessage());
        }
    }

    /**
     * Fire-and-forget publish used for the keep-alive update: the timeout is 0, and a timeout
     * exception becomes the unchecked ClientRuntimeException.
     */
    private void publishInternal(String topic, XIotQos qos, String payload) throws XIotException {   //  发布消息
        try {
            publishAsync(topic, qos, payload, 0);
        } catch (XIotTimeoutException e) {
            throw new ClientRuntimeException(e);
        }
    }

    /**
     * Hands the request to the connection and returns at once. Completion is awaited on a separate
     * PublishTask thread, so errors there are only logged.
     */
    private void publishAsync(String topic, XIotQos qos, String payload, long timeout) throws XIotException, XIotTimeoutException {
        XiotLog.d(TAG,"start publish: topic is "+topic);
        MqttConnection publish = new MqttConnection(topic, qos, payload, timeout);
        connection.publish(publish);
        new PublishTask(publish,this).start();
    }

    /**
     * One thread per publish, used only to absorb waitForCompletion. It reads the outer connection
     * field at run time.
     */
    class PublishTask extends Thread {
        MqttConnection mqttConnection;
        XIotClient xIotClient;
        public PublishTask(MqttConnection publish, XIotClient xIotClient) {
            this.mqttConnection = publish;
            this.xIotClient = xIotClient;
        }

        @Override
        public void run() {
            try {
                mqttConnection.waitForCompletion(xIotClient, connection);
            } catch (Exception e) {
                Log.e(TAG,e.getMessage());
            }
        }
    }

    /**
     * Blocking connect: async false becomes a blocking request inside the three-argument overload.
     */
    public void connect(long timeout, IMqttConnectionListener iMqttConnectionListener) throws XIotException, XIotTimeoutException {
        connect(timeout, false, iMqttConnectionListener);
    }

    /**
     * Requires network availability and creates the executor once. It then starts a thread that
     * starts a ConnectTask, and blocks the caller on the request until it completes or times out.
     * The listener is stored before the task starts because ConnectTask passes it to the new
     * connection.
     */
    public void connect(long timeout, boolean async, IMqttConnectionListener iMqttConnectionListener) throws XIotException, XIotTimeoutException {
//        不存在网络
        if (NetworkStatus.isAvailable(context) == false){
            throw new XIotException(XIotDeviceErrorCode.NET_NOT_AVAILABLE,"network not available");
        }

        this.connectionListener = iMqttConnectionListener;  //  IMqttConnectionListener 接口 连接回调；
        synchronized (this) {  //  同步开始连接
            // Inside synchronized so concurrent connect calls create at most one pool, which
            // persists across reconnects until onConnectionClosed nulls it.
            // Executors.newScheduledThreadPool rejects a negative size with
            // IllegalArgumentException: numOfClientThreads -1 fails, while 0 is accepted.
            if (executionService == null) {
                try {
                    executionService = Executors.newScheduledThreadPool(numOfClientThreads);
                } catch (IllegalArgumentException e) {
                    throw new XIotException("invalid arguments");
                }
            }
        }

        XiotLog.d(TAG, "[connect start]" + " timeout = " + timeout);
        // The second argument is the inverse of async, so connect(timeout, listener) builds a
        // blocking request.
        final MqttConnection connectionRequest = new MqttConnection(timeout, !async);

        Runnable connRunnable = new Runnable() {
            @Override
            public void run() {
                ConnectTask get  =new ConnectTask(context,connectionRequest,XIotClient.this);
                get.start();

            }
        };
        new Thread(connRunnable).start(); //  启动线程进行连接

        long t = System.currentTimeMillis();
        // The caller blocks here while ConnectTask works on another thread. The log line below
        // prints the wait in milliseconds.
        connectionRequest.waitForCompletion(this, connection);
        Log.e("completion get",""+(System.currentTimeMillis()-t));


    }

    /**
     * Convenience connect with connectionTimeout; a timeout is rethrown as a checked
     * XIotException.
     */
    public void connect(IMqttConnectionListener iMqttConnectionListener) throws XIotException {
        try {
            connect(getConnectionTimeout(), false, iMqttConnectionListener);
            this.connectionListener = iMqttConnectionListener;
        } catch (XIotTimeoutException e) {
            throw new XIotException(e);
        }
    }

    /**
     * One connection attempt: endpoint lookup, then a brand-new MqttClientImpl wired to the
     * listener and context, then connect. A lookup failure does not stop the attempt. An
     * XIotException from connect goes to listener.connectionClosedOnError, which may start another
     * ConnectTask with the same request.
     */
    class ConnectTask extends Thread{
        Context context;
        MqttConnection request;
        ConnectionListener listener;

        public ConnectTask(Context context, MqttConnection request, ConnectionListener listener) {
            this.context = context;
            this.request = request;
            this.listener = listener;
        }

        @Override
        public void run() {
            resolveDns(context,request);
            try {
                // Reset on every attempt, so the delays stored in net are measured from the latest
                // attempt.
                startConTime = System.currentTimeMillis();
                connection = new MqttClientImpl(XIotClient.this);
                connection.setConnectionListener(connectionListener);//  设置连接监听回调
                connection.setContext(XIotClient.this.context);

                heartbeatTime = System.currentTimeMillis();
                connection.connect((MqttRequest) request);
            } catch (XIotException e1) {
                listener.connectionClosedOnError(e1,request);
                XiotLog.e(TAG, "HttpDnsGetTask", e1);
            }
            super.run();
        }
    }

    @Override
    public void connectionClosedOnError(Exception e, MqttConnection request) {
        // Only ClientException2 failures are retried; any other error ends here with nothing
        // scheduled. Once reconnNum exceeds 10, no retry is scheduled, so at most 11 retries run
        // until setReconnNum lowers the count.
        if(e instanceof ClientException2){  //如果是client异常重连

            if(reconnNum > 10)
                return;

            try{   //睡眠等待
                // The wait comes from getReconnectDelay and blocks the thread that reported the
                // failure.
                Thread.sleep(getReconnectDelay());
            } catch (Exception e1){
                XiotLog.e(TAG, e1.getMessage());
            }
            // The retry reuses the same request object, the one the original connect caller may
            // still be waiting on.
            Runnable connRunnable = new Runnable() {
                @Override
                public void run() {
                    ConnectTask getRequest = new ConnectTask(context,request,XIotClient.this);
                    getRequest.start();
                }
            };
            reconnNum += 1;
            new Thread(connRunnable).start();
        }
    }

    /**
     * Blocking disconnect with timeout 0; a timeout becomes ClientRuntimeException.
     */
    public void disconnect() throws XIotException {
        try {
            disconnect(0, false);
        } catch (XIotTimeoutException e) {
            throw new ClientRuntimeException(e);
        }
    }

    public void disconnect(long timeout) throws XIotException, XIotTimeoutException {
        disconnect(timeout, false);
    }

    /**
     * Does nothing when no attempt has ever created a connection. Otherwise it waits for the
     * disconnect, blocking unless async is true.
     */
    public void disconnect(long timeout, boolean async) throws XIotException, XIotTimeoutException {
        if (connection != null) {
            MqttConnection disconnect = new MqttConnection(timeout, !async);
            connection.disconnect((MqttRequest) disconnect);
            disconnect.waitForCompletion(this, connection);
        }
    }

    /**
     * Runs handleMessage on the executor once per matching filter, so a message matching two
     * subscriptions is handled twice. scheduleTask throws ClientRuntimeException if the executor
     * is gone, for example after onConnectionClosed.
     */
    public void dispatch(final XIotMessage message) {
        boolean dispatched = false;
        for (String filter : subscriptions.keySet()) {
            if (topicFilterMatch(filter, message.getTopic())) {
                scheduleTask(new Runnable() {
                    @Override
                    public void run() {
                        if (userCallback != null) {
                            XiotLog.d(TAG, "enter messageSort");
                            handleMessage(message);
                        } else {
                            XiotLog.w(TAG, "userCallback was null");
                        }
                    }
                });
                dispatched = true;
            }
        }

        if (!dispatched) {
            XiotLog.w(TAG, "Unexpected message received from topic " + message.getTopic());
        }
    }

    protected void registerNetDisgnoseListener(OutputListener listener) {
        this.netDiagnoseListener = listener;
    }

    /**
     * Applied only while connected. Calls in any other state are ignored and not remembered for
     * the next connection.
     */
    public void enableAutoSpike(boolean autoSpike){
        if (connection != null && connection.getConnectionStatus() == XIotConnectionStatus.CONNECTED){
            connection.setAutoSpike(autoSpike);
        }
    }

    /**
     * Downloads the stored firmWareUrl into firmwarePath, which defaults to an xiot folder on
     * external storage, and names the file after the URL's last segment. Example: path
     * /sdcard/xiot and a URL ending in /fw/v2.bin give /sdcard/xiot/v2.bin. Progress, completion
     * and failure go to userCallback; a failure also publishes status -1 as an OTA status event.
     * An empty URL means no download and no callback.
     */
    public void firmWareToDownload(final String md5) {
        try {
            if (TextUtils.isEmpty(firmWareUrl)) {
                return;
            }
            String savePath = getFirmwarePath().endsWith("/") ? getFirmwarePath() : getFirmwarePath() + "/";
            final String[] tmp = firmWareUrl.split("/");
            final String filepath = savePath + tmp[tmp.length - 1];
            downloadFile(firmWareUrl, filepath, md5, new Downloader.DownloadCallback() {
                @Override
                public void onProgress(double readCount, long size) {
                    userCallback.onFirmWareDownloading(readCount, size);
                }

                @Override
                public void onData(byte[] result) {

                }

                @Override
                public void onComplete(Downloader downloader, byte[] result) {
                    XiotLog.d(TAG,"固件下载成功！");
                    userCallback.onFirmWareDownloaded(0,filepath);
                }

                @Override
                public void onError(Exception e) {
                    XIotMessage xiotMessage = new XIotMessage();
                    HashParam param = new HashParam();
                    param.putParam("status",-1);
                    param.putParam("desc","下载失败："+e.getMessage());
                    try {
                        publishEvent(xiotMessage,param,"system.ota.firmware.upload.status");
                    } catch (Exception e1) {
                        XiotLog.e(TAG,e1.getMessage());
                    }
                    userCallback.onFirmWareDownloaded(-1, e.getMessage());
                }
            });
        } catch (Exception e) {
        }
    }

    private void downloadFile(String str, String savePathPicture, String md5, Downloader.DownloadCallback callback) {
        downloadInBackground(str, savePathPicture, md5, callback);
    }

    //  取消正在进行的下载后，在新线程中下载
    private void downloadInBackground(final String url, final String savePath, final String md5, final Downloader.DownloadCallback callback) {
        // Under lock: cancel a running download, give it a second, then start a new thread that
        // downloads and records itself in downloadOTAThread, which handleOta later interrupts.
        synchronized (lock) {
            if (CloudRequestHelper.isDownloading()) {
                CloudRequestHelper.cancelDownload();
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
            (downloadOTAThread = new Thread() {
                @Override
                public void run() {
                    CloudRequestHelper.download(url, savePath, md5, callback);
                }
            }).start();
        }
    }

    /**
     * Returns the first available of clientHeaderId, the device MAC, the telephony device id plus
     * subscriber id, or android followed by the timestamp in seconds. currentTimeStamp is
     * refreshed before any derivation, so every derived id comes with a new timestamp. A
     * SecurityException returns whatever temp holds. A NullPointerException, for instance when
     * getSystemService returns null, falls back to the timestamp form.
     */
    private String acquireClientId() {
        if (clientHeaderId != null) {
            return clientHeaderId;
        }
        String temp = "" ;
        currentTimeStamp = System.currentTimeMillis() / 1000;
        try {

            temp = DeviceInfo.getMac(context) ;
            if(!TextUtils.isEmpty(temp)){
                return temp ;
            }

            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Reading telephony ids may fail without permission; that is logged and the fallback
            // below is used.
            try {
                String id = manager.getDeviceId();
                String IMSI = manager.getSubscriberId();
                temp = id + IMSI;
            } catch (Exception e) {
                XiotLog.w(TAG, "telephony 未授权");
            }

            if(!TextUtils.isEmpty(temp)){
                return temp ;
            }
            return "android"+currentTimeStamp ;

        }catch (SecurityException e) {
            XiotLog.e(TAG, "acquireHeaderClientId", e);
            return temp;
        }catch (NullPointerException e) {
            return "android"+currentTimeStamp ;
        }
    }

    /**
     * Registers the default topic at QoS 1 in the map only. The map is keyed by topic string, so
     * calling this again on every successful connect does not duplicate the entry.
     */
    private void subscribeDefaultTopic() {
        String fmt = XIotConfig.MQTT_SUBSCRIBE_TOPIC  ;
        String defaultTopic = String.format(fmt,pdKey,dName); //  订阅
        XIotTopic defaultSub = new XIotTopic(defaultTopic, XIotQos.QOS1);
        subscriptions.put(defaultSub.getTopic(), defaultSub);  //  订阅某个topic
    }

    /**
     * Signs the sorted concatenation of device name, product key, header id and timestamp with
     * HMAC-SHA256, keyed by the device secret. Throws MqttException with code 2 when the device
     * name or product key is empty. Because the timestamp is part of the signed text, changing
     * currentTimeStamp without calling this leaves the old password in place.
     */
    private void computePassword() throws MqttException {
        if (TextUtils.isEmpty(this.dName) || TextUtils.isEmpty(this.pdKey)){
            throw new MqttException(2);
        }

        String[] strs = new String[]{this.dName,this.pdKey,this.headerId,String.valueOf(this.currentTimeStamp)};
        StringBuffer stringBuffer = new StringBuffer();
        strs = StringUtil.stringSort(strs); //排序完算一次sha256HMAC
        for(String s:strs){
            stringBuffer.append(s);
        }
        String key = this.secret;
        this.password = EncryptUtil.sha256_HMAC(stringBuffer.toString(), key).toString();
    }

    //  根据重连次数计算重连等待时间（毫秒）
    private int getReconnectDelay(){
        // Wait in milliseconds before the next reconnect, computed from maxConnectionRetries m and
        // reconnNum n. With m 8: n 0 gives 8000, n 1 gives 12000, n 4 gives 36000, and n 5 or more
        // gives 28000. With m 0 or less: n 1 gives 1000, n 2 gives 3000, and anything else gives
        // 5000.
        int reconnect;
        if (maxConnectionRetries > 0 && reconnNum > 0 && reconnNum < 5){
            reconnect = (int)(maxConnectionRetries * (1 + reconnNum - 0.5) * 1000);
        }else if (maxConnectionRetries > 0 && reconnNum < 5){
            reconnect = maxConnectionRetries * 1000;
        }else if (maxConnectionRetries > 0){
            reconnect = (int)(maxConnectionRetries * 3.5 * 1000);
        }else {
            switch (reconnNum){
                case 1:
                    reconnect = 1000;
                    break;
                case 2:
                    reconnect = 3000;
                    break;
                default:
                    reconnect = 5000;
                    break;
            }
        }

        return reconnect;
    }

    /**
     * Runs a diagnosis requested by the platform. Type, range, host, rid, port and period must all
     * be present, or the JSONException ends it with a log line. Type 1 selects the https scheme
     * and anything else http; port 80 is left out, while another port such as 8080 is appended as
     * :8080. The result is published as a diagnosis upload event before the listener is told.
     */
    private void runNetDiagnose(XiotPayload.Data data) {
        if(data == null)
            return;

        String paylaod = data.getParams();
        JSONObject pjson;
        try{
            pjson = new JSONObject(paylaod);
            int type = pjson.getInt("type");
            int count = pjson.getInt("range");
            String host = pjson.getString("host");
            pjson.getString("rid");
            int port = pjson.getInt("port");
            int interval = pjson.getInt("period");
            StringBuilder stringBuilder = new StringBuilder();
            if (type == 1){
                if (port == 80){
                    stringBuilder.append("https://").append(host);
                }else {
                    stringBuilder.append("https://").append(host).append(":").append(port);
                }
            }else {
                if (port == 80){
                    stringBuilder.append("http://").append(host);
                }else {
                    stringBuilder.append("http://").append(host).append(":").append(port);
                }
            }
            try{
                com.alibaba.fastjson.JSONObject request = CloudRequestHelper.collectDiagnosis(context,stringBuilder.toString(),type,count,0,interval,"",null,null);
                //  上传数据

                publishNetDisgnoseReply(new XIotMessage(), request);
                if(netDiagnoseListener != null){
                    netDiagnoseListener.onOutput("netdiagnose is over");
                }
            }catch (Exception e){
                XiotLog.e(TAG,e.getMessage());
            }

        } catch (JSONException e){
            XiotLog.e(TAG, e.getMessage());
        }
    }

    //  在新线程中进行网络诊断并上报结果，上报失败时上传诊断日志
    protected void startNetDiagnose(final String url, final int interval, final OutputListener outputListener, final PingListener pingListener) {
        // Runs on its own thread: collects a diagnosis for url, tells the output listener, then
        // publishes the result. If an XIotException escapes, for example from the publish, the
        // collected JSON is posted over HTTP to a log endpoint instead. The query carries the app
        // id or a placeholder plus the payload length, and the listener hears whether that upload
        // worked.
        new Thread() {
            @Override
            public void run() {
                com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
                try {
                    result = CloudRequestHelper.collectDiagnosis(context, url, 0, 0, 3, interval, "", outputListener, pingListener);
                    if (outputListener != null) {
                        outputListener.onOutput("success: netdiagnose service is over");
                    }
                    publishNetDisgnoseReply(new XIotMessage(), result);
                } catch (Exception e) {
                    e.printStackTrace();
                    XiotLog.e(TAG, e.getMessage());
                    if (e instanceof XIotException) {
                        String appId = AppInfo.getAppId(context);
                        String query = "product=freelog&appid=" + (TextUtils.isEmpty(appId) ? "YOUR_APP_ID" : appId) + "&size="
                                + result.toString().length() + "&source=daas&pv=0.1";
                        CloudRequestHelper.post("http://log.iot.example/log?" + query, result.toString().getBytes(), new CloudRequestHelper.RequestCallback() {
                            @Override
                            public void onError(int code, String msg) {
                                if (outputListener != null) {
                                    outputListener.onOutput("netdisnose data is upload fail");
                                }
                            }

                            @Override
                            public void onSuccess(int code, String msg) {
                                if (outputListener != null) {
                                    outputListener.onOutput("netdisnose data is upload success");
                                }
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * Applies a remote config from data.params: stores the application and system versions in
     * Settings and reads network mode and period. When mode is 0 it pushes them into core, sets
     * its heartbeat alarm and runs a diagnosis. A non-empty application object then goes to
     * onRemoteConfig with code 0. A missing application or system key throws before anything is
     * stored and reports -1 with the exception message.
     */
    private void dealWithRemoteConfig(String json) {
        try {
            XiotLog.e("dealwithRemoteConfig", json);
            JSONObject jsonObject = new JSONObject(json).getJSONObject("data").getJSONObject("params");
            JSONObject appJsonObject = jsonObject.getJSONObject("application");
            JSONObject sysJsonObject = jsonObject.getJSONObject("system");
            HashParam param = new HashParam();
            try{
                String  version = appJsonObject.getString("version");
                Settings.createInstance(context).setSPSetting("remoteConfigVer",version);
            }catch(Exception e){
            }

            try{
                String  verSys = sysJsonObject.getString("version");
                Settings.createInstance(context).setSPSetting("remoteSysConfigVer",verSys);
                JSONObject sysConfig = sysJsonObject.getJSONObject("config").getJSONObject("network");
                if (sysConfig != null){
                    // mode and period are kept even when mode is not 0, and mode also controls
                    // whether publish failures trigger core.diagnoseNetwork.
                    mode = sysConfig.getInt("mode");
                    period = sysConfig.getInt("period");
                    if (mode == 0){
                        core.setHeartbeatParams(mode,period);
                        core.setHeartbeatAlarm();
                        core.diagnoseNetwork("");
                    }
                }
            }catch(Exception e){
            }

            if (userCallback != null) {
                if (appJsonObject != null && appJsonObject.length() != 0) {
                    param.putParam("application",appJsonObject);
                    userCallback.onRemoteConfig(0,param,null);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            if (userCallback != null){
                userCallback.onRemoteConfig(-1,null,e.getMessage());
            }
        }
    }

    /**
     * Deactivates devices but keeps subscriptions and the executor, unlike onConnectionClosed. A
     * device that fails to deactivate does not stop the loop.
     */
    public void onConnectionFailure() {

        for (Device device : devices.values()) {
            try {
                device.deactivate();
            }catch (XIotException e){
                XiotLog.w(TAG, "Failed to deactive all the devices, ignoring the error");
            }
        }

    }

    /**
     * Full teardown: deactivates and drops all devices, and empties subscriptions, including the
     * default topic. It also shuts the executor down so the next connect creates a fresh one.
     * Topics added with subscribe() are not restored by a later connect.
     */
    public void onConnectionClosed() {
        XiotLog.i(TAG, "Client connection closed: " + this.clientId);
        for (Device device : devices.values()) {
            try {
                device.deactivate();
            } catch (XIotException e) {
                XiotLog.w(TAG, "Failed to deactive all the devices, ignoring the error");
            }
        }

        subscriptions.clear();

        devices.clear();
        if ( executionService != null){
            executionService.shutdown();
            executionService = null;
        }
    }

    /**
     * Re-adds the default topic, subscribes every recorded topic with serverAckTimeout, then
     * activates devices. Any XIotException along the way disconnects the connection, leaving later
     * topics and devices untouched.
     */
    public void onConnectionSuccess() {
        try {
            XiotLog.d(TAG,"connect success");
            subscribeDefaultTopic();
            for (XIotTopic defaultSub : subscriptions.values()) {
                subscribe(defaultSub, serverAckTimeout);
            }

            for (Device device : devices.values()) {
                device.activate();
            }

        } catch (XIotException e1) {
            XiotLog.w(TAG,
                    "Failed to complete subscriptions while client is active, will disconnect");

            try {
                connection.disconnect((MqttRequest) null);
            } catch (XIotException e2) {
                // ignored
            }
        }
    }

    /**
     * Rebuilds header id, client id and password together. With clientHeaderId set, the header and
     * timestamp stay the same, so only a derived id gets a fresh timestamp and signature.
     */
    public void resetClientIdandPaw() throws MqttException {
        this.headerId = acquireClientId();
        this.clientId = headerId
                + "|securemode=3"
                + ",algorithm=hmac-sha256"
                + ",timeStamp="
                + currentTimeStamp + "|";
        Log.d("XIOT","clientId = "+clientId);
        computePassword();
    }

    /**
     * 修改KeepAliveInterval
     *
     * @param timeout
     */
    public void resetKeepAliveInterval(final int timeout,final XIotMqttCheckPingListener checkPingListener) throws XIotException {
        // Acts only while connected and when the value changes. Example: 60000 stores 60000,
        // publishes "60" to the heartbeat update topic, reports 60, then hands the millisecond
        // value and the ping listener to the connection.
        if (connection != null && connection.getConnectionStatus() == XIotConnectionStatus.CONNECTED && timeout != getKeepAliveInterval()){
            setKeepAliveInterval(timeout);
            XIotQos qos = XIotQos.QOS1;
            publishInternal("/sys/service/heartbeat/update", qos, String.valueOf(timeout/1000));
            EventReporter eventReporter = EventReporter.getInstance(context);
            eventReporter.updateKeepAlive(timeout / 1000);
            connection.resetKeepAlive(timeout,checkPingListener);
        }
    }

    /**
     * Runs a fixed-rate task with delays in milliseconds. Throws ClientRuntimeException when no
     * executor exists, i.e. before connect or after onConnectionClosed.
     */
    public Future<?> scheduleRoutineTask(Runnable target,long initialDelay, long period ) {
        if (executionService == null) {
            throw new ClientRuntimeException("Client is not connected");
        }
        return executionService.scheduleAtFixedRate(target, initialDelay, period, TimeUnit.MILLISECONDS);
    }

    public Future<?> scheduleTask(Runnable target) {
        return scheduleTimeoutTask(target, 0);
    }

    /**
     * Runs a one-shot task after timeout milliseconds, with the same executor precondition.
     */
    public Future<?> scheduleTimeoutTask(Runnable target, long timeout) {
        if (executionService == null) {
            throw new ClientRuntimeException("Client is not connected");
        }
        return executionService.schedule(target, timeout,
                TimeUnit.MILLISECONDS);
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setApiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
    }

    public void setBaseRetryDelay(int retryDelay) {
        this.baseRetryDelay = retryDelay;
    }

    /**
     * Sets the same field as setClientHeaderId. It only affects ids built later by
     * acquireClientId, such as in resetClientIdandPaw.
     */
    public void setCLIENTID_HEADERID(String cLIENTID_HEADERID) {
        this.clientHeaderId = cLIENTID_HEADERID;
    }

    //所对接sip服务的域名
    public void setClientEndpoint(String endPoint) {
        this.clientEndpoint = endPoint;
    }

    public void setClientHeaderId(String clientHeaderId) {
        this.clientHeaderId = clientHeaderId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    //设置连接建立最大超时，默认30s
    public void setConnectionTimeout(int timeoutMilliseconds) {
        this.connectionTimeout = timeoutMilliseconds;
    }

    /**
     * 设置期望线程池数
     * @param numberOfThreads 线程池数
     */
    public void setNumOfClientThreads(int numberOfThreads) {
        this.numOfClientThreads = numberOfThreads;
    }

    //  DeviceName
    public void setDName(String dName) {
        this.dName = dName;
    }

    public void setFirmWareUrl(String fiewareUrl) {
        this.firmWareUrl = fiewareUrl;
    }

    public void setFirmwarePath(String fieware_path) {
        this.firmwarePath = fieware_path;
    }

    public void setKeepAliveInterval(int keepAliveInterval) {
        this.keepAliveInterval = keepAliveInterval;
    }

    public void setMaxOfflineQueueSize(int size) {
        this.maxOfflineQueueSize = size;
    }

    public void setMaxConnectionRetries(int n){
        this.maxConnectionRetries = n;
    }

    public void setCon_suc_time(long con_suc_time) {
        this.conSucTime = con_suc_time;
    }

    public void setHreat_time(long heartbeatTime) {
        this.heartbeatTime = heartbeatTime;
    }

    public void serReconnect_time(long reconnect_time) {
        this.reconnectTime = reconnect_time;
    }

    /**
     * Both flags feed OTA handling: firmWareDownload decides whether handleOta downloads by
     * itself, and otaStart is exposed through isOtaStart.
     */
    public void setOTAInitOnStart(Boolean OTAStart,Boolean downloadIt) {

        this.otaStart = OTAStart;
        this.firmWareDownload = downloadIt;

    }

    public void setFirmWareDownload(boolean firmWareDownload) {
        this.firmWareDownload = firmWareDownload;
    }

    /**
     * Reports the running firmware version as an OTA version event, and sets whether notices
     * trigger an automatic download.
     */
    public void initOTA(String version,boolean autoDownload) throws JSONException, XIotException {

        this.firmWareDownload = autoDownload;
        XIotMessage xiotMessage = new XIotMessage();
        HashParam param = new HashParam();
        param.putParam("version",version);
        publishEvent(xiotMessage,param,"system.ota.firmware.upload.version");

    }

    /**
     * Returns the parsed version, or -1 for empty or non-integer text, which also leaves the field
     * unchanged. Example: "12" stores and returns 12; "1.2" returns -1.
     */
    public int setRemoteConfigVer(String remoteConfigVer){
        if(StringUtil.isEmpty(remoteConfigVer)){
            return  -1 ;
        }else {
            try {
                this.remoteConfigVer = Integer.valueOf(remoteConfigVer) ;
                Log.e("remoteConfigVer",""+this.remoteConfigVer);
                return  this.remoteConfigVer;
            } catch (Exception e) {
                return  -1 ;
            }
        }
    }

    /**
     * Requests the remote config. The event carries application and system objects, each with a
     * version; the system version comes from getRemoteSysConfigVer, which may read Settings.
     */
    public void initRemoteConfig(int version) throws JSONException,XIotException {
        XIotMessage xiotMessage = new XIotMessage();
        HashParam hashParam = new HashParam();
        JSONObject appConfigParam = new JSONObject();
        JSONObject sysConfigParam = new JSONObject();

        appConfigParam.put("version",version);
        hashParam.putParam("application",appConfigParam);

        sysConfigParam.put("version",getRemoteSysConfigVer());
        hashParam.putParam("system",sysConfigParam);

        publishEvent(xiotMessage, hashParam,"system.remote.config.obtain");
        XiotLog.e(TAG,"REMOTECONFIG_STATUS_OBTAIN publish");
    }

    public void setXiotConnectionLisenter(IMqttConnectionListener xiotConnectionLisenter) {
        this.connectionListener = xiotConnectionLisenter;
    }

    public void setUserCallback(XIotTopicCallback xIotMsgListener) {
        this.userCallback = xIotMsgListener;
    }

    public void setRemoteSysConfigVer(float remoteSysConfigVer) {
        this.remoteSysConfigVer = remoteSysConfigVer;
    }

    //  准备发布消息
    public void publish(XIotMessage message) throws XIotException {
        // Uses connectionTimeout as the wait for completion.
        publish(message, getConnectionTimeout() );
    }

    /**
     * Rejects the publish when a connection exists but is not connected, and otherwise waits for
     * completion. Every failure, including that rejection and timeouts, is rethrown as
     * XIotException, and in mode 1 it is first passed to core.diagnoseNetwork.
     */
    public void publish(XIotMessage message, long timeout) throws XIotException {
        MqttConnection publish = new MqttConnection(message, timeout, true);
        try {
            if(this.connection!=null&&this.connection.getConnectionStatus()!=XIotConnectionStatus.CONNECTED ){
                throw new XIotException(XIotDeviceErrorCode.BAD_REQUEST,"not connected");
            }
            connection.publish(publish);
            publish.waitForCompletion(this, this.connection);
        } catch (XIotTimeoutException e) {

            if(mode == 1) {
                core.diagnoseNetwork(e.getMessage());
            }

            throw new XIotException(e);
        } catch (Exception e){
            if(mode == 1) {
                core.diagnoseNetwork(e.getMessage());
            }
            throw new XIotException(e.getMessage());
        }
    }

    /**
     * Raw publish without the state check or diagnosis of the message-based overload; timeouts
     * reach the caller as XIotTimeoutException.
     */
    public void publish(String topic, XIotQos qos, byte[] payload, long timeout) throws XIotException, XIotTimeoutException {
        MqttConnection publish = new MqttConnection(topic, qos, payload, timeout);
        connection.publish(publish);
        publish.waitForCompletion(this, connection);
    }

    //  发布请求指令
    public void publishCommands(HashParam param,String productKey,String deviceName,String serviceId,boolean needSync,RequestCommandCallBack callBack) throws XIotException, JSONException {
        // Builds productKey, deviceName, serviceId, async and params.data into one object and
        // hands it to core with the API key and secret, so commands go through core rather than
        // the MQTT connection. A null param throws XIotException before anything is sent.
        JSONObject object = new JSONObject();
        object.put("productKey",productKey);
        object.put("deviceName",deviceName);
        object.put("serviceId",serviceId);
        object.put("async", needSync);

        if (param == null){
            throw new XIotException("参数为空！");
        }else{
            JSONObject class2Json = new JSONObject();
            class2Json.put("data",param.toJson());
            object.put("params",class2Json);
            XiotLog.d(TAG, "sendMessage");
        }
        core.pushCommands(context, apiKey,apiSecret, callBack, object);
    }


    //  发布事件
    public String publishEvent(XIotMessage xiotMessage, HashParam params, String identify) throws XIotException, JSONException {
        // Fills the shared envelope: version 1.0, obj thing.event, action upload, a fresh message
        // id, product key and device name. Inside data go the params serialized to a string and
        // the identifier as event. It sends at QoS 1 on publishTopic through publish(), so it
        // blocks up to connectionTimeout, and returns the message id.
        xiotMessage.setQos(XIotQos.QOS1);
        xiotMessage.setTopic(this.publishTopic);

        XiotPayload payload = new XiotPayload();
        payload.setVersion("1.0");
        payload.setObj("thing.event");
        String mid = generateMessageId();
        payload.setMid(mid);
        XiotPayload.Data data = payload.new Data();
        data.setParams(params.toJson().toString());
        data.setEvent(identify);
        payload.setData(data);
        payload.setpKey(pdKey);
        payload.setdName(dName);
        payload.setAction("upload");
        xiotMessage.setStringPayload(payload.compose2Json().toString());
        publish(xiotMessage);
        return mid;
    }

    //  发布事件
    public String publishEventWithJSON(XIotMessage xiotMessage, com.alibaba.fastjson.JSONObject params, String identify) throws XIotException, JSONException {
        // Uses the same envelope as publishEvent, but the params come from a fastjson object
        // serialized with its toString.
        xiotMessage.setQos(XIotQos.QOS1);
        xiotMessage.setTopic(this.publishTopic);

        XiotPayload payload = new XiotPayload();
        payload.setVersion("1.0");
        payload.setObj("thing.event");
        String mid = generateMessageId();
        payload.setMid(mid);
        XiotPayload.Data data = payload.new Data();
        data.setParams(params.toString());
        data.setEvent(identify);
        payload.setData(data);
        payload.setpKey(pdKey);
        payload.setdName(dName);
        payload.setAction("upload");
        xiotMessage.setStringPayload(payload.compose2Json().toString());
        publish(xiotMessage);
            return mid;
    }

    //  升级Reply
    public void publishFirmwareReply(XIotMessage xiotMessage, int state, String ver, String desc) {
        // Publishes the upgrade status, then stores ver as the current firmware version and
        // reports it again through initOTA, which also turns off automatic download. Any failure
        // stops the sequence and is only logged.
        HashParam param = new HashParam();
        param.putParam("status",state);
        param.putParam("desc",desc);
        param.putParam("version",ver);

        try{
            publishEvent(xiotMessage,param,"system.ota.firmware.upload.status");
            setFirmwareVer(ver);
            initOTA(ver,false);
        } catch (Exception e) {
            XiotLog.e(TAG,e.getMessage());
        }
    }

    //  发布联机诊断Reply
    public void publishNetDisgnoseReply(XIotMessage xiotMessage, com.alibaba.fastjson.JSONObject jsonObject) throws XIotException, JSONException {
        // Publishes diagnosis data as an upload event; any exception is logged and rethrown.
        try {
             publishEventWithJSON(xiotMessage, jsonObject, "system.network.diagnose.upload.data");
        }catch (Exception e){
            XiotLog.e(TAG,e.getMessage());
            throw e;
        }

    }

    /**
     * Registers a device over HTTP with the API credentials. Any exception is reported to callBack
     * with code -1 rather than thrown.
     */
    public void publishNewDevice(HashParam params, RequestCommandCallBack callBack) throws XIotException {
        try {
            CloudRequestHelper.getInstance().sendMessage("http://api.iot.example","/api/v1/devices",
                    apiKey, apiSecret, params.toJson(), callBack);
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onError(e.getMessage(),-1);
        }
    }

    //  回复属性请求
    public void publishProReqReply(XIotMessage xiotMessage, HashParam params) throws XIotException {
        // Reuses the incoming message. The request payload is parsed back so its fields carry into
        // the reply, then topic, obj and action are overwritten. The request's data object is kept
        // and gains the reply params and ret 0. An unparsable request yields a reply without the
        // copied fields.
        xiotMessage.setQos(XIotQos.QOS1);
        xiotMessage.setTopic(this.publishTopic);

        XiotPayload payload = new XiotPayload();
        try {
            JSONObject jsonObject = new JSONObject(xiotMessage.getStringPayload());
            payload.comparseFormJson(jsonObject);
        } catch (JSONException e) {
        }
        payload.setVersion("1.0");
        payload.setObj("thing.service");
        XiotPayload.Data data = null;
        if (payload.getData() != null) {
            data = payload.getData();
        } else {
            data = payload.new Data();
        }
        data.setPayload(params.toJson().toString());
        data.setRet("0");
        payload.setData(data);
        payload.setpKey(pdKey);
        payload.setdName(dName);
        payload.setAction("property.get_reply");
        xiotMessage.setStringPayload(payload.compose2Json().toString());

        publish(xiotMessage);
        net.replyDelay = String.valueOf(System.currentTimeMillis() - startConTime);
    }


    //  回复属性设置
    public void publishProSetReply(XIotMessage xiotMessage) throws XIotException {
        // Works like publishProReqReply, but always replaces data with a fresh object holding ret
        // 0 and a success message.
        xiotMessage.setQos(XIotQos.QOS1);
        xiotMessage.setTopic(this.publishTopic);
        XiotPayload payload = new XiotPayload();
        try {
            JSONObject jsonObject = new JSONObject(xiotMessage.getStringPayload());
            payload.comparseFormJson(jsonObject);
        } catch (JSONException e) {
        }
        payload.setVersion("1.0");
        payload.setObj("thing.service");
        XiotPayload.Data data = payload.new Data();
        data.setRet("0");
        data.setMsg("property set success");
        payload.setData(data);
        payload.setpKey(pdKey);
        payload.setdName(dName);
        payload.setAction("property.set_reply");
        xiotMessage.setStringPayload(payload.compose2Json().toString());

        publish(xiotMessage);
        net.replyDelay = String.valueOf(System.currentTimeMillis() - startConTime);
    }

    //  发布属性
    public String publishProperty(XIotMessage xiotMessage, HashParam params) throws XIotException, JSONException {
        // Property upload using the same envelope as publishEvent, with obj thing.property and no
        // event name. Returns the new message id.
        xiotMessage.setQos(XIotQos.QOS1);
        xiotMessage.setTopic(this.publishTopic);

        XiotPayload payload = new XiotPayload();

        payload.setVersion("1.0");
        payload.setObj("thing.property");
        String mid = generateMessageId();
        payload.setMid(mid);
        XiotPayload.Data data = payload.new Data();
        data.setParams(params.toJson().toString());
        payload.setData(data);
        payload.setpKey(pdKey);
        payload.setdName(dName);
        payload.setAction("upload");
        xiotMessage.setStringPayload(payload.compose2Json().toString());
        publish(xiotMessage);
        return mid;
    }

    /**
     * Sends a remote-config status event. A state other than 2 or 3 becomes 2, an empty desc gets
     * a default text, and the version is read from the application JSON in params. The system
     * status is always 2. Every error, including a missing or non-numeric version, is swallowed.
     */
    @Deprecated
    public void publishRemoteConfigReply(XIotMessage xiotMessage,HashParam params,int state,String desc){
        try{
            long remoteVer;
            if (state != 2 && state != 3){
                state = 2;
            }

            if(TextUtils.isEmpty(desc)){
                desc = "远程配置成功";
            }

//            解析命令的版本号
            String json = params.getString("application");
            com.alibaba.fastjson.JSONObject values = com.alibaba.fastjson.JSONObject.parseObject(json);
            remoteVer = Long.valueOf(values.getString("version"));
            HashParam params1 = new HashParam();
            JSONObject appConfigParam = new JSONObject();
            JSONObject sysConfigParam = new JSONObject();

            appConfigParam.put("status",state);
            appConfigParam.put("version",remoteVer);
            appConfigParam.put("msg",desc);
            params1.putParam("application",appConfigParam);

            sysConfigParam.put("status",2);
            params1.putParam("system",sysConfigParam);

            publishRemoteConfigStatus(xiotMessage,params1);
        }catch (Exception e){

        }


    }

    //  发布逻辑请求Reply
    public void publishServiceReply(XIotMessage xiotMessage,HashParam params, String identifer) throws XIotException {
        // Replies to an invoke: copies the request fields and writes a fresh data with the
        // identifier, ret 0, a success message and an optional payload. It sets action
        // invoke_reply and records replyDelay from startConTime.
        xiotMessage.setQos(XIotQos.QOS1);
        xiotMessage.setTopic(this.publishTopic);
        XiotPayload payload = new XiotPayload();
        try {
            JSONObject jsonObject = new JSONObject(xiotMessage.getStringPayload());
            payload.comparseFormJson(jsonObject);
        } catch (JSONException e) {
        }
        payload.setVersion("1.0");
        payload.setObj("thing.service");
        XiotPayload.Data data =  payload.new Data();
        if(identifer != null){
            data.setIdentifer(identifer);
        }
        data.setRet("0");
        data.setMsg("service set success");
        if (params != null){
            data.setPayload(params.toJson().toString());

        }

        payload.setData(data);
        payload.setpKey(pdKey);
        payload.setdName(dName);
        payload.setAction("invoke_reply");
        xiotMessage.setStringPayload(payload.compose2Json().toString());

        publish(xiotMessage);
        net.replyDelay = String.valueOf(System.currentTimeMillis() - startConTime);
    }


// 注册回调
    protected void registerMsgListener(XIotTopicCallback xIotMsgListener){
        this.userCallback = xIotMsgListener;
    }

    /**
     * 32 lowercase hex characters from a random UUID with its dashes removed.
     */
    private String generateMessageId() {
        return UUID.randomUUID().toString().replace("-", "").toLowerCase();
    }

    /**
     * Blocking connect with no listener; every failure, including no network, is only logged.
     */
    public void tryConnect(){
        try {
            this.connect(getConnectionTimeout(), false, null);
        }catch (Exception e){
            XiotLog.d("tryconnect","tryconnect failure:" + e.getMessage());
        }
    }

    public void unsubscribe(XIotTopic topic) throws XIotException {
        unsubscribe(topic, 0);
    }

    /**
     * Removes the topic from subscriptions first and returns early when it was not there, so
     * unsubscribing twice sends one request. A timeout becomes ClientRuntimeException, and the
     * topic stays removed locally either way.
     */
    public void unsubscribe(XIotTopic topic, long timeout) throws XIotException {
        if (subscriptions.remove(topic.getTopic()) == null) {
            return;
        }
        MqttConnection unsubscribe = new MqttConnection(topic, timeout,
                true);
        connection.unsubscribe(unsubscribe);
        try {
            unsubscribe.waitForCompletion(this, connection);
        } catch (XIotTimeoutException e) {
            throw new ClientRuntimeException(e);
        }
    }

    public void unsubscribe(String topic) throws XIotException {
        try {
            unsubscribe(topic, 0);
        } catch (XIotTimeoutException e) {
            throw new ClientRuntimeException(e);
        }
    }

    /**
     * The string form uses the same early return, sends the topic at QoS 0, and lets a timeout
     * reach the caller.
     */
    public void unsubscribe(String topic, long timeout) throws XIotException, XIotTimeoutException {
        if (subscriptions.remove(topic) == null) {
            return;
        }
        MqttConnection unsubscribe = new MqttConnection(topic,
                XIotQos.QOS0, timeout);
        connection.unsubscribe(unsubscribe);
        unsubscribe.waitForCompletion(this, connection);
    }

    /**
     * Passes true to subscribeInternal as is, while the overloads taking an async flag pass its
     * inverse.
     */
    public void subscribe(XIotTopic topic, long timeout) throws XIotException {
        try {
            subscribeInternal(topic, timeout, true);
        } catch (XIotTimeoutException e) {
            throw new ClientRuntimeException(e);
        }
    }

    public void subscribe(XIotTopic topic) throws XIotException {
        subscribe(topic, 0);
    }

    public void subscribe(XIotTopic topic, long timeout, boolean async) throws XIotException, XIotTimeoutException {
        subscribeInternal(topic, timeout, !async);
    }

    public void subscribe(XIotTopic topic, boolean async) throws XIotException {
        try {
            subscribeInternal(topic, this.getConnectionTimeout(), !async);
        } catch (XIotTimeoutException e) {
            throw new ClientRuntimeException(e);
        }
    }

    /**
     * MQTT-style match on '/' levels: '+' matches one level, and '#' matches the rest only as the
     * last filter level. Filter a/+/c matches a/b/c, and a/# matches a/b/c. a/# does not match a,
     * because the filter has more levels than the topic, and a/b does not match a/b/c.
     */
    public boolean topicFilterMatch(String filter, String topic) {

        if (filter == null || topic == null) {
            return false;
        }

        String[] filterParts = filter.split("/");
        String[] topicParts = topic.split("/");

        if (filterParts.length > topicParts.length) {
            return false;
        } else {
            for (int i = 0; i < filterParts.length; i += 1) {
                String f = filterParts[i];
                if (f.equals("#")) {
                    return i + 1 == filterParts.length;
                } else if (f.equals(topicParts[i]) || f.equals("+")) {

                } else {
                    return false;
                }
            }
            return filterParts.length == topicParts.length;
        }
    }

    public boolean isNetChangeToTryConnect() {
        return netChangeToTryConnect;
    }


    public boolean isOtaStart() {
        return otaStart;
    }

    public boolean isFirmWareDownload() {

        return this.firmWareDownload;

    }

    public int getMaxRetryDelay() {
        return maxRetryDelay;
    }

    public int getMaxOfflineQueueSize() {
        return maxOfflineQueueSize;
    }

    public boolean getShouldRetry() {
        return shouldRetry;
    }

    public int getServerAckTimeout() {
        return serverAckTimeout;
    }

    public BaseConnection getConnection() {
        return connection;
    }

    public IMqttConnectionListener getXiotConnectionLisenter() {
        return connectionListener;
    }
    public Thread getDownloadOTAThread() {
        return downloadOTAThread;
    }
    public TransportType getConnectionType() {
        return connectionType;
    }
    public String getApiKey() {
        return apiKey;
    }

    public String getApiSecret() {
        return apiSecret;
    }
    public String getClientEndpoint() {
        return clientEndpoint;
    }
//  超时时间
    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public int getMaxConnectionRetries(){
        return maxConnectionRetries;
    }

    public String getFirmwarePath() {
        return firmwarePath;
    }

    /**
     * Returns the cached version, loading it from Settings whenever the field is empty.
     */
    public String getFirmwareVer() {
        if (!TextUtils.isEmpty(firmwareVer)) {
            return firmwareVer;
        } else {
            firmwareVer = Settings.createInstance(context).getSPString("firmwareVer");
        }

        return firmwareVer;
    }

    public long getReconnect_time() {
        return reconnectTime;

    }

    /**
     * Loads the stored system version while the field is 0 or less; the stored text must parse as
     * a float.
     */
    public float getRemoteSysConfigVer() {
        if(this.remoteSysConfigVer <= 0){
            String verSys = Settings.createInstance(context).getSPString("remoteSysConfigVer");
            if(StringUtil.isNotEmpty(verSys)){
                this.remoteSysConfigVer = Float.valueOf(verSys) ;
            }
        }
        return remoteSysConfigVer;
    }

    //获取异步队列
    public ScheduledExecutorService getExecutionService() {
        return executionService;
    }

    public long getCon_suc_time() {
        return conSucTime;
    }

    public String getSecret() {
        return secret;
    }

    //  获取设备名
    public String getdName() {
        return dName;
    }

    //  获取产品key
    public String getPdKey() {
        return pdKey;
    }

    public HashParam getHashParam() {
        return hashParam;
    }

    //    获取订阅队列
    public ConcurrentMap<String, XIotTopic> getSubscriptions() {
        return subscriptions;
    }

    public String getPUBLISH_TOPIC() {
        return publishTopic;
    }

    public String getPassWord(){
        return password;
    }

    public NetStats getNet() {
        return net;
    }

    /**
     * Uses the same lazy load as getRemoteSysConfigVer, parsed as an integer.
     */
    public int getRemoteConfigVer(){

        if(this.remoteConfigVer <= 0){
            String ver = Settings.createInstance(context).getSPString("remoteConfigVer");
            if(StringUtil.isNotEmpty(ver))
                this.remoteConfigVer = Integer.valueOf(ver) ;
        }

        return  this.remoteConfigVer;
    }

    public long getStart_con_time() {
        return startConTime;
    }

    public long getHreat_time() {
        return heartbeatTime;
    }

    public long getStart_httpdns_time() {
        return startHttpdnsTime;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * 获取keepalive interval 设置值
     * @return 设置ka, 单位毫秒
     */
    public int getKeepAliveInterval(){
        return keepAliveInterval;
    }

    /**
     * 获取xiotdevice的上下文
     * @return xiotclient的context
     */
    public Context getContext(){
        return context;
    }

    public OutputListener getNetDisgnoseListener() {
        return netDiagnoseListener;
    }

    public ConcurrentMap<String, Device> getDevices() {
        return devices;
    }

    public String getHeaderId(){
        return headerId;
    }

    public String getUserName() {
        return userName;
    }

    public XIotTopicCallback getUserCallback() {
        return userCallback;
    }

    //  最新的授权时间
    public long getCurrentTimeStamp() {
        return currentTimeStamp;
    }

    //  获取客户端标识符
    public String getCLIENTID_HEADERID() {
        return clientHeaderId;
    }

    //获取网络检测器
    public HeartbeatScheduler getCore() {
        return core;
    }

    public XIotMessage getWillMessage() {
        return willMessage;
    }

    /**
     * Reports DISCONNECTED before the first connect attempt, since no connection object exists
     * yet.
     */
    public XIotConnectionStatus getConnectionStatus() {
        if(connection != null)
            return connection.getConnectionStatus();
        else
            return XIotConnectionStatus.DISCONNECTED;
    }

    //  获取网络信息
    public String getCurlInfo(String url) {
        // Returns the HTTP info as JSON text, or the message of any Throwable raised while
        // collecting it.
        String Info = "";
        try {
            Info = CloudRequestHelper.getHttpInfo(url).toJSONString();
        } catch (Throwable t) {
            Info = t.getMessage();
        }
        return Info;
    }

    public String getMac(){

        String mac =  DeviceInfo.getMac(context);

        return mac;
    }

    public int getPeriod() {
        return period;
    }

    public int getMode() {
        return mode;
    }

    public Object getLock() {
        return lock;
    }

    public String getFirmWareUrl() {
        return firmWareUrl;
    }

    public void shouldRetry(boolean shouldRetry) {
        this.shouldRetry = shouldRetry;
    }

    public void setConnection(BaseConnection connection) {
        this.connection = connection;
    }

    public void setExecutionService(ScheduledExecutorService executionService) {
        this.executionService = executionService;
    }

    /**
     * Requires a connection, which is null before the first connect attempt.
     */
    public void updateCredentials(String username,String password,String deviceSecret){
        this.connection.updateCredentials(username,password,deviceSecret);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setNet(NetStats netStats) {
        this.net = netStats;
    }

    public void setShouldRetry(boolean shouldRetry) {
        this.shouldRetry = shouldRetry;
    }

    public void setCurrentTimeStamp(long currentTimeStamp) {
        this.currentTimeStamp = currentTimeStamp;
    }

    public void setCore(HeartbeatScheduler core) {
        this.core = core;
    }

    public void setStart_con_time(long startConTime) {
        this.startConTime = startConTime;
    }

    public void setStart_httpdns_time(long startHttpdnsTime) {
        this.startHttpdnsTime = startHttpdnsTime;
    }

    public void setDownloadOTAThread(Thread downloadOTAThread) {
        this.downloadOTAThread = downloadOTAThread;
    }

    public void setOtaStart(boolean otaStart) {
        this.otaStart = otaStart;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public void setReconnect_time(long reconnectTime) {
        this.reconnectTime = reconnectTime;
    }

    public void setNetChangeToTryConnect(boolean netChangeToTryConnect) {
        this.netChangeToTryConnect = netChangeToTryConnect;
    }

    public void setNetDisgnoseListener(OutputListener netDisgnoseListener) {
        this.netDiagnoseListener = netDisgnoseListener;
    }

    public void setHeaderId(String headerId) {
        this.headerId = headerId;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setLock(Object lock) {
        this.lock = lock;
    }


    public void setMaxRetryDelay(int maxRetryDelay) {
        this.maxRetryDelay = maxRetryDelay;
    }

    public void setServerAckTimeout(int serverAckTimeout) {
        this.serverAckTimeout = serverAckTimeout;
    }

    /**
     * Writes both the field and the Settings entry that getFirmwareVer falls back to.
     */
    public void setFirmwareVer(String fieware_ver) {
//      修改固件版本
        firmwareVer = fieware_ver;
        Settings.createInstance(context).setSPSetting("firmwareVer",fieware_ver);
    }

    public void setHashParam(HashParam hashParam) {
        this.hashParam = hashParam;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassWord(String passWord){
        this.password = passWord;
    }

    public void setPdKey(String pdKey) {
        this.pdKey = pdKey;
    }

    public void setPUBLISH_TOPIC(String PUBLISH_TOPIC) {
        this.publishTopic = PUBLISH_TOPIC;
    }

    public void setReconnNum(int reconnNum) {
        this.reconnNum = reconnNum;
    }

    public int getBaseRetryDelay() {
        return baseRetryDelay;
    }

    public int getReconnNum() {
        return reconnNum;
    }

    public int getNumOfClientThreads() {
        return numOfClientThreads;
    }
}
