/*
 * Base activity for live class screens. On creation it initialises the shared TICManager singleton
 * with the IM app ID, registers itself for IM status and network callbacks, and subscribes to
 * connectivity broadcasts. onDestroy removes each of these registrations again. Subclasses
 * override the empty hooks to react to connection and network changes.
 */
package com.zalbevia.student.live_class.ticsdk.trtcdemo.activities;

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
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.live_class.ticsdk.core.TICManager;

public class ClassLiveBaseActvity extends BaseActivity implements TICManager.TICIMStatusListener, TICManager.TICIMNetListener {

    /**
     * Uses the runtime class name, so log lines name the concrete subclass rather than this base
     * class.
     */
    final String TAG = getClass().getSimpleName();

    protected static final String USER_ID = "USER_ID";
    protected static final String USER_SIG = "USER_SIG";

    /**
     * 即时通信组件
     */
    protected TICManager mTicManager;

    /**
     * 当前用户 ID
     */
    protected String mUserID;

    /**
     * 当前用户签名
     */
    protected String mUserSig;

    /**
     * 房间号
     */
    protected int mRoomId;

    /**
     * 当前用户角色
     */
    protected int mUserRole;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The manager is initialised before the listeners are added, and this happens on every
        // onCreate.
        mTicManager = TICManager.getInstance();
        mTicManager.init(this, BuildConfig.NEW_IM_APPID);
        mTicManager.addIMStatusListener(this);
        mTicManager.addIMNetListener(this);

        // The receiver registered here must be unregistered in onDestroy, or Android reports a
        // leaked receiver when the activity is destroyed.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkStateChangeReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Removing both listeners stops the singleton manager from keeping a reference to, and
        // calling back into, a destroyed activity.
        mTicManager.removeIMStatusListener(this);
        mTicManager.removeIMNetListener(this);

        unregisterReceiver(networkStateChangeReceiver);
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected(int errorCode, String errorMsg) {
    }

    @Override
    public void onTICForceOffline() {
        // A forced offline and an expired signature both pass their string resource to postToast
        // with showToast set to true.
        postToast(Utils.getApp().getString(R.string.st_string_id1004), true);
    }

    @Override
    public void onTICUserSigExpired() {
        postToast(Utils.getApp().getString(R.string.st_string_id1005), true);
    }

    /**
     * Called on every connectivity broadcast. isMobile is true only when Wi-Fi is not connected and
     * a network is connected, so an offline device reports false.
     */
    protected void onNetworkStateChange(boolean isMobile) {

    }

    BroadcastReceiver networkStateChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // On Wi-Fi this passes false; with only mobile data connected it passes true.
            onNetworkStateChange(!NetworkUtils.isWifiConnected() && NetworkUtils.isConnected());
        }
    };

    protected void postToast(String message) {
    }
    /**
     * Writes the message to the log at info level under TAG.
     */
    protected void postToast(String message, boolean showToast) {
        Log.i(TAG, message);
    }
}
