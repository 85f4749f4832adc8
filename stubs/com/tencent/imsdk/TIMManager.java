// Stand-in for Tencent IM (imsdk) (com.tencent.imsdk.TIMManager). The IM cloud can't be had: this
// is IM as a single local user sees it. Login needs init and succeeds for the user the app names
// (the app's server issued its signature); no other user is online, so no message ever arrives.
// Callbacks come on the main thread after the call returns, as the SDK delivers them.
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    static final int ERR_SDK_NOT_INITIALIZED = 6017;
    static final int ERR_NOT_LOGGED_IN = 6014;
    private static final String VERSION = "5.1.62";
    private static final TIMManager sInstance = new TIMManager();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<TIMMessageListener> mMessageListeners = new CopyOnWriteArrayList<>();
    private TIMSdkConfig mSdkConfig;
    private TIMUserConfig mUserConfig;
    private String mLoginUser;

    public static TIMManager getInstance() {
        return sInstance;
    }

    public boolean init(Context context, TIMSdkConfig config) {
        // The context is ignored and init always succeeds here, whereas the IM SDK starts its
        // engine with it.
        mSdkConfig = config;
        return true;
    }

    public boolean unInit() {
        mSdkConfig = null;
        mLoginUser = null;
        TIMGroupManager.getInstance().clear();
        return true;
    }

    public String getVersion() {
        return VERSION;
    }

    public void setUserConfig(TIMUserConfig config) {
        mUserConfig = config;
    }

    public TIMUserConfig getUserConfig() {
        if (mUserConfig == null) {
            mUserConfig = new TIMUserConfig();
        }
        return mUserConfig;
    }

    public void addMessageListener(TIMMessageListener listener) {
        mMessageListeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        mMessageListeners.remove(listener);
    }

    public void login(final String identifier, final String userSig, final TIMCallBack callback) {
        if (mSdkConfig == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(ERR_SDK_NOT_INITIALIZED, "sdk not initialized");
                }
            });
            return;
        }
        // The userSig is only checked for being non-empty here, whereas the IM SDK has the server
        // verify the signature.
        if (identifier == null || identifier.isEmpty() || userSig == null || userSig.isEmpty()) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(6011, "invalid identifier or userSig");
                }
            });
            return;
        }
        if (!identifier.equals(mLoginUser)) {
            TIMGroupManager.getInstance().clear();
        }
        mLoginUser = identifier;
        post(new Runnable() {
            @Override
            public void run() {
                TIMConnListener connListener = mUserConfig != null ? mUserConfig.getConnectionListener() : null;
                if (connListener != null) {
                    connListener.onConnected();
                }
                callback.onSuccess();
            }
        });
    }

    public void logout(final TIMCallBack callback) {
        mLoginUser = null;
        TIMGroupManager.getInstance().clear();
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /** The logged-in user, or null. */
    public String getLoginUser() {
        return mLoginUser;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    void post(Runnable runnable) {
        mHandler.post(runnable);
    }
}
