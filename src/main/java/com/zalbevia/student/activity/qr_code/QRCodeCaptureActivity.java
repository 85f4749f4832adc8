/*
 * Runs a QR scanning screen on the scanner library's capture manager. onCreate builds the layout,
 * wraps the scanner view in a QRCaptureManager, configures it from the launching intent and starts
 * decoding. The activity forwards each lifecycle, permission-result and state-saving callback to
 * that manager. The header back button ends the scan through the manager's timeout path. An album
 * path picks an image, decodes a QR code from it on a background pool and, back on the main
 * thread, returns the code through the same manager like a camera scan, or shows a toast when
 * nothing was read.
 */
package com.zalbevia.student.activity.qr_code;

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
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QRCodeCaptureActivity extends BaseActivity {

    /**
     * Assigned in onCreate after initializeContent returns; the click listeners set there read it
     * only when tapped, by which time it is set.
     */
    private QRCaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the manager is built, because the manager needs the scanner view this
        // returns.
        barcodeScannerView = initializeContent();

        capture = new QRCaptureManager(this, barcodeScannerView);
        // The launching intent carries the scan options, which IntentIntegrator fills in from the
        // caller; decode() then starts decoding the camera feed.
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
        // The manager receives the result of the camera permission request it makes when it opens
        // the camera.
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the first chance at each key; the default handling runs only when
        // it returns false.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /**
     * Override to use a different layout.
     *
     * @return the DecoratedBarcodeView
     */
    protected DecoratedBarcodeView initializeContent() {
        setContentView(R.layout.activity_qrcode_capture);

        findViewById(R.id.header_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes through the manager's timeout path, so no scanned code is returned to
                // the caller.
                capture.returnResultTimeout();
            }
        });

        findViewById(R.id.album_choose_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent getAlbum = new Intent();
                getAlbum.setType("image/*");
                getAlbum.setAction(Intent.ACTION_GET_CONTENT);
                // resolveActivity is null when no installed app can pick images; starting the
                // intent anyway would throw ActivityNotFoundException, so a toast is shown
                // instead.
                if (getAlbum.resolveActivity(getPackageManager()) != null) {
                    // Request code 1002 is what onActivityResult matches to start album decoding.
                    startActivityForResult(getAlbum, 1002);
                }else{
                    ToastUtils.showShort(Utils.getApp().getString(R.string.st_device_not_support));
                }
            }
        });

        // The entry is hidden right after its listener is attached, so the album path cannot be
        // reached from this layout as set up here.
        findViewById(R.id.album_choose_tv).setVisibility(View.GONE);

        return  (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1002 && resultCode == RESULT_OK){
            // File lookup and both decodes run on a cached pool thread; only the final delivery is
            // posted back to the main thread.
            ThreadUtils.getCachedPool().execute(()->{
                // If the URI cannot be mapped to a file, result stays null and the failure toast
                // is shown.
                File imageFile = UriUtils.uri2File(data.getData());
                Result result = null;
                if(imageFile != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // With inJustDecodeBounds set, the first decode only fills outWidth and
                    // outHeight and returns no pixels, so bitmap is replaced by the second decode.
                    options.inJustDecodeBounds = true;
                    Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                    options.inJustDecodeBounds = false;

                    // 按 400x400 计算缩放比例
                    int be = caculateSampleSize(options, 400,400);
                    
                    // Example: a 3000x2000 image gets sample size 4, so the second decode yields a
                    // 750x500 bitmap.
                    options.inSampleSize = be;

                    // 重新读入图片，注意这次要把options.inJustDecodeBounds 设为 false哦

                    bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // getPixels writes one ARGB int per pixel, row by row with stride width, the
                    // layout RGBLuminanceSource reads.
                    int[] pixels = new int[width * height];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    RGBLuminanceSource rgbLuminanceSource = new RGBLuminanceSource(width, height, pixels);
                    // HybridBinarizer turns the luminance into black and white using local
                    // thresholds before the reader looks for the code.
                    BinaryBitmap binaryBitmap = new BinaryBitmap(
                            new HybridBinarizer(rgbLuminanceSource));
                    // Hints limit decoding to QR codes and read the encoded text as UTF-8.
                    Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
                    List<BarcodeFormat> allFormats = new ArrayList<BarcodeFormat>();
                    hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
                    allFormats.add(BarcodeFormat.QR_CODE);
                    hints.put(DecodeHintType.POSSIBLE_FORMATS, allFormats);
                    QRCodeReader reader = new QRCodeReader();

                    // The three decoder exceptions (no code found, malformed code, checksum
                    // mismatch) all leave result null, which leads to the failure toast.
                    try {
                        result = reader.decode(binaryBitmap, hints);
                    } catch (NotFoundException e) {
                        e.printStackTrace();
                        // 识别不出二维码 会报出此错误
                        result = null;
                    } catch (FormatException e) {
                        e.printStackTrace();
                        result = null;
                    } catch (ChecksumException e) {
                        e.printStackTrace();
                        result = null;
                    }
                }

                final Result finalResult = result;
                // Delivery and toasts touch the UI and the manager, so they are posted to the main
                // looper.
                new Handler(Looper.getMainLooper()).post(()->{
                    if(finalResult != null){
                        // Wrapped with a null source image so the manager can return it through
                        // the same path as a camera scan.
                        BarcodeResult b = new BarcodeResult(finalResult, null);
                        capture.returnResult(b);
                    }else{
                        ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id586));
                    }
                });
                
            });
        }
    }

    /**
     * Returns a power of two for inSampleSize. It starts at 1 and doubles while half the image
     * size divided by it still exceeds the requested size on either side. Example: 900x300 halves
     * to 450x150; 450 > 400 gives 2, then 225 stops, so the decode is 450x150. Because half the
     * size is compared, the result can stay near twice the request: for 800x800, 400 is not > 400,
     * so it returns 1.
     */
    private int caculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int w = options.outWidth;

        int h = options.outHeight;

        int result = 1;

        if (w > reqWidth || h > reqHeight) {

            int widthRatio = w / 2;

            int heightRatio = h / 2;

            while ((widthRatio / result) > reqWidth || (heightRatio / result) > reqHeight) {

                result *= 2;

            }

        }

        return result;

    }
}
