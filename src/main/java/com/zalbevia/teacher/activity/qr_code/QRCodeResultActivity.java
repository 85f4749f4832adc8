/*
 * Starts a QR scan for a caller and reports the outcome to a listener. Start stores the listener
 * in a static field and opens this activity, which requests camera permission and then launches
 * QRCodeCaptureActivity through IntentIntegrator. A denied permission or a cancelled scan calls
 * onFail. Any other result is parsed and passed to the listener, or, if no listener is set,
 * non-blank contents are routed as a link. The activity finishes after each outcome, and onDestroy
 * clears the listener.
 */
package com.zalbevia.teacher.activity.qr_code;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.Utils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.GlobalNavigationActivity;
import com.zalbevia.teacher.utils.PermissionUtils;

import org.apache.commons.lang.StringUtils;

public class QRCodeResultActivity extends BaseActivity {
    /**
     * Static, so a second Start before the first activity is destroyed replaces the listener, and
     * destroying either activity clears it for both.
     */
    private static QRCodeListener qrCodeListener;

    public interface QRCodeListener {
        void onResult(IntentResult intentResult);
        void onFail(String errorMsg);
    }

    public static void Start(Context mContext, QRCodeListener listener) {
        qrCodeListener = listener;
        mContext.startActivity(new Intent(mContext, QRCodeResultActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_q_r_code_result);
        getCameraPermission(new PermissionUtils.PermissionGrant() {
            @Override
            public void onPermissionGranted(int requestCode) {
                IntentIntegrator integrator = new IntentIntegrator(mActivity);
                integrator.setBeepEnabled(false); //默认执行声音
                integrator.setCaptureActivity(QRCodeCaptureActivity.class);
                integrator.initiateScan();
            }

            @Override
            public void onPermissionFailed(int requestCode) {
                if (qrCodeListener != null) {
                    qrCodeListener.onFail(Utils.getApp().getString(R.string.te_string_id2541));
                }
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        qrCodeListener = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan is reported as a failure and returns before any parsing of the reply.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (qrCodeListener != null) {
                qrCodeListener.onFail(Utils.getApp().getString(R.string.te_string_id2542));
            }
            finish();
            return;
        }
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (qrCodeListener != null) {
            qrCodeListener.onResult(result);
        } else if (StringUtils.isNotBlank(result.getContents())) {
            GlobalNavigationActivity.routeByLinkUrl(mActivity, result.getContents());
        }
        finish();
    }

}
