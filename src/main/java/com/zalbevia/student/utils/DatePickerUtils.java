/*
 * Links NumberPickers for year, month, day and one smaller unit, so that turning a picker past its
 * end steps the next larger picker by one, and the range of the day picker follows the chosen year
 * and month. intiNumberPicker sets a picker's range and installs a listener that calls
 * updateNumberPicker. That method sets the new value, picks the parent picker by type (1 to day, 2
 * to month, 3 to year), and for types 1 to 3 calls itself with type + 1. The chain therefore
 * always ends at type 4, which only refits the day range.
 */
package com.zalbevia.student.utils;

import android.widget.NumberPicker;

import java.util.Calendar;

public class DatePickerUtils {


    /**
     * 获取这个月的天数
     *
     * @param year  年
     * @param month 月份
     */
    public static int getDayNum(int year, int month) {
        Calendar cal = Calendar.getInstance();
        // Setting the day to 1 first stops a current date such as the 31st from rolling over when
        // a shorter month is set. month is 1-based here, hence month - 1.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        //指定年份
        cal.set(Calendar.YEAR, year);

        //指定月份
        cal.set(Calendar.MONTH, month - 1);

        //返回这个月的天数
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 初始化每个NumberPicker的最大值，最小值
     *
     * @param type        每个picker的类型：1为比日小的单位，2为日，3为月，4为年
     * @param yearPicker  年份的NumberPicker
     * @param monthPicker 月份的NumberPicker
     * @param dayPicker   日的NumberPicker
     */
    public static void intiNumberPicker(final NumberPicker picker, final int minValue, final int maxValue, final int defaultValue,
                                        final int type, final NumberPicker yearPicker, final NumberPicker monthPicker, final NumberPicker dayPicker) {

        setNumberPickerRange(picker, minValue, maxValue, defaultValue);

        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int preValue, int nowValue) {
                // 日的最大值随年月变化
                if (type == 2) {
                    // The day picker's wrap is judged against the real month length, so in a
                    // 30-day month, going from 30 to 1 counts as a wrap.
                    int maxDaysInYear = DatePickerUtils.getDayNum(yearPicker.getValue(), monthPicker.getValue());
                    updateNumberPicker(numberPicker, minValue, maxDaysInYear, preValue, nowValue, type, yearPicker, monthPicker, dayPicker);
                } else {
                    updateNumberPicker(numberPicker, minValue, maxValue, preValue, nowValue, type, yearPicker, monthPicker, dayPicker);
                }

            }
        });


        picker.setWrapSelectorWheel(true);
    }

    /**
     * 设置picker的值，首尾翻转时联动更新上一级的picker，年份变化后修正日的范围
     *
     * @param picker      这次滑动picker
     * @param minValue    PICKER的最小值
     * @param maxValue    PICKER的最大值
     * @param preValue    上一次改动的值
     * @param nowValue    改变的值
     * @param type        改变的picker的类型：1为比日小的单位，2为日，3为月，4为年
     * @param yearPicker  年份的NumberPicker
     * @param monthPicker 月份的NumberPicker
     * @param dayPicker   日的NumberPicker
     */
    public static void updateNumberPicker(final NumberPicker picker, final int minValue, final int maxValue, final int preValue,
                                          final int nowValue, final int type, final NumberPicker yearPicker, final NumberPicker monthPicker, final NumberPicker dayPicker) {

        // Type 4 leaves updatePicker null; the type <= 3 test below keeps it from being used.
        NumberPicker updatePicker = null;
        int minUp = 0;
        int maxUp = 0;
        picker.setValue(nowValue);

        switch (type) {
            case 1:
                updatePicker = dayPicker;
                minUp = 1;
                maxUp = getDayNum(yearPicker.getValue(), monthPicker.getValue());
                break;
            case 2:
                updatePicker = monthPicker;
                minUp = 1;
                maxUp = 12;
                break;
            case 3:
                updatePicker = yearPicker;
                // The year values used only when a month wrap rotates the year, so stepping past
                // 2200 gives 1800.
                minUp = 1800;
                maxUp = 2200;
                break;
            case 4:
                /**
                 * 年份变化后，需要按当前年月更新日的最大值
                 */
                setNumberPickerRange(dayPicker, 1, getDayNum(yearPicker.getValue(), monthPicker.getValue()), dayPicker.getValue());
                break;
        }

        /**
         * 修改完当前picker之后 上一级picker需要修改的逻辑
         */

        if (type <= 3) {
            // Going from max to min is a forward wrap and moves the parent up one, with
            // getRotateValue wrapping it in turn; going from min to max moves it down one. For
            // example, month 12 to 1 moves the year up by one.
            if (nowValue == minValue && preValue == maxValue) {
                updateNumberPicker(updatePicker, minUp, maxUp, updatePicker.getValue(), getRotateValue(minUp, maxUp, updatePicker.getValue() + 1), type + 1,
                        yearPicker, monthPicker, dayPicker);
            } else if (preValue == minValue && nowValue == maxValue) {
                updateNumberPicker(updatePicker, minUp, maxUp, updatePicker.getValue(), getRotateValue(minUp, maxUp, updatePicker.getValue() - 1), type + 1,
                        yearPicker, monthPicker, dayPicker);
            } else {
                // With no wrap the parent keeps its value, but the call still passes up the chain
                // so that a change reaches type 4 and the day range is refitted.
                updateNumberPicker(updatePicker, minUp, maxUp, updatePicker.getValue(), updatePicker.getValue(), type + 1,
                        yearPicker, monthPicker, dayPicker);
            }
        }
    }

    /**
     * @param picker 更新的picker
     * @param minVal 最小值
     * @param maxVal 最大值
     */
    public static void setNumberPickerRange(NumberPicker picker, int minVal, int maxVal, int defaultVal) {

        // Only the upper bound clamps the default: day 31 becomes 30 when the new month has 30
        // days.
        picker.setMaxValue(maxVal);
        picker.setMinValue(minVal);
        picker.setValue(defaultVal > maxVal ? maxVal : defaultVal);
    }

    /**
     * @param min     这个类型中value最小值
     * @param max     这个类型中value最大值
     * @param nowData 这次滑动的数值
     */
    public static int getRotateValue(int min, int max, int nowData) {
        // Maps one step past either end to the opposite end: max + 1 gives min and min - 1 gives
        // max, and other values pass through unchanged.
        if (nowData == max + 1) {
            return min;
        }
        if (nowData == min - 1) {
            return max;
        }

        return nowData;
    }
}
