// Stand-in for COS's small preference store (com.tencent.cos.xml.utils.SharePreferenceUtils):
// string values in one SharedPreferences file.
package com.tencent.cos.xml.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtils {
    private final SharedPreferences mPreferences;

    private SharePreferenceUtils(Context context) {
        mPreferences = context.getSharedPreferences("cos_xml_preferences", Context.MODE_PRIVATE);
    }

    public static SharePreferenceUtils instance(Context context) {
        return new SharePreferenceUtils(context);
    }

    public boolean updateValue(String key, String value) {
        return mPreferences.edit().putString(key, value).commit();
    }

    public String getValue(String key) {
        return mPreferences.getString(key, null);
    }
}
