/*
 * Detects repeated clicks by keeping the time, type and key of the last call in static fields.
 * Every call overwrites that state, so each check compares against the call just before it.
 */
package com.zalbevia.teacher.utils;

public class ClickFrequenceUtil {

    private static String curKey;
    private static int curClickType=-1;
    private static long  clickTimeStamp = 0;

    public static final int TYPE_OPEN_TRTC_STUDENT_CAMERA =1;

    /**
     *
     * @param key 防止连击问题 null表示不加key
     * @param clickType 需要检测的点击类型
     * @param minInterval 判断是否快速点击的最小时间间隔
     */
    public static boolean isFastClick(String key,int clickType,long minInterval) {
        boolean isFast = false;
        long time = System.currentTimeMillis();
        long duration = time - clickTimeStamp;
        // With a null key, only the type and time are compared, whatever key was stored. Example:
        // with a 500 ms interval, two calls of the same type 300 ms apart make the second one
        // return true.
        if (null==key && duration < minInterval && clickType == curClickType) {
            isFast = true;
        }else if(null!=key && duration < minInterval && clickType == curClickType && key.equals(curKey)){
            isFast = true;
        }
        curKey=key;
        clickTimeStamp = System.currentTimeMillis();
        curClickType=clickType;
        return isFast;
    }

}
