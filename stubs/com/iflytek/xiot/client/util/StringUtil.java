// Stand-in for the iFlytek XIoT SDK's string helper (com.iflytek.xiot.client.util.StringUtil), which
// LiveHomeActivity imports but which exists nowhere.
package com.iflytek.xiot.client.util;

public class StringUtil {

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
