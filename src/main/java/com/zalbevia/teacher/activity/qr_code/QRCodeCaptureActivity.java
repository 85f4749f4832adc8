/*
 * Hosts a camera QR scanner and hands each lifecycle callback, permission result and key press to
 * one QRCaptureManager created in onCreate. The manager reads its settings from the launching
 * intent, starts decoding at once and returns any camera hit to the caller. The header button ends
 * the scan through the manager's timeout path. The album button, which is hidden right after being
 * wired, picks an image. That image is downsampled and decoded for a QR code on a pool thread, and
 * the outcome is posted back to the main thread.
 */
package com.zalbevia.teacher.activity.qr_code;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.Utils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QRCodeCaptureActivity extends BaseActivity {
    private DecoratedBarcodeView barcodeScannerView;
    private QRCaptureManager capture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the manager is built, because it returns the view the manager drives;
        // its click listeners only read the capture field later, when clicked, by which time it is
        // set.
        barcodeScannerView = initializeContent();

        capture = new QRCaptureManager(this, barcodeScannerView);
        capture.initializeFromIntent(getIntent(), savedInstanceState);

        capture.decode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go only to the manager, which asked for the camera permission; super
        // is not called.
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view sees key events first, and only keys it does not consume fall through
        // to default handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /**
     * Sets the content layout, wires the header and album buttons and returns the scanner view.
     *
     * @return the barcode scanner view of the layout.
     */
    protected DecoratedBarcodeView initializeContent() {
        setContentView(R.layout.te_activity_qrcode_capture);
        findViewById(R.id.header_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture.returnResultTimeout();
            }
        });
        findViewById(R.id.album_choose_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Checks that some app can answer the image request before starting it, otherwise
                // a toast is shown instead of launching nothing.
                if(intent.resolveActivity(QRCodeCaptureActivity.this.getPackageManager()) != null) {
                    // Request code 1002 is the one onActivityResult matches to treat the reply as
                    // a picked image.
                    startActivityForResult(intent, 1002);
                }else {
                    ToastUtils.showShort(Utils.getApp().getString(R.string.te_device_not_support));
                }
            }
        });
        // Hidden immediately after its listener is set, so the gallery path only runs if the view
        // is made visible again.
        findViewById(R.id.album_choose_tv).setVisibility(View.GONE);
        return (DecoratedBarcodeView)findViewById(R.id.zxing_barcode_scanner);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1002 && resultCode == RESULT_OK){
            // File access, bitmap decoding and QR decoding run on a cached pool thread to keep the
            // main thread free.
            ThreadUtils.getCachedPool().execute(() -> {
                // If the URI cannot be mapped to a file, result stays null and the failure toast
                // is shown.
                File file = UriUtils.uri2File(data.getData());
                Result result = null;
                if(file != null){
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass reads only the image size without allocating pixels; the
                    // second pass decodes using a sample size chosen from that size.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(),options);
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = caculateSampleSize(options, 400, 400);
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    int width= bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // Holds width*height ARGB ints, filled row by row with a stride equal to the
                    // width, which is the layout RGBLuminanceSource expects.
                    int []pixels= new int [width*height];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
                    HybridBinarizer binarizer = new HybridBinarizer(source);
                    BinaryBitmap binaryBitmap = new BinaryBitmap(binarizer);
                    Map<DecodeHintType,Object> hints = new HashMap<DecodeHintType, Object>();
                    List<BarcodeFormat> formatList = new ArrayList<>();
                    hints.put(DecodeHintType.CHARACTER_SET, "utf-8");

                    formatList.add(BarcodeFormat.QR_CODE);
                    // The hints limit decoding to QR codes and read their text as UTF-8.
                    hints.put(DecodeHintType.POSSIBLE_FORMATS, formatList);
                    // Each decode failure is only printed, so result stays null and the user gets
                    // the toast.
                    try {
                        result = new QRCodeReader().decode(binaryBitmap,hints);
                    } catch (NotFoundException e1) {
                        e1.printStackTrace();
                    } catch (FormatException e1) {
                        e1.printStackTrace();
                    } catch (ChecksumException e1) {
                        e1.printStackTrace();
                    }
                }
                final Result decodedResult = result;
                // Posted to the main looper because the toast and returning the result must happen
                // on the UI thread.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if(decodedResult != null){
                        // Wraps the decoded result with no camera source data so the manager can
                        // return it as if it came from a live scan.
                        BarcodeResult barcodeResult = new BarcodeResult(decodedResult, null);
                        capture.returnResult(barcodeResult);
                    }else {
                        ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id2540));
                    }
                });
            });
        }
    }

    /**
     * Doubles the factor until half of each dimension, divided by it, fits the target; for a
     * 1600x1200 image, 800/1 exceeds 400, so the factor becomes 2, then 400 and 300 both fit and 2
     * is returned, giving 800x600. A 300x500 image gives 1, since 250 already fits.
     */
    private int caculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
        int inSampleSize=1;
        int w = options.outWidth;
        int h = options.outHeight;
        if(w>reqWidth||h>reqHeight){
            int halfW=w/2;
            int halfH=h/2;
            while(halfW/inSampleSize>reqWidth||halfH/inSampleSize>reqHeight){
                inSampleSize*=2;
            }
        }
        return inSampleSize;
    }

}
