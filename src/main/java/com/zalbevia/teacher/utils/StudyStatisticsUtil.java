/*
 * Builds inputs for the statistics screens. getFromTimeAndToTime turns selected dates into a
 * millisecond range. getInstructParams pairs the teacher token with a page name, and getWebUrl
 * turns such params into a query string on the statistics page URL, encoding each value as UTF-8.
 */
package com.zalbevia.teacher.utils;

import android.util.Pair;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.TeacherManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared pieces of the study statistics screens: the period of the chosen dates and the url of
 * the statistics web pages.
 */
public class StudyStatisticsUtil {

    /**
     * The period the chosen dates cover: from 00:00 of the first date to the last millisecond of
     * the last one (one date gives that single day). No dates means today.
     */
    public static Pair<Long, Long> getFromTimeAndToTime(List<Date> dates) {
        // Only the first and last entries are used, so the list is expected in ascending order.
        // Example: dates on the 3rd and the 5th give 00:00:00.000 of the 3rd to 23:59:59.999 of
        // the 5th, in the device's default time zone.
        Date first = dates == null || dates.isEmpty() ? new Date() : dates.get(0);
        Date last = dates == null || dates.isEmpty() ? first : dates.get(dates.size() - 1);
        Calendar from = Calendar.getInstance();
        from.setTime(first);
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        Calendar to = Calendar.getInstance();
        to.setTime(last);
        to.set(Calendar.HOUR_OF_DAY, 23);
        to.set(Calendar.MINUTE, 59);
        to.set(Calendar.SECOND, 59);
        to.set(Calendar.MILLISECOND, 999);
        return new Pair<>(from.getTimeInMillis(), to.getTimeInMillis());
    }

    /**
     * Params of an explanation page of the statistics site, e.g. "ClassListDesc".
     */
    public static HashMap<String, Object> getInstructParams(String routerName) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", TeacherManager.GetInstance().getToken());
        params.put("routerName", routerName);
        return params;
    }

    /**
     * The statistics site's page for the params (routerName picks the page), on the web root of
     * the base url.
     */
    public static String getWebUrl(HashMap<String, Object> params) {
        StringBuilder url = new StringBuilder(GlobalSettingManager.GetBaseUrl(Utils.getApp()).replace("/api/", ""))
                .append("/web/teacher_stats_v2/index.vhtml");
        char separator = '?';
        if (params != null) {
            // HashMap iteration order is not fixed, so the parameter order in the URL can vary.
            // Null values are skipped, and the first value kept gets the '?' separator.
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                url.append(separator).append(entry.getKey()).append('=').append(encode(String.valueOf(entry.getValue())));
                separator = '&';
            }
        }
        return url.toString();
    }

    private static String encode(String value) {
        try {
            // The Java platform is required to support UTF-8, so the fallback never runs. Spaces
            // come out as '+'.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
