/*
 * Static helpers that turn millisecond timestamps and durations into display strings, do calendar
 * arithmetic in the default time zone, format file sizes, copy files, split and join lists, build
 * divider views for lists and set fields by reflection. Many date patterns are read from string
 * resources through the application context that blankj Utils.getApp returns, so those methods
 * need the app to be initialised. The methods keep no shared state, and each call builds its own
 * SimpleDateFormat. GetDateStrWithTimeInteval builds on GetSingleTypeString and getWeeOfToday, and
 * getWeekOfDate returns the 0-based index that getWeekStr reads.
 */
package com.zalbevia.student.utils;

import com.zalbevia.teacher.utils.ViewUtils;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommonUtils {

    /**
     * Selectors for GetSingleTypeString; any other value makes it return an empty string.
     */
    public final static int TYPE_YEAR = 1;
    public final static int TYPE_MONTH = 2;
    public final static int TYPE_DAY = 3;

    /**
     * 根据时间戳和类型获取当前日期的单一数字
     *
     * @param time    时间戳
     * @param timeTpe time的类型
     */
    public static String GetSingleTypeString(long time, int timeTpe) {
        // Stays null for an unknown type, and the return below turns that into "" rather than an
        // exception; the date is read in the default time zone.
        SimpleDateFormat simpleDateFormat = null;
        switch (timeTpe) {
            case TYPE_YEAR:
                simpleDateFormat = new SimpleDateFormat("yyyy");
                break;

            case TYPE_MONTH:
                simpleDateFormat = new SimpleDateFormat("MM");
                break;

            case TYPE_DAY:
                simpleDateFormat = new SimpleDateFormat("dd");
                break;
        }
        return simpleDateFormat != null ? simpleDateFormat.format(new Date(time)) : "";
    }

    /**
     * @param time 日期时间
     * @return 返回多久之前的时间
     */
    public static String GetDateStrWithTimeInteval(long time) {
        // The branches are tried in order: future, other year, other month, then today, yesterday,
        // the day before, and older days of the same month. Year and month are compared as
        // formatted strings of now and of time.
        long todayTime = System.currentTimeMillis();
        //未来时间,直接按时间显示
        if (time > todayTime) {
            // Future times and times in another year share the same resource pattern.
            return new SimpleDateFormat(Utils.getApp().getString(R.string.st_string_id1487)).format(new Date(time));
        }

        //年份不同
        if (!GetSingleTypeString(todayTime, TYPE_YEAR).equals(GetSingleTypeString(time, TYPE_YEAR))) {
            return new SimpleDateFormat(Utils.getApp().getString(R.string.st_string_id1487)).format(new Date(time));
        }
        
        //月份不同
        if (!GetSingleTypeString(todayTime, TYPE_MONTH).equals(GetSingleTypeString(time, TYPE_MONTH))) {
            // Because this month test comes first, a time from yesterday that lies in the previous
            // month, as when today is the 1st, takes this branch and not the yesterday one.
            return new SimpleDateFormat(Utils.getApp().getString(R.string.st_string_id1491)).format(new Date(time));
        }
        
        long todayWee = getWeeOfToday();
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        //今天
        if (time >= todayWee) {
            return Utils.getApp().getString(R.string.st_string_id1488) + format.format(new Date(time));
        }
        //昨天
        else if (time >= todayWee - 86400000) {
            return Utils.getApp().getString(R.string.st_string_id1489) + format.format(new Date(time));
        }
        //前天
        else if (time >= todayWee - 172800000) {
            return Utils.getApp().getString(R.string.st_string_id1490) + format.format(new Date(time));
        }
        
        // Older days of the current month fall through to the same pattern as the other-month
        // case.
        return new SimpleDateFormat(Utils.getApp().getString(R.string.st_string_id1491)).format(new Date(time));
    }

    /**
     * 返回当天凌晨的时间戳
     */
    private static long getWeeOfToday() {
        // Midnight at the start of today in the default time zone, used as the boundary for the
        // today, yesterday and day-before branches.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * 获取当前日期格式字符串
     *
     * @param time long 日期时间
     */
    public static String GetDateString(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat(Utils.getApp().getString(R.string.st_string_id2387));
        return sdf.format(new Date(time));
    }

    /**
     * Reads minutes and seconds from the date in the default time zone, so the hours of a duration
     * are not shown.
     */
    public static String GetMinString(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        return sdf.format(new Date(time));
    }

    /**
     * 获取当前日期格式字符串
     *
     * @param time long 日期时间
     */
    public static String GetChineseDateString(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat(Utils.getApp().getString(R.string.st_string_id1494));
        return sdf.format(new Date(time));
    }

    public static String GetMonthDateAndTimeString(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM.dd HH:mm");
        return sdf.format(new Date(time));
    }

    /**
     * 获取当前日期格式字符串
     *
     * @param time long 日期时间
     */
    public static String GetChineseDateDotString(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat(Utils.getApp().getString(R.string.st_string_id1495));
        return sdf.format(new Date(time));
    }

    /**
     * 获取当前日期格式字符串
     *
     * @param time long 日期时间
     */
    public static String GetDateAndTimeString(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat(Utils.getApp().getString(R.string.st_string_id2386));
        return sdf.format(new Date(time));
    }

    /**
     * 获取当前日期格式字符串
     *
     * @param time long 日期时间
     */
    public static String GetDateTimeString(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat(Utils.getApp().getString(R.string.st_string_id2385));
        return sdf.format(new Date(time));
    }

    /**
     * 获取当前日期字符串格式
     */
    public static String GetDateDotString(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat(Utils.getApp().getString(R.string.st_string_id2384));
        return sdf.format(new Date(time));
    }
    
    public static String GetHourMinSecString(long time) {
        // 毫秒转换秒
        long time_second = time / 1000;
        // 小时
        int hour = (int) (time_second / 3600);
        // 分钟
        int minute = (int) ((time_second - hour * 60 * 60) / 60);
        // 秒
        int second = (int) (time_second - hour * 60 * 60 - minute * 60);

        // Each part is written with a trailing colon and the last one is cut off below, giving
        // "01:02:05"; 100 hours or more prints with more digits.
        String string = "";
        // 小时
        string += (hour < 10 ? "0" : "") + hour + ":";
        // 分钟
        string += (minute < 10 ? "0" : "") + minute + ":";
        // 秒
        string += (second < 10 ? "0" : "") + second + ":";
        string = string.substring(0, string.length() - 1);

        return string;
    }

    public static String GetCommonDateAndTimeString(long time, String format) {
        // format is any SimpleDateFormat pattern; an invalid pattern makes the constructor throw
        // IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(time));
    }

    /**
     * 判断是不是在同一年
     *
     * @param time1 需要比较的时间
     * @param time  当前时间
     */
    public static boolean isSameYear(long time1, long time) {
        // Years are compared in the default time zone, so two times a few minutes apart around New
        // Year count as different years.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(time1);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(time);
        if (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)) {
            return true;
        }
        return false;
    }

    /**
     * 转化为天数和小时数
     *
     * @param time 毫秒
     */
    public static String resolveTimeDateStr(long time) {
        // Under one hour the fixed resource text is returned. Otherwise the result is whole days,
        // then the leftover whole hours: 90000000 ms gives 1 day (86400000) and 3600000 / 3600000
        // = 1 hour.
        String result = Utils.getApp().getString(R.string.st_string_id1498);
        if (time >= 60 * 60 * 1000) {
            result = time / (24 * 60 * 60 * 1000) + Utils.getApp().getString(R.string.st_string_id375) + time % (24 * 60 * 60 * 1000) / (60 * 60 * 1000)
                    + Utils.getApp().getString(R.string.st_string_id656);
        }
        return result;
    }
    public static String GetMonthStr(int month) {
        // month is a 0-based index, as from Calendar.MONTH, and values outside 0 to 11 throw
        // ArrayIndexOutOfBoundsException; the array is rebuilt from resources on every call.
        String[] monthArrs = new String[]{
                Utils.getApp().getString(R.string.st_string_id2355),
                Utils.getApp().getString(R.string.st_string_id2356),
                Utils.getApp().getString(R.string.st_string_id2357),
                Utils.getApp().getString(R.string.st_string_id2358),
                Utils.getApp().getString(R.string.st_string_id2359),
                Utils.getApp().getString(R.string.st_string_id2360),
                Utils.getApp().getString(R.string.st_string_id2361),
                Utils.getApp().getString(R.string.st_string_id2362),
                Utils.getApp().getString(R.string.st_string_id2363),
                Utils.getApp().getString(R.string.st_string_id2364),
                Utils.getApp().getString(R.string.st_string_id2365),
                Utils.getApp().getString(R.string.st_string_id2366)};
        return monthArrs[month];
    }

    public static String GetArabicMonthStr(int month) {
        // Takes the same 0-based index as GetMonthStr, but over a second set of twelve resource
        // strings.
        String[] monthArrs = new String[]{
                Utils.getApp().getString(R.string.st_string_id2367),
                Utils.getApp().getString(R.string.st_string_id2368),
                Utils.getApp().getString(R.string.st_string_id2369),
                Utils.getApp().getString(R.string.st_string_id2370),
                Utils.getApp().getString(R.string.st_string_id2371),
                Utils.getApp().getString(R.string.st_string_id2372),
                Utils.getApp().getString(R.string.st_string_id2373),
                Utils.getApp().getString(R.string.st_string_id2374),
                Utils.getApp().getString(R.string.st_string_id2375),
                Utils.getApp().getString(R.string.st_string_id2376),
                Utils.getApp().getString(R.string.st_string_id2377),
                Utils.getApp().getString(R.string.st_string_id2378)};
        return monthArrs[month];
    }

    /**
     * 获得当前日期与本周日相差的天数
     */
    public static Integer getWeekOfDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this yields 0 to 6 with Sunday
        // as 0, which is the index getWeekStr expects.
        return cal.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * 获得指定日期与本周日相差的天数
     */
    public static int getWeekOfDate(int year, int month, int day) {
        // Starts from now, so the time of day is kept. month is 0-based like Calendar.MONTH, so
        // main's 6 means the seventh month, and an out-of-range day rolls into the next month
        // under the lenient default calendar.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, day);
        return cal.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * 获取当前日期是星期几
     *
     * @param day 星期下标
     * @return 当前日期是星期几
     */
    public static String getWeekStr(int day) {
        // day must be 0 to 6, as getWeekOfDate returns it, and other values throw
        // ArrayIndexOutOfBoundsException.
        String[] weekOfDays = new String[]{
                Utils.getApp().getString(R.string.st_string_id1236),
                Utils.getApp().getString(R.string.st_string_id592),
                Utils.getApp().getString(R.string.st_string_id593),
                Utils.getApp().getString(R.string.st_string_id594),
                Utils.getApp().getString(R.string.st_string_id595),
                Utils.getApp().getString(R.string.st_string_id596),
                Utils.getApp().getString(R.string.st_string_id1504)};
        return weekOfDays[day];
    }

    public static String GetFileSizeStr(long length) {
        // Units are decimal (1000, not 1024) and the bounds are strict: 1000 gives "1000 B", 1500
        // gives "1.50 KB" and 2500000 gives "2.50 MB". The decimal separator follows the default
        // locale.
        if (length > 1000000000) {
            return String.format("%.2f GB", length / 1000000000d);
        } else if (length > 1000000) {
            return String.format("%.2f MB", length / 1000000d);
        } else if (length > 1000) {
            return String.format("%.2f KB", length / 1000d);
        } else {
            return String.format("%d B", length);
        }
    }

    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径 如：c:/fqf.txt
     * @param newPath String 复制后路径 如：f:/fqf.txt
     * @return boolean
     */
    public static boolean copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            // When the source does not exist nothing is copied, yet the method still returns true;
            // false only comes from an exception, such as an unwritable newPath.
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                // Copies in 15 KB chunks and prints the running byte total after each chunk; an
                // existing newPath is overwritten.
                byte[] buffer = new byte[15 * 1024];
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; //字节数 文件大小
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            }
            return true;
        } catch (Exception e) {
            System.out.println(Utils.getApp().getString(R.string.st_string_id1518));
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Each element is followed by a space, so ["a","b"] gives "a b " with a trailing space; null
     * or empty gives "".
     */
    public static String ListToString(List<String> contents) {
        StringBuffer buffer = new StringBuffer();
        if (contents != null && contents.size() > 0) {
            for (int i = 0; i < contents.size(); i++) {
                buffer.append(contents.get(i));
                buffer.append(" ");
            }
        }
        return buffer.toString();
    }

    public static String GetFormatVideoLengthStr(long length) {
        String result;
        long len = length / 1000;
        // From 100 minutes up, the minutes are printed unpadded: 6000000 ms gives 6000 s and
        // "100:00", while 5999000 ms gives "99:59".
        if (len >= 100 * 60) {
            result = (len / 60) + ":" + String.format(Locale.CHINA, "%02d", len % 60);
        } else {
            result = String.format(Locale.CHINA, "%02d:%02d", len / 60, len % 60);
        }
        return result;
    }
    
    /**
     * @param context 上下文
     * @return 分割线View
     */
    public static View GetListViewDivider(Context context) {
        // Uses a height of 1 dp.
        return GetListViewDivider(context, 1);
    }

    public static View GetListViewDivider(Context context, int height) {
        // Inflated without a parent, and given AbsListView.LayoutParams so the view can be added
        // as a list header or footer; the height is converted from dp with ViewUtils.dp2px.
        View view = LayoutInflater.from(context).inflate(R.layout.divider, null);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(context, height)));
        return view;
    }

    public static View GetListViewDivider(Context context, int height, int colorId) {
        View view = LayoutInflater.from(context).inflate(R.layout.divider, null);
        // The divider layout must hold a view with id root, and that view's background takes the
        // colour resource colorId.
        view.findViewById(R.id.root).setBackgroundColor(ContextCompat.getColor(context, colorId));
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(context, height)));
        return view;
    }

    /**
     * An empty strip dp high in the given colour, to space the parts of a list of views.
     */
    public static View createSpacer(Context context, int dp, int colorId) {
        View view = new View(context);
        // Uses plain ViewGroup.LayoutParams, unlike the AbsListView ones in GetListViewDivider.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(context, dp)));
        view.setBackgroundColor(ContextCompat.getColor(context, colorId));
        return view;
    }

    /**
     * A date as "yyyy-MM-dd".
     */
    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    /**
     * A play position or length in milliseconds as "mm:ss".
     */
    public static String formatTime(long millis) {
        // Negative input is clamped to 0, and minutes do not wrap into hours: 3725000 ms gives
        // "62:05".
        long totalSeconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    /**
     * Cuts the list into consecutive chunks of len elements and puts any shorter remainder last; a
     * null or empty list, or len below 1, gives a new empty list.
     */
    public static <T> List<List<T>> splitList(List<T> list, int len) {
        if (list == null || list.isEmpty() || len < 1) {
            return new ArrayList<>();
        }

        List<List<T>> result = new ArrayList<List<T>>();
        int size = list.size();
        // Worked example: size 7 and len 3 give count 2, so the chunks are [0,3) and [3,6), and
        // the remainder check adds [6,7).
        int count = size / len;

        for (int i = 0; i < count; i++) {
            // subList returns views backed by the source list, so a structural change to the
            // source afterwards makes these chunks unusable.
            List<T> subList = list.subList(i * len, len * (i + 1));
            result.add(subList);
        }
        // 剩余不足len的部分
        if (len * count < size) {
            List<T> subList = list.subList(len * count, size);
            result.add(subList);
        }

        return result;
    }

    /**
     * 去除最后无效的0
     * 防止出现这样 020.0，010.0
     */
    public static String getDecimalStrOfLastNoZero(double value) {
        // Double.toString followed by toPlainString avoids scientific notation: 1.0E-5 becomes
        // "0.000010", and then "0.00001" after trimming.
        String s = new BigDecimal(Double.toString(value)).toPlainString();
        // The dot check keeps whole numbers such as "100" from losing their zeros; "20.0" becomes
        // "20." and then "20", and "1.50" becomes "1.5".
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", ""); //去掉多余的0
            s = s.replaceAll("[.]$", ""); //如最后一位是 . 则去掉
        }
        return s;
    }
    
    /**
     * Clock time of day, e.g. "14:05".
     */
    public static String GetTimeString(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(new Date(time));
    }

    /**
     * Month and day with the time, without the year, e.g. "03-15 14:05".
     */
    public static String GetSimpleDateAndTimeString(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        return sdf.format(new Date(time));
    }

    /**
     * Full date and time in Chinese form, e.g. "2024年03月15日 14:05".
     */
    public static String GetChineseAllDataString(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        return sdf.format(new Date(time));
    }

    /**
     * Month heading of a list, e.g. "2024-03".
     */
    public static String GetMonthString(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        return sdf.format(new Date(time));
    }

    /**
     * Day of the week in the default locale, e.g. "Friday".
     */
    public static String GetWeekString(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
        return sdf.format(new Date(time));
    }

    /**
     * Month and day, e.g. "03-15".
     */
    public static String GetDayString(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        return sdf.format(new Date(time));
    }

    /**
     * A time of day given in seconds after midnight, e.g. 30600 gives "08:30".
     */
    public static String getOffsetTimeStr(long second) {
        // Seconds below a whole minute are dropped and hours wrap at 24: 90000 s gives 1500 min,
        // and 25 % 24 = 1 gives "01:00".
        long minutes = second / 60;
        return String.format(Locale.CHINA, "%02d:%02d", (minutes / 60) % 24, minutes % 60);
    }

    /**
     * Length of a live broadcast as hours, minutes and seconds, e.g. 3725000 ms gives "01:02:05".
     */
    public static String GetFormatLiveLengthStr(long length) {
        long len = length / 1000;
        // Hours do not wrap, so 360000000 ms gives "100:00:00".
        return String.format(Locale.CHINA, "%02d:%02d:%02d", len / 3600, len % 3600 / 60, len % 60);
    }

    /**
     * Midnight at the start of the given date's day.
     */
    public static Date getStartOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(time1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(time2);
        // Both year and day-of-year must match in the default time zone; day-of-year alone would
        // match the same date in different years.
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The given time moved by a number of days (negative moves back).
     */
    public static long changeDay(long time, int day) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        // Adds calendar days, so the clock time is kept and month and year ends roll over, rather
        // than adding fixed 86400000 ms steps.
        cal.add(Calendar.DAY_OF_MONTH, day);
        return cal.getTimeInMillis();
    }

    /**
     * Sets the named field of the object by reflection, searching its superclasses too. When the
     * object is a collection the field is set on every element.
     */
    public static void setFieldValue(Object object, String fieldName, Object value) {
        // A null object is ignored. A collection is not set itself; each element is handled
        // recursively, which includes nested collections.
        if (object == null) {
            return;
        }
        if (object instanceof Collection) {
            for (Object item : (Collection<?>) object) {
                setFieldValue(item, fieldName, value);
            }
            return;
        }
        // Walks from the runtime class up through its superclasses and stops at the first class
        // that declares the name. If no class has the field, nothing happens and no error is
        // raised.
        for (Class<?> clazz = object.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(object, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException | IllegalArgumentException e) {
                // A type mismatch or access failure is printed and the search stops without trying
                // superclasses.
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Prints today's 0 to 6 week index and the index for the sample date.
     */
    public static void main(String[] args) {
        System.out.println(getWeekOfDate());
        System.out.print(getWeekOfDate(2017, 6, 12));
    }
}
