/*
 * Subclasses the scanner library's CaptureManager only to re-declare returnResultTimeout and
 * returnResult as public methods that call straight through, so QRCodeCaptureActivity can end a
 * scan from its own click handlers and gallery decoding.
 */
package com.zalbevia.teacher.activity.qr_code;

import android.app.Activity;

import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * CaptureManager that exposes the result methods to the capture activity of this package.
 */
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
