package com.iflytek.xiot.client;

import com.iflytek.xiot.client.param.HashParam;

public class XIotConfig {

    // MQTT TOPICS
    public static String MQTT_SUBSCRIBE_TOPIC = "/sys/%s/%s/thing/download";

    public static String MQTT_PUBLISH_TOPIC = "/sys/%s/%s/thing/upload";

    public static HashParam HP_LINK_PARAM = new HashParam();

    public static int SEND_POLICY = 0;

    public static Boolean IS_ENABLE = true;

    public static final String UPDATE_KEEP_ALIVE_INTERVAL_TOPIC = "/sys/service/heartbeat/update";

    // 类型为properties属性上报
    public static final String MESSAGE_TYPE_PROPERTY = "thing.property";

    // 类型为event事件上报
    public static final String MESSAGE_TYPE_EVENT = "thing.event";

    // 类型为service服务上报
    public static final String MESSAGE_TYPE_SERVICE = "thing.service";

    // 命令回复类型
    public static final String MESSAGE_TYPE_COMMAMD_REPLY = "invoke_reply";

    public static final String HTTPDNSSEACH = "http://api.iot.example";

    // 日志上报地址
    public static final String LINK_URL = "http://log.iot.example/log?";

    // application config keys
    public static String SID = "";
    /**
     * -1 marks that no start time has been recorded yet.
     */
    public static Long TIME_START = -1L;

    // mqtt config keys

    // the minimum keep alive interval in milliseconds.
    public static final int MIN_KEEP_ALIVE_INTERVAL = 30000;

    // the maximum keep alive interval in milliseconds.
    public static final int MAX_KEEP_ALIVE_INTERVAL = 600000;

    // the increment to the keep alive interval after each successful ping attempt in milliseconds.
    public static final int KEEP_ALIVE_INTERVAL_STEP = 20000;

    public static final String MQTT_WEB_CONNECTION_END_POINT = "api.iot.example";

    public static final String MQTT_WEB_CONNECTION_PORT = "1883";

    /**
     * Retry delay starts at 1000 ms and, if doubled each time, reaches the 128000 ms cap after 7
     * doublings, within the 8 retries.
     */
    public static final int MAX_CONNECTION_RETRIES = 8;

    public static final int CONNECTION_BASE_RETRY_DELAY = 1000;

    public static final int CONNECTION_MAX_RETRY_DELAY = 128000;

    public static final int CONNECTION_TIMEOUT = 30000;

    public static final int KEEP_ALIVE_INTERVAL = 30000;

    /**
     * Caps messages held while offline.
     */
    public static final int MAX_OFFLINE_QUEUE_SIZE = 64;

    public static final int SERVER_ACK_TIMEOUT = 3000;

    // number of concurrent worker threads that send and receive messages.
    public static final int NUM_OF_CLIENT_THREADS = 1;

    // QOS of report messages.
    public static final int DEVICE_REPORT_QOS = 0;

    // the interval for publishing report messages in milliseconds.
    public static final int DEVICE_REPORT_INTERVAL = 3000;

    // set to enable new device shadow versioning feature.
    public static final boolean DEVICE_ENABLE_VERSIONING = false;

    // QOS of shadow update requests.
    public static final int DEVICE_SHADOW_UPDATE_QOS = 0;

    // QOS of device method messages.
    public static final int DEVICE_METHOD_QOS = 0;

    // QOS of device method acknowledgements.
    public static final int DEVICE_METHOD_ACK_QOS = 0;

    //发送命令

    public static final String DEVICEADD_URL_PATH = "/api/v1/devices";

    public static final String COMMAND_URL_PATH = "/api/v1/commands/push/commands";
    //网络诊断
    public static final String DIAGNOSTIES_URL_PATH = "/api/v1/devices";


}
