/*
 * Receives WeChat Pay callbacks: onCreate creates the WeChat API with the configured app id and
 * hands it the launching intent, and the SDK dispatches that intent to onReq or onResp. onResp
 * turns the result into a PaySuccessEvent or PayFailEvent on EventManager. Both callbacks finish
 * the activity, so it stays open only while one callback is handled.
 */
package com.zalbevia.student.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.GlobalSettingManager;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{
    private IWXAPI api;

    public static void Start(Context context) {
        Intent intent = new Intent(context, WXPayEntryActivity.class);
        context.startActivity(intent);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wechat_entity);

      // The third argument is the SDK's checkSignature flag, passed as false.
      api = WXAPIFactory.createWXAPI(this, GlobalSettingManager.GetWxAppId(this), false);

        // Must follow creation of api; the SDK calls back onReq or onResp on this handler.
        api.handleIntent(getIntent(), this);
	}


	@Override
	public void onReq(BaseReq req) {
			if(req != null) {
			Toast.makeText(this, ""+req, Toast.LENGTH_LONG).show();
		}
        finish();
	}

    @Override
    public void onResp(BaseResp resp) {
            if(resp != null) {
                // ERR_OK means success; any other code, cancel included, posts a failure carrying
                // the SDK's code and message.
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    Log.d("aaaaaaaaaaaaaaa", "pay success");
                    EventManager.GetInstance().post(new EventConsts.PaySuccessEvent());
                } else {
                    Log.d("aaaaaaaaaaaaaaa", "pay fail");
                    EventManager.GetInstance().post(new EventConsts.PayFailEvent(resp.errCode, resp.errStr));
                }
            } else {
                // A null response still posts a failure, through PayFailEvent's no-argument form.
                EventManager.GetInstance().post(new EventConsts.PayFailEvent());
            }
        // Runs on every branch, so the activity closes after each result.
        finish();
    }
}
