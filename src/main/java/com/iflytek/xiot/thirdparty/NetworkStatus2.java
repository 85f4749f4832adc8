/*
 * Answers network questions from Android system services: whether a network is usable, its type as
 * WIFI, 2G, 3G, 4G, NONE or an empty string, and a gateway address for the active link.
 * getIpAddress builds on getNetworkType3: on Wi-Fi it converts the DHCP gateway integer to dotted
 * form, on other links it reads a system property through a getprop child process, and with no
 * network it returns an empty string.
 */
package com.iflytek.xiot.thirdparty;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Android网络状态检查
 */
public class NetworkStatus2 {
    /**
     * 检查网络是否连接
     *
     * @param context
     * @return true如果可用; 或者false
     */
    public static boolean isNetworkAvailable(final Context context) {
        // Without the INTERNET permission it returns false without querying ConnectivityManager;
        // otherwise it is true only when an active network exists and reports isAvailable.
        boolean isAvailable = false;

        // 需要的是否权限
        final boolean hasInternetPermission = hasPermission(context, "android.permission.INTERNET");

        if (hasInternetPermission) {
            final ConnectivityManager mgr =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo info = mgr.getActiveNetworkInfo();

            // 检查网络连接
            if (info != null && info.isAvailable()) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }

    private static boolean hasPermission(Context context, String permission) {
        // checkCallingOrSelfPermission accepts the permission if either this process or, during an
        // IPC call, the calling process holds it.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取当前网络类型
     *
     * @param context:that paramater is context
     * @return WIFI or other networkType, WIFI, 2G, 3G, 4G
     */
    public static String getNetworkType3(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return "NONE";
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return "NONE";
        }

        // 检查Wifi
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null) {
            NetworkInfo.State state = wifiInfo.getState();
            if (null != state
                    && (NetworkInfo.State.CONNECTED == state || NetworkInfo.State.CONNECTING == state)) {
                return "WIFI";
            }
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any cellular subtype not listed, including an unknown one, returns an empty string,
        // which getIpAddress treats like a mobile network.
        switch (tm.getNetworkType()) {

            case TelephonyManager.NETWORK_TYPE_UMTS: // 3G
            case TelephonyManager.NETWORK_TYPE_HSDPA: // 3G
            case TelephonyManager.NETWORK_TYPE_HSUPA: // 3G
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0: // 3G
            case TelephonyManager.NETWORK_TYPE_EVDO_A: // 3G
            case TelephonyManager.NETWORK_TYPE_HSPAP: // 3G
            case TelephonyManager.NETWORK_TYPE_EVDO_B: // 3G
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3G";

            // 4G
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";

            case TelephonyManager.NETWORK_TYPE_GPRS: // 2G
            case TelephonyManager.NETWORK_TYPE_EDGE: // 2G
            case TelephonyManager.NETWORK_TYPE_CDMA: // 2G
            case TelephonyManager.NETWORK_TYPE_1xRTT: // 2G
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";

            default:
                return "";
        }
    }

    private static String intToIp(int ip) {
        return (ip & 0xFF) + "."
                + ((ip >>> 8) & 0xFF) + "."
                + ((ip >>> 16) & 0xFF) + "." + ((ip >>> 24) & 0xFF);
    }

    public static String getIpAddress(Context context) {
        String networkType = NetworkStatus2.getNetworkType3(context);
        String address = "";
        // NONE leaves the address as an empty string.
        if (networkType.equals("NONE")) {
        } else if (networkType.equals("WIFI")) {
            address = getWifiGateway(context);
        } else {
            address = readGatewayIp();
        }
        return address;
    }

    private static String getWifiGateway(Context context) {
        WifiManager wifiManager =
                (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        return intToIp(dhcpInfo.gateway);
    }

    /**
     * Returns the first output line of getprop for the eth0 DHCP gateway property; an IOException
     * gives an empty string, and a process with no output gives null.
     */
    private static String readGatewayIp() {
        String result = "";
        BufferedReader reader = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("getprop dhcp.eth0.gateway");

            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            result = reader.readLine();

            if (result != null && !TextUtils.isEmpty(result)) {
                return result;
            }

        } catch (IOException e) {
            return "";
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                // exitValue throws IllegalThreadStateException while the child is still running;
                // the catch below swallows that, so the process is not waited for.
                if (process != null) process.exitValue();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // the process may still be running
            }
        }
        return result;
    }
}
