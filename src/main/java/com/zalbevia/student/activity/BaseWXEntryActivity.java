/*
 * Handles the callbacks that the WeChat SDK sends back after a login or share started elsewhere in
 * the app. onCreate builds the API with the configured app id and passes it the launching intent,
 * and the SDK then calls onReq or onResp on this activity. A share result is reported through
 * success or failure events, using the share info and credit copied from an earlier sticky
 * ShareStarted event. A login result chains two network calls: the auth code is exchanged for a
 * WeChat user token, then the app logs in with that token and posts a LoginJumpEvent whose kind
 * depends on the outcome.
 */
package com.zalbevia.student.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.account.BaseLoginActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.LoginResponse;
import com.zalbevia.student.response.ShareInfoResponse;
import com.zalbevia.student.response.WxUserResponse;
import com.zalbevia.student.response.vo.WxUser;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseWXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    /**
     * 微信登录
     */
    public static final int WX_LOGIN = 1;
    /**
     * 微信分享
     */
    public static final int WX_SHARE = 2;

    /**
     * Share data taken from the last ShareStarted event; it is null if none arrived, and it is
     * passed on in the share success or failure event either way.
     */
    private ShareInfoResponse shareInfoResponse;
    /**
     * Credit to announce after a successful share; it is set back to null once added to the
     * message, so one event's credit is shown at most once.
     */
    private Integer credit;

    /**
     * Because the subscription is sticky on the main thread, a ShareStarted posted before this
     * activity subscribed is still delivered. Removing it after copying stops it reaching later
     * subscribers. An event with a null shareInfoResponse is ignored and stays sticky.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventConsts.ShareStarted shareStarted) {
        if (shareStarted.shareInfoResponse != null) {
            Log.d("sssssssss", "receive event credit is" + credit);
            credit = shareStarted.shareInfoResponse.credit;
            shareInfoResponse = shareStarted.shareInfoResponse;
            EventManager.GetInstance().getEventBus().removeStickyEvent(shareStarted);
        }
    }

    private IWXAPI api;

    /**
     * This only defers to super, so a new intent is not handed to api.handleIntent; only the
     * intent seen in onCreate produces callbacks.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_entity);
        // The api must exist before handleIntent, which reads the launching intent and calls back
        // onReq or onResp on this activity.
        api = WXAPIFactory.createWXAPI(this, GlobalSettingManager.GetWxAppId(this), false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not processed: the request's text is toasted and the
        // activity closes.
        if (req != null) {
            Toast.makeText(this, "" + req, Toast.LENGTH_LONG).show();
        }
        this.finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("WXEntryActivity1", "onResp");
        if (resp != null) {
            Log.d("WXEntryActivity1", "type: " + resp.getType() + "  errCode:" + resp.errCode + "  transaction:" + resp.transaction + "  openId:" + resp.openId + "  errStr:" + resp.errStr);
            // The response type chooses the branch, 2 for a share result and 1 for a login result;
            // any other type falls through without calling finish.
            switch (resp.getType()) {
                case WX_SHARE:
                    if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                        // The toast needs known share info with a blank shareId, and the credit
                        // suffix needs a non-negative credit. For example, credit 5 with
                        // creditName X appends " +5X" to the base message.
                        if (shareInfoResponse != null && StringUtils.isBlank(shareInfoResponse.shareId)) {
                            String msg = "\u5206\u4eab\u6210\u529f";
                            if (credit != null && credit >= 0 ) {
                                msg += " +" + credit + shareInfoResponse.creditName;
                                credit = null;
                            }
                            ToastUtils.showLong(msg);
                        }
                        // Success is posted even when no toast was shown, and the event may carry
                        // a null shareInfoResponse.
                        EventManager.GetInstance().post(new EventConsts.ShareSuccess(shareInfoResponse));
                    } else {
                        Log.d("WXEntryActivity", "" + resp);
                        EventManager.GetInstance().post(new EventConsts.ShareFail(shareInfoResponse));
                    }
                    finish();
                    break;
                case WX_LOGIN:
                    if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                        // Type 1 is handled as an auth response, so the cast yields the code that
                        // the first request sends to the server.
                        String wxCode = ((SendAuth.Resp) resp).code;
                        Log.d("WXEntryActivity1", "wxCode received");
                        // The loading view stays up across both chained requests and is hidden in
                        // the final success and in each failure callback.
                        showLoading(Utils.getApp().getString(R.string.st_string_id99), STYLE_TRANSPARENT);
                        networkManager.sendWxCodeForLogin(wxCode, new RequestListener<WxUserResponse>() {
                            @Override
                            public void onSuccess(WxUserResponse wxUserResponse) {
                                if (wxUserResponse != null && wxUserResponse.wxUser != null) {
                                    final String wxToken = wxUserResponse.wxUser.getToken();
                                    final WxUser wxUser = wxUserResponse.wxUser;
                                    Log.d("WXEntryActivity1", "wxToken received");
                                    // This second step logs in with the token returned by the
                                    // first request; the two null arguments are passed as they
                                    // are.
                                    networkManager.weiXinLogin(wxToken, null, null, new RequestListener<LoginResponse>() {
                                        @Override
                                        public void onSuccess(LoginResponse loginResponse) {
                                            hideLoading();
                                            // The token is stored before any jump event is posted
                                            // or the activity finishes.
                                            studentManager.setToken(loginResponse);
                                            showText(Utils.getApp().getString(R.string.st_string_id100));

                                            // Student status 2 posts a kind 2 jump with the
                                            // student attached; any other status posts a kind 1
                                            // jump with no student.
                                            if (loginResponse.student.status == 2) {
                                                BaseLoginActivity.LoginJumpEvent event = new BaseLoginActivity.LoginJumpEvent((byte) 2);
                                                event.student = loginResponse.student;
                                                EventManager.GetInstance().post(event);
                                            } else {
                                                BaseLoginActivity.LoginJumpEvent event = new BaseLoginActivity.LoginJumpEvent((byte) 1);
                                                EventManager.GetInstance().post(event);
                                            }
                                            finish();
                                        }

                                        @Override
                                        public void onFailure(BaseException baseException, Throwable t) {
                                            hideLoading();
                                            // Error code 100119 skips the generic login failure
                                            // handling: it shows its own message and posts a kind
                                            // 3 jump carrying the WeChat token.
                                            if (baseException.code == 100119) {
                                                showText(Utils.getApp().getString(R.string.st_string_id101));
                                                BaseLoginActivity.LoginJumpEvent event = new BaseLoginActivity.LoginJumpEvent((byte) 3);
                                                event.wxToken = wxUser.getToken();
                                                EventManager.GetInstance().post(event);
                                            } else {
                                                networkManager.handleLoginNetworkFailure(baseException, t);
                                            }
                                            finish();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(BaseException baseException, Throwable t) {
                                // If the code exchange fails, the same message is shown as for a
                                // non-OK auth result, then the shared failure handler runs and the
                                // activity closes.
                                hideLoading();
                                showText(Utils.getApp().getString(R.string.st_string_id102));
                                networkManager.handleLoginNetworkFailure(baseException, t);
                                finish();
                            }
                        });
                    } else {
                        showText(Utils.getApp().getString(R.string.st_string_id102));
                        finish();
                    }
                    break;
            }
        } else {
            // A null response just closes the activity.
            finish();
        }

    }
}
