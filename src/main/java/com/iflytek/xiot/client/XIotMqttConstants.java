/*
 * Holds constants shared across the client. These include the HashParam config keys
 * (createInstance reads DEVICE_NAME), dotted system identifiers for OTA, remote-config,
 * message-transform and network-diagnosis messages, and the Android connectivity-change broadcast
 * action. They also include integer status codes for OTA progress and remote-config replies. The
 * config-key fields are plain static strings, while the identifiers and codes are final.
 */
package com.iflytek.xiot.client;

public class XIotMqttConstants {
    public static String PRODUCT_NAME="product_name";
    public static String PRODUCT_KEY="product_key";
    public static String API_KEY="api_key";
    public static String API_SECRET="api_secret";
    public static String DEVICE_NAME="device_name";
    public static String DEVICE_SECRET="device_secret";
    public static String CLIENT_HEADERID="client_headerId";
    public static final String OTA_EVENT_NAME = "system.ota.firmware.upload.version";
    public static final String OTA_NOTICE_NAME = "system.ota.firmware.upgrade.notice";
    public static final String OTA_STATUS_UPLOAD = "system.ota.firmware.upload.status";
    public static final String IOT_MSG_TRANSFORM = "system.msg.transform.upload";
    public static final String REMOTECONFIG_STATUS_UPLOAD ="system.remote.config.notice";

    public static final String REMOTECONFIG_STATUS_OBTAIN = "system.remote.config.obtain";
    public static final String REMOTECONFIG_STATUS = "system.remote.config.status";
    public static final String NETWORK_DIAGNOSE_UPLOAD ="system.network.diagnose.upload.data";
    public static final String NETWORK_DIAGNOSE_NOTICE ="system.network.diagnose.notice";
    public static final String REMOTE_APP_CONFIG = "remoteConfigVer";
    public static final String REMOTE_SYS_CONFIG = "remoteSysConfigVer";

    /**
     * Same string as the platform's connectivity-change broadcast action.
     */
    public static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Non-negative codes mark upgrade stages, and each negative code names one kind of failure. A
     * failed upgrade can therefore appear either as 3 or as a value below 0.
     */
    public static class OTA_STATE{
        public static final int UpgradeDeviceWait = 0;         //初始化，等待升级
        public static final int UpgradeDeviceOn = 1;          //开始升级：设备开始下载固件
        public static final int UpgradeDeviceSuceess = 2;    //升级成功：设备下载固件、烧录固件都成功
        public static final int UpgradeDeviceFail = 3;        //升级失败：包括（下载固件失败、烧录固件失败、校验失败)
        public static final int UpgradeDeviceDowdloadFail = -1;        //下载固件失败
        public static final int UpgradeDeviceCheckFail = -2;           //校验失败
        public static final int UpgradeDeviceBurnFail = -3;             //烧录固件失败

    }

    /**
     * Reuses the numbers that OTA_STATE gives to success and failure: 2 for success and 3 for
     * error.
     */
    public static class REMOTECONFIG_STATE{
        public static final int SUCCESS = 2;
        public static final int ERROR = 3;

    }

}
