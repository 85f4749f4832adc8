/*
 * Holds a list of Period entries that describe active time ranges.
 */
package com.zalbevia.student.response.vo;

import java.util.List;

public class ActiveTime {

    // 活跃时间段
    public List<Period> periods;
}
