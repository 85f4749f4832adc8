/*
 * Maps the platform's Build.MANUFACTURER to one of the tag constants below; only Xiaomi and Huawei
 * are recognised, and any other maker yields OTHER_DEVICE.
 */
package com.zalbevia.student.utils;

import android.os.Build;

public class DeviceUtils {

    public static final String XIAO_MI = "XIAO_MI";
    public static final String OPPO = "OPPO";
    public static final String VIVO = "VIVO";
    public static final String SUMSANG = "SUMSANG";
    public static final String HUAWEI = "HUAWEI";
    public static final String OTHER_DEVICE = "OTHER_DEVICE";

    public static String getDeviceMANUFACTURER() {
        // The comparison ignores case, so "xiaomi" or "XIAOMI" both give XIAO_MI.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi"))
            return XIAO_MI;
        else if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI"))
            return HUAWEI;
        return OTHER_DEVICE;
    }

}
