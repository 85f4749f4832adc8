/*
 * Bridges a caller and the scanner screen. Start stores the caller's listener in a static field
 * and launches this activity, which asks for camera permission and then opens
 * QRCodeCaptureActivity through IntentIntegrator. Denied permission and a cancelled scan both call
 * onFail with a message. Any other result is parsed by IntentIntegrator and passed to onResult.
 * Every path finishes the activity, and onDestroy clears the listener. Only one request is tracked
 * at a time: calling Start again replaces the stored listener.
 */
package com.zalbevia.student.activity.qr_code;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.Utils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.utils.PermissionUtils;

public class QRCodeResultActivity extends BaseActivity {

    private static QRCodeListener qrCodeListener;

    public interface QRCodeListener{
        void onResult(IntentResult result);
        void onFail(String reason);
    }

    public static void Start(Context context, QRCodeListener listener){
        qrCodeListener = listener;
        context.startActivity(new Intent(context, QRCodeResultActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_q_r_code_result);

        getCameraPermission(new PermissionUtils.PermissionGrant() {
            @Override
            public void onPermissionGranted(int requestCode) {
                IntentIntegrator integrator = new IntentIntegrator(mActivity);
                integrator.setCaptureActivity(QRCodeCaptureActivity.class);
                integrator.initiateScan();
            }

            @Override
            public void onPermissionFailed(int requestCode) {
                if(qrCodeListener != null){
                    qrCodeListener.onFail(Utils.getApp().getString(R.string.st_string_id587));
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
        // 0 equals RESULT_CANCELED. The cancelled case gets a fail message instead of being
        // parsed, and every path finishes this activity.
        if(resultCode == 0){
            if(qrCodeListener != null){
                qrCodeListener.onFail(Utils.getApp().getString(R.string.st_string_id588));
            }
            finish();
        }else{
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if(qrCodeListener != null){
                qrCodeListener.onResult(result);
            }
            finish();
        }
    }
}
