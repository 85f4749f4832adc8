// Stand-in for JPush (cn.jpush.android.api.JPushInterface), the cloud push service. There is no push
// server here: the alias calls are accepted and kept locally, and no message ever arrives.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static String sAlias;

    public static void init(Context context) {
        Log.d(TAG, "init");
    }

    /**
     * Reports no result here; JPush answers through JPushMessageReceiver.onAliasOperatorResult.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        sAlias = alias;
        Log.d(TAG, "setAlias " + sequence + ": " + alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        Log.d(TAG, "deleteAlias " + sequence + ": " + sAlias);
        sAlias = null;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
