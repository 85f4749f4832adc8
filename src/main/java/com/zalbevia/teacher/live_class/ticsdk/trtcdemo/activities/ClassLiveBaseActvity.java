/*
 * A base screen for live classes that wires itself to the shared TICManager singleton and to
 * connectivity broadcasts. Creation initializes the manager with the build's IM app id, adds this
 * activity as both IM status and IM network listener, and registers a connectivity receiver.
 * Destruction removes all three in turn. Most callbacks are empty hooks for subclasses. An expired
 * user signature is logged, and each connectivity change is forwarded to onNetworkStateChange.
 */
package com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.BuildConfig;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.student.live_class.ticsdk.core.TICManager;

public class ClassLiveBaseActvity extends BaseActivity implements TICManager.TICIMStatusListener,
        TICManager.TICIMNetListener {
    protected static final String USER_SIG = "USER_SIG";
    protected static final String USER_ID = "USER_ID";
    /**
     * Uses the runtime class, so a subclass logs under its own simple name.
     */
    final String TAG = getClass().getSimpleName();

    protected TICManager mTicManager;
    protected long mRoomId;
    protected String mUserSig;
    protected String mUserID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTicManager = TICManager.getInstance();
        // The manager is initialized before the listeners are added to it.
        mTicManager.init(this, BuildConfig.NEW_IM_APPID);
        mTicManager.addIMStatusListener(this);
        mTicManager.addIMNetListener(this);
        // This registration is paired with the unregister in onDestroy; skipping either one breaks
        // that pairing.
        registerReceiver(networkStateChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTicManager.removeIMStatusListener(this);
        mTicManager.removeIMNetListener(this);
        unregisterReceiver(networkStateChangeReceiver);
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected(int code, String msg) {

    }

    @Override
    public void onTICForceOffline() {

    }

    @Override
    public void onTICUserSigExpired() {
        postToast(Utils.getApp().getString(R.string.te_string_id1272), true);
    }

    /**
     * Writes msg to the log at info level under TAG.
     */
    protected void postToast(String msg, boolean onlyLog) {
        Log.i(TAG, msg);
    }
    protected void postToast(String msg) {
    }

    BroadcastReceiver networkStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is true when some network is connected but Wi-Fi is not.
            onNetworkStateChange(!NetworkUtils.isWifiConnected() && NetworkUtils.isConnected());        }
    };
    /**
     * Called on every connectivity broadcast; subclasses override this to react.
     */
    protected void onNetworkStateChange(boolean is4G) {

    }
}
