/*
 * Reports whether the manufacturer from blankj DeviceUtils is exactly "TTLX", case-sensitive.
 */
package com.zalbevia.student.utils;

/**
 * 用于判断设备的工具类，各种情况的判断
 */

public class DeviceUtil {
    public static boolean isTTLXMonitor() {
        if(com.blankj.utilcode.util.DeviceUtils.getManufacturer().equals("TTLX")){
            return true;
        }
        return false;
    }
}
