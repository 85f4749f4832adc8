/*
 * Exposes QR scanning to JavaScript under the name ttlx_global_scanner, and relays app-wide bus
 * events to it. The constructor registers for host lifecycle callbacks and on the EventManager
 * bus, and onHostDestroy removes the bus registration. Between those two points, each
 * BaseVAPPEvent posted on the bus is forwarded through sendEvent on the main thread. A scan
 * answers in two stages: the callback returns an id at once, then start, fail or result events
 * carry that same id.
 */
package com.zalbevia.student.VAPPSdk.react_native.module;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.google.zxing.integration.android.IntentResult;
import com.zalbevia.student.VAPPSdk.vo.BaseVAPPEvent;
import com.zalbevia.student.VAPPSdk.vo.response.BaseVappResponse;
import com.zalbevia.student.VAPPSdk.vo.response.QRCodeEvent;
import com.zalbevia.student.activity.qr_code.QRCodeResultActivity;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.utils.ToastUtils;

import java.util.UUID;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScannerModule extends BaseRNModule implements LifecycleEventListener {

    public ScannerModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        // Registering as a lifecycle listener is what makes onHostDestroy run, so the bus
        // registration made on the next line can be undone.
        reactContext.addLifecycleEventListener(this);
        EventManager.GetInstance().register(this);
    }

    @Nonnull
    @Override
    public String getName() {
        return "ttlx_global_scanner";
    }

    /**
     * The event's eventType becomes the JS event name; event.data must be a BaseVappResponse or
     * the cast throws ClassCastException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BaseVAPPEvent event) {
        sendEvent(event.eventType, (BaseVappResponse) event.data);
    }

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {
        EventManager.GetInstance().unregister(this);
    }


    /**
     * 识别题暂不支持，直接返回错误并提示
     *
     * @param data
     * @param callback
     */
    @ReactMethod
    public void recog(final String data, final Callback callback) {
        final BaseVappResponse response = new BaseVappResponse(-1, "不支持的题型：识别题");
        invokeCallback(callback, response);
        ToastUtils.showShort("不支持的题型：识别题");
    }

    @ReactMethod
    public void recogV2(final String data, final Callback callback) {
        // Delegates to recog, so this call is refused with code -1 and a toast as well; data is
        // never read.
        recog(data, callback);
    }

    /**
     * 扫描二维码
     * 回调中立即返回本次扫描的 id，扫描结果通过事件发送
     *
     * @param data     不需要参数
     * @param callback 接收本次扫描 id 的回调
     */
    @ReactMethod
    public void scanQrCode(final String data, final Callback callback) {
        // A random UUID ties the later start, fail and result events to this particular call, so
        // JS can tell overlapping scans apart.
        final String qrCodeId = UUID.randomUUID().toString();
        // The id reaches the callback before the scanner screen opens, so the caller holds it
        // before any event carrying it can arrive.
        invokeCallback(callback, new QRCodeEvent(qrCodeId));
        sendEvent("ttlx::qrCodeStart", new QRCodeEvent(qrCodeId));
        QRCodeResultActivity.Start(getCurrentActivity(), new QRCodeResultActivity.QRCodeListener() {
            @Override
            public void onFail(String errMsg) {
                sendEvent("ttlx::qrCodeFail", new QRCodeEvent(-1, errMsg, qrCodeId));
            }

            @Override
            public void onResult(IntentResult result) {
                // result.getContents() is the decoded text of the scanned code, sent together with
                // the same id.
                sendEvent("ttlx::qrCodeResult", new QRCodeEvent(result.getContents(), qrCodeId));
            }
        });
    }
}
