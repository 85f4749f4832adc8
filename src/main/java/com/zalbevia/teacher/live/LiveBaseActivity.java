/*
 * Base screen for live features that reacts to app-wide events. An in-process "EXIT_APP" broadcast
 * and a forced-offline notice from the IM SDK each show the same confirm dialog, whose button
 * quits through SelectRoleActivity.QuitFromTeacher. Connectivity changes become a mobile-data flag
 * passed to onNetworkStateChange, an empty hook for subclasses. Both receivers are registered in
 * onCreate and unregistered in onDestroy. shareLive fetches share data for a room or a recording
 * on each dialog tap and forwards it to one of two share targets.
 */
package com.zalbevia.teacher.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.Utils;
import com.tencent.imsdk.TIMUserStatusListener;
import com.zalbevia.common.SelectRoleActivity;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.ShareInfoResponse;
import com.zalbevia.teacher.response.vo.Liveroom;
import com.zalbevia.teacher.utils.DialogUtils;

public class LiveBaseActivity extends BaseActivity implements TIMUserStatusListener{
    /**
     * Local in-process broadcast manager; the exit receiver has to be unregistered from this same
     * instance, not through the activity.
     */
    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mExitBroadcastReceiver;
    /**
     * Registered on the activity's own context for system connectivity broadcasts, unlike the exit
     * receiver.
     */
    private BroadcastReceiver networkStateChangeReceiver;


    public class ExitBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("EXIT_APP")){
               onReceiveExitMsg();
            }
        }
    }

    public class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // true when connected over mobile data (Wi-Fi not connected)
            onNetworkStateChange(!NetworkUtils.isWifiConnected() && NetworkUtils.isConnected());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

        mExitBroadcastReceiver = new ExitBroadcastReceiver();
        networkStateChangeReceiver = new NetworkChangeReceiver();

        // Only intents sent through LocalBroadcastManager inside this process reach the exit
        // receiver; a system-wide broadcast with the same action does not.
        mLocalBroadcastManager.registerReceiver(mExitBroadcastReceiver, new IntentFilter("EXIT_APP"));

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Context registration, so onDestroy has to call unregisterReceiver or the activity leaks
        // this receiver.
        registerReceiver(networkStateChangeReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocalBroadcastManager.unregisterReceiver(mExitBroadcastReceiver);
        unregisterReceiver(networkStateChangeReceiver);
    }

    /**
     * Only the dialog's confirm button quits. Subclasses may override this method, but
     * onForceOffline builds its own dialog and is not affected by such an override.
     */
    protected void onReceiveExitMsg(){
        showConfirmDialog(Utils.getApp().getString(R.string.te_string_id1165), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectRoleActivity.QuitFromTeacher(mActivity);
            }
        });
    }

    /**
     * Empty by default, so screens that don't override it ignore connectivity changes.
     */
    protected void onNetworkStateChange(boolean enable){

    }

    /**
     * The first listener shares to friends, the second to the timeline. Each tap requests fresh
     * share info: shareLiveRoom when isLive, shareRecord otherwise, both keyed by liveroom.id. A
     * failed request goes to handleNetworkFailure and nothing is shared. The parameters are final
     * because the anonymous listeners capture them.
     */
    protected void shareLive(final Liveroom liveroom, final boolean isLive){
        showShareDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLive){
                    networkManager.shareLiveRoom(liveroom.id, new RequestListener<ShareInfoResponse>() {
                        @Override
                        public void onSuccess(ShareInfoResponse response) {
                            shareToWxFriends(response);
                        }

                        @Override
                        public void onFailure(BaseException e, Throwable rawException) {
                            networkManager.handleNetworkFailure(e, rawException);
                        }
                    });
                }else{
                    networkManager.shareRecord(liveroom.id, new RequestListener<ShareInfoResponse>() {
                        @Override
                        public void onSuccess(ShareInfoResponse response) {
                            shareToWxFriends(response);
                        }

                        @Override
                        public void onFailure(BaseException e, Throwable rawException) {
                            networkManager.handleNetworkFailure(e, rawException);
                        }
                    });
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same request choice as the first listener, but the result goes to
                // shareToWxTimeline.
                if(isLive){
                    networkManager.shareLiveRoom(liveroom.id, new RequestListener<ShareInfoResponse>() {
                        @Override
                        public void onSuccess(ShareInfoResponse response) {
                            shareToWxTimeline(response);
                        }

                        @Override
                        public void onFailure(BaseException e, Throwable rawException) {
                            networkManager.handleNetworkFailure(e, rawException);
                        }
                    });
                }else{
                    networkManager.shareRecord(liveroom.id, new RequestListener<ShareInfoResponse>() {
                        @Override
                        public void onSuccess(ShareInfoResponse response) {
                            shareToWxTimeline(response);
                        }

                        @Override
                        public void onFailure(BaseException e, Throwable rawException) {
                            networkManager.handleNetworkFailure(e, rawException);
                        }
                    });
                }
            }
        });
    }

    /**
     * Thin wrapper so subclasses can show the mobile-data dialog with this activity as context.
     */
    protected void show4GDialog(boolean is4G, View.OnClickListener okListener, View.OnClickListener cancelListener){
        DialogUtils.show4GDialog(this, is4G, okListener, cancelListener);
    }

    /**
     * Called by the IM SDK through TIMUserStatusListener; shows the same dialog and quit action as
     * onReceiveExitMsg.
     */
    @Override
    public void onForceOffline(){
        showConfirmDialog(Utils.getApp().getString(R.string.te_string_id1165), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectRoleActivity.QuitFromTeacher(mActivity);
            }
        });
    }

    @Override
    public void onUserSigExpired() {
        //tls sig 校验过期
    }
}
