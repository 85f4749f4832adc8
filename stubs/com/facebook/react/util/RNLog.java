// Stand-in for React Native (com.facebook.react.util.RNLog): React Native's warnings and errors
// log.
package com.facebook.react.util;

import android.util.Log;

import com.facebook.react.common.ReactConstants;

public class RNLog {
    public static void e(String message) {
        Log.e(ReactConstants.TAG, message);
    }
}
