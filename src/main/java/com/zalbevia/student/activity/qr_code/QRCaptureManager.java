/*
 * Re-declares the capture manager's two result methods as public, each forwarding unchanged to the
 * library base class, so that QRCodeCaptureActivity can call both from its own click and
 * album-decoding code.
 */
package com.zalbevia.student.activity.qr_code;

import android.app.Activity;

import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

class QRCaptureManager extends CaptureManager {

    public QRCaptureManager(Activity activity, DecoratedBarcodeView barcodeView) {
        super(activity, barcodeView);
    }


    @Override
    public void returnResultTimeout() {
        super.returnResultTimeout();
    }

    @Override
    public void returnResult(BarcodeResult rawResult) {
        super.returnResult(rawResult);
    }
}
