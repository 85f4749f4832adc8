/*
 * Collects the device's radio and network state through Android system services. getCellInfo reads
 * the serving cell's signal strength into a fastjson object. getWifiRssi returns the Wi-Fi RSSI in
 * dBm and logs a strength band. getNetworkType2 maps the active network to WIFI, 2G, 3G, 4G, 5G or
 * the raw subtype name. The methods are static and independent, and each uses its Context only to
 * look up system services.
 */
package com.iflytek.xiot.thirdparty;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.xiot.client.util.XiotLog;

import java.util.List;

/**
 * Android设备信息采集代码
 */
public class PhoneInfo {

    /**
     * 获取手机信号基站信息
     * @return
     */
    public static JSONObject getCellInfo(Context context) throws Exception {
        JSONObject ret = new JSONObject();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            List<CellInfo> cellInfos = telephonyManager.getAllCellInfo();   //getAllCellInfo 需要  android.permission.ACCESS_COARSE_LOCATION 权限
            // These defaults, -1 dBm and 0 asu, are returned when the list is null or holds no
            // registered cell of a recognized type.
            int signalDbm = -1;
            int signalAsu = 0;
            // getAllCellInfo can return null, in which case the loop is skipped and the defaults
            // are returned.
            if (cellInfos != null) {
                // When several cells are reported, only registered (serving) cells are used; the
                // last registered cell of a known type wins.
                for (CellInfo cellInfo : cellInfos) {
                    if (!cellInfo.isRegistered()) {
                        continue;
                    }

                    if (cellInfo instanceof CellInfoGsm) {  //如果是GSM网络     获取GSM信号强度
                        CellSignalStrengthGsm cellSignalStrengthGsm = ((CellInfoGsm) cellInfo).getCellSignalStrength();
                        signalDbm = cellSignalStrengthGsm.getDbm();
                        signalAsu = cellSignalStrengthGsm.getAsuLevel();
                        XiotLog.e("66666", "cellSignalStrengthGsm" + cellSignalStrengthGsm.toString());
                    } else if (cellInfo instanceof CellInfoCdma) {  //CDMA网络     获取信号强度
                        CellSignalStrengthCdma cellSignalStrengthCdma = ((CellInfoCdma) cellInfo).getCellSignalStrength();
                        signalDbm = cellSignalStrengthCdma.getDbm();
                        signalAsu = cellSignalStrengthCdma.getAsuLevel();
                        XiotLog.e("66666", "cellSignalStrengthCdma" + cellSignalStrengthCdma.toString());
                    } else if (cellInfo instanceof CellInfoWcdma) { //WCDMA网络     获取信号强度
                        CellSignalStrengthWcdma cellSignalStrengthWcdma = ((CellInfoWcdma) cellInfo).getCellSignalStrength();
                        signalDbm = cellSignalStrengthWcdma.getDbm();
                        signalAsu = cellSignalStrengthWcdma.getAsuLevel();
                        XiotLog.e("66666", "cellSignalStrengthWcdma" + cellSignalStrengthWcdma.toString());
                    } else if (cellInfo instanceof CellInfoLte) { //LTE网络     获取信号强度
                        // LTE is read like the other three types, but without the log line.
                        CellSignalStrengthLte cellSignalStrengthLte = ((CellInfoLte) cellInfo).getCellSignalStrength();
                        signalDbm = cellSignalStrengthLte.getDbm();
                        signalAsu = cellSignalStrengthLte.getAsuLevel();
                    }
                }
            }

            ret.put("asu", signalAsu);
            ret.put("dbm", signalDbm);
            return ret;
        } catch (Exception e) {
            // Exceptions from the telephony call reach the caller as they are. One example is a
            // SecurityException when the location permission is missing.
            throw e;
        }
    }

    /**
     * 获取wifi信号强度
     * 信号值越接近于0，表示信号越强。
     * @param context
     */
    public static int getWifiRssi(Context context) {
        // 0 is returned when Wi-Fi is not connected.
        int rssi = 0;
        if (isWifiConnected(context)) {
            //1、获取wifi管理器
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // 2、从wifi管理器获取连接信息
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // 3、获取信号强度
            rssi = wifiInfo.getRssi();
            // The band bounds are exclusive: -60 logs the second band. -50, -70, -80, 0 and
            // anything at or below -100 log nothing, but the value is still returned.
            if (rssi > -50 && rssi < 0) {  //最强
                XiotLog.e("PhoneInfoState", "最强");
            } else if (rssi > -70 && rssi < -50) {//较强
                XiotLog.e("PhoneInfoState", "较强");
            } else if (rssi > -80 && rssi < -70) {//较弱
                XiotLog.e("PhoneInfoState", "较弱");
            } else if (rssi > -100 && rssi < -80) {//微弱
                XiotLog.e("PhoneInfoState", "微弱");
            }
        } else {
            XiotLog.e("PhoneInfoState", "无wifi连接");
        }
        return rssi;
    }

    /**
     * android获取网络信息——返回值为（2/3/4/5G/wifi）
     * @param context
     */
    public static String getNetworkType2(Context context) {
        String strNetworkType = "";
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // With no connected active network, the result stays empty unless the 5G check below finds
        // the telephony type is NR.
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {  // wifi没有进一步的获取网络号的需求
                strNetworkType = "WIFI";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // The subtype name is used for logging and as the fallback in the default branch.
                String _strSubTypeName = networkInfo.getSubtypeName();

                XiotLog.e("PhoneInfoState", "Network getSubtypeName : " + _strSubTypeName);

                // TD-SCDMA   networkType is 17
                int networkType = networkInfo.getSubtype();
                // Maps the subtype constant to a generation: GPRS gives 2G, HSPA gives 3G, LTE
                // gives 4G.
                switch (networkType) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        strNetworkType = "2G";
                        break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        strNetworkType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        strNetworkType = "4G";
                        break;
                    // A subtype not listed above is matched by name. TD-SCDMA, WCDMA and CDMA2000
                    // give 3G; any other name is returned as it is.
                    default:
                        // 中国移动 联通 电信 三种3G制式
                        if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA") || _strSubTypeName.equalsIgnoreCase("WCDMA") || _strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                            strNetworkType = "3G";
                        } else {
                            strNetworkType = _strSubTypeName;
                        }
                        break;
                }

                XiotLog.e("PhoneInfoState", "Network getSubtype : " + networkType);
            }
        }
        // 5G判断
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // This check runs after the other branches and overrides any non-WIFI result whenever the
        // telephony network type is NR.
        if (!"WIFI".equals(strNetworkType) && telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_NR) {
            strNetworkType = "5G";
            XiotLog.i("PhoneInfoState", "5G");
        }
        return strNetworkType;
    }
    /*
     * 判断wifi连接状态
     *
     * @param context
     * @return
     */
    private static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when the Wi-Fi NetworkInfo reports a connected state.
        return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    }
 }
