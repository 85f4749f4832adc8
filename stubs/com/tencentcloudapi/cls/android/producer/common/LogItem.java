// Stand-in for one CLS log entry (com.tencentcloudapi.cls.android.producer.common.LogItem): a time
// in seconds and key/value fields in the order they were added.
package com.tencentcloudapi.cls.android.producer.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class LogItem {
    private final long mTime;
    private final Map<String, String> mContents = new LinkedHashMap<>();

    public LogItem(long time) {
        mTime = time;
    }

    public void PushBack(String key, String value) {
        mContents.put(key, value);
    }

    @Override
    public String toString() {
        return "time=" + mTime + " " + mContents;
    }
}
