/*
 * Base activity for live-room screens. It reacts to exit requests, to a forced-offline notice from
 * the Tencent IM SDK and to connectivity changes, and it offers sharing of a live room or its
 * recording. onCreate registers a local receiver for EXIT_APP and a system receiver for
 * connectivity changes, and onDestroy unregisters both, so the two calls must stay paired. An exit
 * request and a forced-offline notice both show the same confirm dialog, whose click listener
 * calls SelectRoleActivity.QuitFromStudent. Subclasses override onNetworkStateChange to react to
 * mobile-data connections and can call show4GDialog and shareLive.
 */
package com.zalbevia.student.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.Utils;
import com.tencent.imsdk.TIMUserStatusListener;
import com.zalbevia.common.SelectRoleActivity;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.ShareInfoResponse;
import com.zalbevia.student.response.vo.Liveroom;
import com.zalbevia.student.utils.DialogUtils;

public class LiveBaseActivity extends BaseActivity implements TIMUserStatusListener {

    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mExitBroadcastReceiver;
    private BroadcastReceiver networkStateChangeReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mExitBroadcastReceiver = new ExitBroadcastReceiver();
        networkStateChangeReceiver = new NetworkChangeReceiver();
        // The exit receiver goes through LocalBroadcastManager, so only broadcasts sent inside
        // this app's process reach it; the connectivity receiver is registered with the system.
        mLocalBroadcastManager.registerReceiver(mExitBroadcastReceiver, new IntentFilter("EXIT_APP"));
        registerReceiver(networkStateChangeReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver registered in onCreate is released here; the system receiver is tied to
        // this activity's context.
        mLocalBroadcastManager.unregisterReceiver(mExitBroadcastReceiver);
        unregisterReceiver(networkStateChangeReceiver);
    }

    public class ExitBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any EXIT_APP broadcast opens the exit confirmation through onReceiveExitMsg, which
            // subclasses can override.
            if (action.equals("EXIT_APP")) {
                onReceiveExitMsg();
            }
        }
    }

    protected void onReceiveExitMsg() {
        // Same dialog and action as onForceOffline.
        DialogUtils.showConfirmDialog(mActivity, Utils.getApp().getString(R.string.st_string_id945), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectRoleActivity.QuitFromStudent(mActivity);
            }
        });
    }

    /**
     * Forwards showOnly and both listeners to DialogUtils unchanged, with this activity as host.
     */
    protected void show4GDialog(boolean showOnly, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        DialogUtils.show4GDialog(mActivity, showOnly, okListener, cancelListener);
    }

    @Override
    public void onForceOffline() {
        DialogUtils.showConfirmDialog(mActivity, Utils.getApp().getString(R.string.st_string_id945), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectRoleActivity.QuitFromStudent(mActivity);
            }
        });
    }

    @Override
    public void onUserSigExpired() {

    }

    /**
     * Called from NetworkChangeReceiver on every connectivity broadcast. The default does nothing,
     * so subclasses decide how to react, for example through show4GDialog.
     */
    protected void onNetworkStateChange(boolean connect4G) {
    }

    public class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Treated as mobile data when Wi-Fi is not connected yet a connection exists.
            boolean connect4G = !NetworkUtils.isWifiConnected() && NetworkUtils.isConnected();
            onNetworkStateChange(connect4G);
        }
    }

    /**
     * Opens the share dialog with two listeners, and the share request is made only when a
     * listener fires, not when the dialog opens. show picks the endpoint: true requests
     * shareLiveRoom and false requests shareRecord, both by liveroom.id. The first listener hands
     * the response to shareToWxFriends and the second to shareToWxTimeline; in every branch,
     * failures go to handleNetworkFailure.
     */
    protected void shareLive(Liveroom liveroom,boolean show) {
        showShareDialog(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (show) {
                    networkManager.shareLiveRoom(liveroom.id, new RequestListener<ShareInfoResponse>() {
                        @Override
                        public void onSuccess(ShareInfoResponse response) {
                            shareToWxFriends(response);
                        }

                        @Override
                        public void onFailure(BaseException e, Throwable throwable) {
                            networkManager.handleNetworkFailure(e, throwable);
                        }
                    });
                }else {
                    networkManager.shareRecord(liveroom.id, new RequestListener<ShareInfoResponse>() {
                        @Override
                        public void onSuccess(ShareInfoResponse response) {
                            shareToWxFriends(response);
                        }

                        @Override
                        public void onFailure(BaseException e, Throwable throwable) {
                            networkManager.handleNetworkFailure(e, throwable);
                        }
                    });
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (show) {
                    networkManager.shareLiveRoom(liveroom.id, new RequestListener<ShareInfoResponse>() {
                        @Override
                        public void onSuccess(ShareInfoResponse response) {
                            shareToWxTimeline(response);
                        }

                        @Override
                        public void onFailure(BaseException e, Throwable throwable) {
                            networkManager.handleNetworkFailure(e, throwable);
                        }
                    });
                }else {
                    networkManager.shareRecord(liveroom.id, new RequestListener<ShareInfoResponse>() {
                        @Override
                        public void onSuccess(ShareInfoResponse response) {
                            shareToWxTimeline(response);
                        }

                        @Override
                        public void onFailure(BaseException e, Throwable throwable) {
                            networkManager.handleNetworkFailure(e, throwable);
                        }
                    });
                }
            }
        });
    }

}
