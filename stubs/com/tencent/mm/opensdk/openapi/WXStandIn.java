// Stand-in for the WeChat app on the device, behind the WeChat OpenSDK's IWXAPI (the SDK itself
// only talks to that app). WeChat is installed and current. Each request opens "WeChat"; the user's
// answer comes back the way WeChat delivers it: WeChat starts the app's
// <package>.wxapi.WXEntryActivity with the answer in the intent, and handleIntent there hands it to
// the activity's onResp. The user cancels (ERR_USER_CANCEL) unless a test's own call has set the
// answer to the next request.
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public class WXStandIn implements IWXAPI {
    // WeChat 8.0's API level
    private static final int SUPPORTED_API = 0x28000000;

    private static final String EXTRA_TYPE = "_wxstandin_type";
    private static final String EXTRA_ERR_CODE = "_wxstandin_errcode";
    private static final String EXTRA_TRANSACTION = "_wxstandin_transaction";
    private static final String EXTRA_CODE = "_wxstandin_code";
    private static final String EXTRA_STATE = "_wxstandin_state";

    private static String sNextAuthCode;
    private static boolean sNextShareConfirmed;
    private static BaseReq sLastRequest;

    private final Context mContext;
    private final String mAppId;

    WXStandIn(Context context, String appId) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mAppId = appId;
    }

    /** For tests: the user signs in on the next auth request; the code names the WeChat user. */
    public static void authorizeNextLogin(String code) {
        sNextAuthCode = code;
    }

    /** For tests: the user sends the next share instead of cancelling it. */
    public static void confirmNextShare() {
        sNextShareConfirmed = true;
    }

    /** For tests: the last request the app sent to WeChat, or null. */
    public static BaseReq lastRequest() {
        return sLastRequest;
    }

    /** For tests: back to a user who cancels everything. */
    public static void reset() {
        sNextAuthCode = null;
        sNextShareConfirmed = false;
        sLastRequest = null;
    }

    @Override
    public boolean registerApp(String appId) {
        // This only checks that the id is non-empty, whereas the SDK registers the app id with the
        // installed WeChat.
        return appId != null && !appId.isEmpty();
    }

    @Override
    public boolean isWXAppInstalled() {
        // This is always true here, whereas the SDK checks whether WeChat is actually installed on
        // the device.
        return true;
    }

    @Override
    public int getWXAppSupportAPI() {
        // This level is fixed here, whereas the SDK reads the supported API level from the
        // installed WeChat app.
        return SUPPORTED_API;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (mAppId == null || req == null) {
            return false;
        }
        final Intent answer = new Intent();
        answer.putExtra(EXTRA_TYPE, req.getType());
        answer.putExtra(EXTRA_TRANSACTION, req.transaction);
        if (req instanceof SendAuth.Req) {
            SendAuth.Req auth = (SendAuth.Req) req;
            if (auth.scope == null) {
                return false;
            }
            answer.putExtra(EXTRA_STATE, auth.state);
            if (sNextAuthCode != null) {
                answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                answer.putExtra(EXTRA_CODE, sNextAuthCode);
                sNextAuthCode = null;
            } else {
                answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            }
        } else if (req instanceof SendMessageToWX.Req) {
            SendMessageToWX.Req share = (SendMessageToWX.Req) req;
            if (share.message == null || share.message.mediaObject == null) {
                return false;
            }
            answer.putExtra(EXTRA_ERR_CODE, sNextShareConfirmed ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
            sNextShareConfirmed = false;
        } else {
            return false;
        }
        sLastRequest = req;
        String pkg = mContext.getPackageName();
        answer.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"));
        answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // WeChat answers after the user has acted, on its own time
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mContext.startActivity(answer);
            }
        });
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        // Only the extras written by this class's sendReq are understood here, whereas the SDK
        // parses the intent that WeChat itself sends.
        if (intent == null || handler == null || !intent.hasExtra(EXTRA_TYPE)) {
            return false;
        }
        BaseResp resp;
        int type = intent.getIntExtra(EXTRA_TYPE, 0);
        if (type == new SendAuth.Req().getType()) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = intent.getStringExtra(EXTRA_CODE);
            auth.state = intent.getStringExtra(EXTRA_STATE);
            resp = auth;
        } else if (type == new SendMessageToWX.Req().getType()) {
            resp = new SendMessageToWX.Resp();
        } else {
            return false;
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResp(resp);
        return true;
    }
}
