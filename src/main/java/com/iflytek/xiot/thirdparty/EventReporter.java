/*
 * Collects connection events (DNS lookups, MQTT connects and disconnects, heartbeats, message
 * publishes) and hands them in batches to LogUploader2. Each start*Task call starts a new thread
 * that builds the matching record, converts it to JSON and appends it to pendingRecords under
 * recordLock; once the serialized batch passes 10 KB it is queued on the uploader as one string
 * and the array is cleared. A DNS_REQUEST or MQTT_CONNECT_REQUEST starts a new session id that
 * later DNS, MQTT and publish records reuse. One instance is created by initInstance, and
 * LogUploader2 later reaches it through getInstance for the common device fields.
 */
package com.iflytek.xiot.thirdparty;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventReporter {
    private static final String TAG = "com.iflytek.xiot.thirdparty.ah";
    /**
     * Shared instance, set by the first initInstance call and returned by getInstance and
     * getExistingInstance.
     */
    private static EventReporter instance = null;
    private Context context;
    private String productKey = "";
    private String deviceName = "";
    private String networkType;
    private String sdkVersion;
    private String deviceIp;
    private final String osName = "android";
    /**
     * Device-level fields sent with each upload; LogUploader2 puts its "records" array into this
     * same object before sending.
     */
    private JSONObject commonParams = new JSONObject();
    private DnsRecord dnsRecord;
    private MqttConnectRecord mqttRecord;
    private HeartbeatRecord heartbeatRecord;
    private MessageRecord publishRecord;
    /**
     * Written by DnsTask and MqttTask threads and read by MqttTask and PublishTask; replaced on
     * each DNS_REQUEST and each MQTT_CONNECT_REQUEST.
     */
    private String sessionId;
    private String clientId;
    private int keepAlive;
    /**
     * Records not yet handed to the uploader; read and changed only in addRecord, whose callers
     * all hold recordLock.
     */
    private JSONArray pendingRecords = new JSONArray();
    private JSONArray backupRecords = new JSONArray();
    /**
     * Single-thread executor that runs the uploader's endless loop, so its one worker stays busy
     * for the life of this object.
     */
    private ExecutorService executor;
    private LogUploader2 logUploader;
    private Object recordLock = new Object();
    /**
     * Makes MqttTask runs take turns, so one event's retry checks, session change and reset are
     * not interleaved with another's.
     */
    private Object mqttLock = new Object();
    /**
     * Becomes 1 when a connect request arrives while an earlier failed request is still marked in
     * retryCounts, and returns to 0 on a successful connect response; written into
     * MQTT_CONNECT_REQUEST records as retry.
     */
    private volatile int retryFlag;
    /**
     * Used as a set: the presence of the MQTT_CONNECT_REQUEST key marks a failed connect awaiting
     * a successful response; the stored count stays 0.
     */
    private ConcurrentHashMap<ActionType, Integer> retryCounts = new ConcurrentHashMap<>();

    /**
     * Takes network type, SDK level and address once, so commonParams keep these values even if
     * the network changes later. deviceIp holds what NetworkStatus2.getIpAddress reports, which is
     * a gateway address.
     */
    public EventReporter(Context context, String productKey, String deviceName) {
        this.context = context;
        networkType = NetworkStatus2.getNetworkType3(this.context);
        // Stored as text, e.g. SDK level 28 becomes "28", and sent as "ver".
        sdkVersion = Build.VERSION.SDK_INT + "";
        deviceIp = NetworkStatus2.getIpAddress(this.context);
        executor = Executors.newSingleThreadExecutor();
        logUploader = new LogUploader2();
        logUploader.start2(executor, this.context);
        retryFlag = 0;

        this.productKey = productKey;
        this.deviceName = deviceName;

        fillCommonParams();
    }

    /**
     * Returns null until initInstance has created the instance.
     */
    public static EventReporter getExistingInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            return null;
        }
    }

    /**
     * Double-checked creation: only the first call builds the reporter, and later calls return
     * that one and ignore their arguments, so the product key and device name cannot be changed
     * afterwards.
     */
    public static EventReporter initInstance(Context context, String productKey, String deviceName) {
        if (instance == null) {
            synchronized (EventReporter.class) {
                if (instance == null) {
                    instance = new EventReporter(context, productKey, deviceName);
                }
            }
        }
        return instance;
    }

    /**
     * Caller must hold recordLock. Appends the record, then serializes the whole batch; when that
     * text exceeds 10240 characters it is queued on the uploader and the array is cleared. A
     * queued batch therefore passes 10 KB by no more than its last record plus a comma.
     */
    private void addRecord(JSONObject record) {
        this.pendingRecords.add(record);

        // 10KB
        if (this.pendingRecords.toJSONString().length() > 1024 * 10) {
            String logContent = this.pendingRecords.toJSONString();
            logUploader.addLog(logContent);
            this.pendingRecords.clear();
        }
    }

    /**
     * Same result as getExistingInstance; LogUploader2 uses it to fetch the common parameters when
     * it uploads.
     */
    public static EventReporter getInstance() {
        if (instance != null) {
            return instance;
        } else {
            return null;
        }
    }

    /**
     * Clears first so that a refill replaces every key rather than leaving stale ones; the short
     * keys are the names carried in the upload payload.
     */
    private void fillCommonParams() {
        commonParams.clear();
        commonParams.put("pKey", productKey);
        commonParams.put("dName", deviceName);
        commonParams.put("net", networkType);
        commonParams.put("ver", sdkVersion);
        commonParams.put("os", osName); // 操作系统
        commonParams.put("dev_ip", deviceIp);
    }

    /**
     * The 32 hex digits of a random UUID with the hyphens removed, e.g.
     * 123e4567-e89b-12d3-a456-426614174000 becomes 123e4567e89b12d3a456426614174000.
     */
    private String generateSessionId() {
        String sessionId = UUID.randomUUID().toString();
        return sessionId.replace("-", "").toLowerCase();
    }

    /**
     * Returns the live object rather than a copy, so LogUploader2's put of "records" changes this
     * reporter's own map.
     */
    public JSONObject getCommonParams() {
        return this.commonParams;
    }

    /**
     * Each HeartbeatTask reads the value when its thread runs, not when it is started.
     */
    public void setKeepAlive(int keepAlive) {
        this.keepAlive = keepAlive;
    }

    /**
     * @param flowId  流程id
     * @param code    结果代码
     * @param ip      解析的ip地址
     * @param address 解析的地址
     */
    public void startDnsTask(ActionType flowId, int code, String ip, String address) {
        // Each start*Task call gets its own thread, so records from calls made close together can
        // reach pendingRecords in any order.
        new DnsTask(flowId, code, ip, address).start();
    }

    /**
     * @param flowId 流程id
     * @param code   结果代码
     * @param desc   描述
     */
    public void startMqttTask(ActionType flowId, String host, int port, int code, String desc) {
        // MQTT tasks also wait on mqttLock, which orders their retry bookkeeping but not the order
        // in which they started.
        new Thread(new MqttTask(flowId, host, port, code, desc)).start();
    }

    /**
     * @param flowId 流程id
     * @param code   结果代码
     * @param desc   描述
     */
    public void startHeartbeatTask(ActionType flowId, int code, String... desc) {
        new Thread(new HeartbeatTask(flowId, code, desc)).start();
    }

    /**
     * @param flowId     流程id
     * @param mid        消息id
     * @param event      业务标准事件id
     * @param code       结果代码
     * @param desc       描述
     */
    public void startPublishTask(ActionType flowId, String mid, String obj, String action,
                                 String identifier, String event, int code, String... desc) {
        new Thread(new PublishTask(flowId, mid, obj, action, identifier, event, code, desc)).start();
    }

    /**
     * Copied into every MQTT record built after this call.
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public int getKeepAlive() {
        return keepAlive;
    }

    class DnsTask extends Thread {
        ActionType flowId;
        int code;
        String ip;
        String address;

        public DnsTask(ActionType flowId, int code, String ip, String address) {
            this.flowId = flowId;
            this.code = code;
            this.ip = ip;
            this.address = address;
        }

        @Override
        public void run() {
            // A request opens a new session id; a DNS_RESPONSE keeps the current one so both ends
            // of the lookup share it.
            if (ActionType.DNS_REQUEST.equals(flowId)) {
                sessionId = generateSessionId();
            }

            System.out.println("procedure=" + flowId + " sid=" + sessionId + " ip=" + ip + " address=" + address);
            // dnsRecord holds only the latest record; the JSON copy is what gets queued.
            dnsRecord = new DnsRecord(flowId, sessionId, code, ip, address);
            JSONObject json = dnsRecord.toJsonObject();
            synchronized (recordLock) {
                addRecord(json);
            }
        }
    }

    class MqttTask implements Runnable {
        ActionType flowId;
        String host;
        int port;
        int code;
        String desc;

        public MqttTask(ActionType flowId, String host, int port, int code, String desc) {
            this.flowId = flowId;
            this.code = code;
            this.host = host;
            this.desc = desc;
            this.port = port;
        }

        @Override
        public void run() {
            synchronized (mqttLock) {
                // Worked sequence: a first MQTT_CONNECT_REQUEST with code 0 changes nothing; one
                // with a nonzero code inserts the key while retryFlag stays 0; the next request
                // finds the key and sets retryFlag to 1, which later requests record until an
                // MQTT_CONNECT_RESPONSE with code 0 clears both.
                if (ActionType.MQTT_CONNECT_REQUEST.equals(flowId)
                        && retryCounts.containsKey(flowId)) {
                    retryFlag = 1;
                } else if (ActionType.MQTT_CONNECT_REQUEST.equals(flowId)
                        && code != 0) { //第一次
                    retryCounts.put(flowId, 0);
                }

                // Every connect request, retried or not, gets a fresh session id, which later
                // responses, disconnects and publishes reuse.
                if (ActionType.MQTT_CONNECT_REQUEST.equals(flowId)) {
                    sessionId = generateSessionId();
                }

                host = !TextUtils.isEmpty(host) ? host : host;
                port = port;

                Log.e("dddd", flowId.label + " " + "contain:" + retryCounts.containsKey(flowId) + " retry=" + retryFlag);

                // retryFlag is passed for every kind, but MqttConnectRecord keeps it only for
                // MQTT_CONNECT_REQUEST.
                mqttRecord = new MqttConnectRecord(flowId, sessionId, host, port, clientId, retryFlag, code, desc);
                JSONObject json = mqttRecord.toJsonObject();
                synchronized (recordLock) {
                    addRecord(json);

                    // The reset runs after this response's record is queued and inside both locks,
                    // so the next request sees a cleared retry state.
                    if (ActionType.MQTT_CONNECT_RESPONSE.equals(flowId)
                            && code == 0) {
                        retryFlag = 0;
                        try {
                            retryCounts.remove(ActionType.MQTT_CONNECT_REQUEST);
                        } catch (Exception e) {
                            Log.i("addMqttConnectLog", e.getMessage());
                        }
                    }
                }
            }
        }
    }

    class HeartbeatTask implements Runnable {
        ActionType flowId;
        int code;
        String[] desc;

        public HeartbeatTask(ActionType flowId, int code, String... desc) {
            this.flowId = flowId;
            this.code = code;
            this.desc = desc;
        }

        @Override
        public void run() {
            // keepAlive is read now, at run time; no session id is passed to the heartbeat record.
            heartbeatRecord = new HeartbeatRecord(flowId, getKeepAlive(),
                    code, desc);
            JSONObject json = heartbeatRecord.toJsonObject();
            synchronized (recordLock) {
                addRecord(json);
            }
        }
    }

    class PublishTask implements Runnable {
        ActionType flowId;
        String mid;
        String obj;
        String action;
        String identifier;
        String event;
        int code;
        String[] desc;

        public PublishTask(ActionType flowId, String mid, String obj, String action,
                           String identifier, String event, int code, String... desc) {
            this.flowId = flowId;
            this.mid = mid;
            this.obj = obj;
            this.action = action;
            this.event = event;
            this.identifier = identifier;
            this.code = code;
            this.desc = desc;
        }

        @Override
        public void run() {
            // Uses the session id current when this thread runs, normally the one from the latest
            // MQTT connect request or DNS request.
            publishRecord = new MessageRecord(flowId, sessionId, mid, obj, action,
                    identifier, event, code, desc);
            JSONObject json = publishRecord.toJsonObject();
            synchronized (recordLock) {
                addRecord(json);
            }
        }
    }
}
