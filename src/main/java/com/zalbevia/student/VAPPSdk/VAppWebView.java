/*
 * Hosts an embedded web page inside a FrameLayout and bridges it to native features such as
 * recording, audio playback, payment, sharing, media selection, uploads and key-value storage. The
 * page calls methods on two JavaScript interface objects that are bound under many names. Each
 * call passes a JSON string that is parsed into a request carrying a __signature. The native side
 * answers by firing DOM CustomEvents into the page through dispatchEvents, echoing that signature
 * so the page can match each reply to its call. The hosting activity must forward its lifecycle
 * and activity-result callbacks. While attached to a window, the view also relays pay, share,
 * close and generic events from the event bus into the page.
 */
package com.zalbevia.student.VAPPSdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.TbsVideo;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zalbevia.common.SelectRoleActivity;
import com.zalbevia.common.manager.EvalChivoxManager;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.common.manager.oral_eval.EvalIflyManager;
import com.zalbevia.teacher.VAPPSdk.VAPPConsts;
import com.zalbevia.student.R;
import com.zalbevia.student.VAPPSdk.manager.VAPPAudioPlayManager;
import com.zalbevia.student.VAPPSdk.manager.VAPPRecordManager;
import com.zalbevia.student.VAPPSdk.manager.VAPPSpeechRecognizeManager;
import com.zalbevia.student.VAPPSdk.vo.BaseVAPPEvent;
import com.zalbevia.student.VAPPSdk.vo.RouteParams;
import com.zalbevia.student.VAPPSdk.vo.VAppCloseEvent;
import com.zalbevia.student.VAPPSdk.vo.VAppEvalContent;
import com.zalbevia.student.VAPPSdk.vo.VAppParams;
import com.zalbevia.student.VAPPSdk.vo.request.ArRecogRequest;
import com.zalbevia.student.VAPPSdk.vo.request.BaseVappRequest;
import com.zalbevia.student.VAPPSdk.vo.request.CommonAudioRequest;
import com.zalbevia.student.VAPPSdk.vo.request.IMSendMsgRequest;
import com.zalbevia.student.VAPPSdk.vo.request.LogRequest;
import com.zalbevia.student.VAPPSdk.vo.request.OpenRequest;
import com.zalbevia.student.VAPPSdk.vo.request.PayRequest;
import com.zalbevia.student.VAPPSdk.vo.request.PlayAudioRequest;
import com.zalbevia.student.VAPPSdk.vo.request.ReadyVAppRequest;
import com.zalbevia.student.VAPPSdk.vo.request.SelectMediaRequest;
import com.zalbevia.student.VAPPSdk.vo.request.SetExitTipRequest;
import com.zalbevia.student.VAPPSdk.vo.request.ShareRequest;
import com.zalbevia.student.VAPPSdk.vo.request.StartEvalRecordRequest;
import com.zalbevia.student.VAPPSdk.vo.request.StartRecordRequest;
import com.zalbevia.student.VAPPSdk.vo.request.StartSpeechRecogRequest;
import com.zalbevia.student.VAPPSdk.vo.request.StopAudioRequest;
import com.zalbevia.student.VAPPSdk.vo.request.StorageRequest;
import com.zalbevia.student.VAPPSdk.vo.request.UploadFileRequest;
import com.zalbevia.student.VAPPSdk.vo.request.UserInfoRequest;
import com.zalbevia.student.VAPPSdk.vo.response.BaseVappResponse;
import com.zalbevia.student.VAPPSdk.vo.response.ChivoxNetResponse;
import com.zalbevia.student.VAPPSdk.vo.response.IMMsgEvent;
import com.zalbevia.student.VAPPSdk.vo.response.IflyNetResponse;
import com.zalbevia.student.VAPPSdk.vo.response.RecogResultEvent;
import com.zalbevia.student.VAPPSdk.vo.response.SelectMediaResponse;
import com.zalbevia.student.VAPPSdk.vo.response.ShareResponse;
import com.zalbevia.student.VAPPSdk.vo.response.StorageResponse;
import com.zalbevia.student.VAPPSdk.vo.response.UploadFileResponse;
import com.zalbevia.student.VAPPSdk.vo.response.UserInfoResponse;
import com.zalbevia.student.VAPPSdk.vo.response.VAppParamsResponse;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.manager.BookManager;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.manager.StudentManager;
import com.zalbevia.student.manager.UploadFileManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.ProgressRequestListener;
import com.zalbevia.student.response.ShareInfoResponse;
import com.zalbevia.student.response.StudentInfoResponse;
import com.zalbevia.student.response.UploadResultResponse;
import com.zalbevia.student.response.vo.chisheng.ChiShengEvalResult;
import com.zalbevia.student.utils.AlbumHelper;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.student.utils.PayUtils;
import com.zalbevia.student.utils.ShareUtils;
import com.zalbevia.student.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.utils.WebViewUtils;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the IM client callback so the IM module can push received messages into the page
 * through onIMMsgRecved.
 */
public class VAppWebView extends FrameLayout implements VAPPIMModule.IMClient {
    /**
     * 180 × 1000 = 180000 ms, which is three minutes; checkReady waits this long for the page to
     * call ready before it offers a retry.
     */
    static final int MAX_TIMEOUT_TIME = 180 * 1000; // 180秒
    /**
     * Set by casting the constructor's context, so this view can only be created with a
     * BaseActivity context; any other context throws ClassCastException.
     */
    BaseActivity baseActivity;
    WebView webView;
    ScrollView scrollView;
    TextView consoleTV;
    ViewGroup rootView;
    VAPPRecordManager vappRecordManager;
    UploadFileManager uploadFileManager;
    VAPPSpeechRecognizeManager vappSpeechRecognizeManager;

    /**
     * Starts as a string resource in initView and can be replaced by the page through setExitTip;
     * when null or empty, back closes the page without asking.
     */
    String exitTip;
    /**
     * Becomes true only through the page's disableClose call and is never reset here; while true,
     * onBackPressed returns without doing anything.
     */
    boolean disableClose;
    /**
     * The unresolved URL given to startLoadUrl; lifecycle events report it, and the retry in
     * checkReady resolves it again.
     */
    String url;
    // the page shown, read on the bridge's thread
    volatile String pageUrl;
    /**
     * Bound to the main looper; bridge methods run off the main thread and use this to reach the
     * WebView and other views.
     */
    Handler mainHandler;
    /**
     * Pay result events from the bus carry no signature, so this field links them to the pending
     * pay request. Both handlers clear it after replying, and a second pay call before a result
     * arrives overwrites it.
     */
    String wxPaySignature; /// 微信支付请求的signature
    VAPPAudioPlayManager vappAudioPlayManager;
    VAPPWebViewListener vappWebViewListener;

    /**
     * Set only inside Vapp.ready on the main thread; it gates the activate and deactivate events
     * in onResume and onPause, and it stops checkReady from showing the retry hint.
     */
    boolean hasReady; /// 是否已准备好
    /**
     * Sent to the page with the open, activate and close lifecycle events, and returned by
     * getOpenParams and getActivateParams.
     */
    VAppParams openParams; /// 打开参数
    /**
     * Filled from a VAppCloseEvent posted when a page closes with data; onResume sends it once in
     * vappActivate and then sets it back to null.
     */
    VAppParams resultParams; /// 结束参数

    Global global;
    Vapp vapp;
    /**
     * Created when the field is initialised, so it already exists when initView registers this
     * view as its client.
     */
    VAPPIMModule vappimModule = new VAPPIMModule();

    public VAppWebView(Context context) {
        this(context, null);
    }

    public VAppWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates and wires the bridge through initView, then announces page entry on the bus.
     * Registration for bus events waits until the view is attached to a window.
     */
    public VAppWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        baseActivity = (BaseActivity) context;
        initView();
        EventManager.GetInstance().post(new EventConsts.EnterPageEvent("VAppWebView"));
    }

    public VAPPIMModule getVappimModule() {
        return vappimModule;
    }

    public void setVappWebViewListener(VAPPWebViewListener vappWebViewListener) {
        this.vappWebViewListener = vappWebViewListener;
    }

    /**
     * With the default subscription mode this runs on the posting thread; dispatchEvents moves the
     * reply to the main thread. Success is reported as code 0 under the saved signature, which is
     * null if no pay request is pending.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.PaySuccessEvent data) {
        BaseVappResponse response = new BaseVappResponse(wxPaySignature, 0, null);
        wxPaySignature = null;
        dispatchEvents(new BaseVAPPEvent("ttlx::response", response));
    }

    /**
     * Same as the success handler, but passes the event's error code and text through to the page.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.PayFailEvent data) {
        BaseVappResponse response = new BaseVappResponse(wxPaySignature, data.errorCode, data.errorStr);
        wxPaySignature = null;
        dispatchEvents(new BaseVAPPEvent("ttlx::response", response));
    }

    /**
     * The shareId was written into the share info by share(), so the page can match this result to
     * the id it got in that call's reply. Events without a shareId are ignored.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.ShareSuccess data) {
        if (data.shareInfoResponse != null && StringUtils.isNotEmpty(data.shareInfoResponse.shareId)) {
            ShareResponse response = new ShareResponse(null, 0, null, data.shareInfoResponse.shareId);
            dispatchEvents(new BaseVAPPEvent("ttlx::shareResult", response));
        }
    }

    /**
     * Reports failure as code -1 with a string resource message and the same shareId. The
     * signature is null because the share call was already answered.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.ShareFail data) {
        if (data.shareInfoResponse != null && StringUtils.isNotEmpty(data.shareInfoResponse.shareId)) {
            ShareResponse response = new ShareResponse(null, -1, Utils.getApp().getString(R.string.st_string_id416), data.shareInfoResponse.shareId);
            dispatchEvents(new BaseVAPPEvent("ttlx::shareResult", response));
        }
    }

    /**
     * Every attached VAppWebView stores the params; the one resumed next hands them to its page in
     * vappActivate.
     */
    @Subscribe
    public void onEventMainThread(VAppCloseEvent data) {
        resultParams = data.params;
    }

    /**
     * Forwards any BaseVAPPEvent posted on the bus straight into the page, keeping its event type
     * and payload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BaseVAPPEvent vappEvent) {
        dispatchEvents(vappEvent);
    }

    /**
     * Sends vappActivate with the params left by a closed page, then clears them, so each result
     * is delivered once. Before ready, nothing is sent and any resultParams stay stored.
     */
    public void onResume() {
        if (hasReady) {
            dispatchEvents(new BaseVAPPEvent("ttlx::vappActivate", new VAPPLifeCycleEvent(url, resultParams)));
            resultParams = null;
        }
        // AlbumHelper marks a pending video selection, and the result is read on resume. The flag
        // is cleared first so a later resume does not report the same video again.
        if (AlbumHelper.isIsSelectingVideo()) {
            AlbumHelper.setIsSelectingVideo(false);
            // Runs on a single background thread because reading the duration, extracting the
            // first frame and writing a JPEG are disk and media work; dispatchEvents posts the
            // reply back to the main thread.
            ThreadUtils.getSinglePool().execute(() -> {
                if (FileUtils.isFileExists(AlbumHelper.getOutMediaPath())) {
                    SelectMediaResponse response = new SelectMediaResponse(AlbumHelper.getMediaID(), "file://" + AlbumHelper.getOutMediaPath(), MediaManager.getDuration(AlbumHelper.getOutMediaPath()));
                    Bitmap videoCover = MediaManager.getFirstVideoFrame(AlbumHelper.getOutMediaPath());
                    if (videoCover != null) {
                        String coverPath = getVAppMediaDir() + AlbumHelper.getMediaID() + ".jpg";
                        try {
                            if (ImageUtils.save(videoCover, coverPath, Bitmap.CompressFormat.JPEG)) {
                                response.coverImgPath = "file://" + coverPath;
                                dispatchEvents(new BaseVAPPEvent("ttlx::selectMediaResult", response));
                                // Returns here so the failure event below is sent only when the
                                // file is missing, no frame was read, or saving failed or threw.
                                return;
                            }
                        } catch (Exception e) {

                        }
                    }
                }
                dispatchEvents(new BaseVAPPEvent("ttlx::selectMediaResult", new SelectMediaResponse(-1, Utils.getApp().getString(R.string.st_string_id1411), AlbumHelper.getMediaID())));
            });
        }
    }

    /**
     * Stops all audio, any recording and speech recognition before telling the page it is
     * deactivated; nothing happens if the page never became ready.
     */
    public void onPause() {
        if (hasReady) {
            vappAudioPlayManager.release("");
            vappRecordManager.stopRecord();
            vappSpeechRecognizeManager.stopSpeechRecog();
            dispatchEvents(new BaseVAPPEvent("ttlx::vappDeactivate", new VAPPLifeCycleEvent(url)));
        }
    }

    /**
     * The confirm dialog has no cancel listener, so cancelling keeps the page open; confirming
     * tears down the WebView and finishes the activity, exactly as the branch without a tip does.
     */
    public void onBackPressed() {
        if (disableClose) {
            return;
        }
        if (StringUtils.isNotEmpty(exitTip)) {
            DialogUtils.showConfirmCancelDialog(baseActivity, exitTip, v -> {
                destroyWebView();
                baseActivity.finish();
            }, null);
        } else {
            destroyWebView();
            baseActivity.finish();
        }
    }

    /**
     * Teardown can run from several paths here, such as back, detach and close; destroyWebView
     * tolerates repeated calls.
     */
    public void onDestroy() {
        destroyWebView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventManager.GetInstance().register(this);
    }

    /**
     * Detaching from the window also destroys the WebView, so re-attaching the same view does not
     * bring the page back. Unregistering stops the bus from delivering further events to it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        destroyWebView();
        EventManager.GetInstance().unregister(this);
    }

    /**
     * AlbumHelper turns the result into a type code. Code 1 reports the saved path with duration
     * 0, code 3 reports failure under the stored media id, and any other code sends nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int albumType = AlbumHelper.handleActivityResult(baseActivity, AlbumHelper.getOutMediaPath(), requestCode, resultCode, data, null);
        if (albumType == 1) {
            dispatchEvents(new BaseVAPPEvent("ttlx::selectMediaResult", new SelectMediaResponse(AlbumHelper.getMediaID(), "file://" + AlbumHelper.getOutMediaPath(), 0)));
        } else if (albumType == 3) {
            dispatchEvents(new BaseVAPPEvent("ttlx::selectMediaResult", new SelectMediaResponse(-1, Utils.getApp().getString(R.string.st_string_id1411), AlbumHelper.getMediaID())));
        }
    }

    /**
     * Inflating with this view as root attaches the layout's children here and returns this view,
     * so rootView is the view itself and hint, loading and title helpers use it as their
     * container.
     */
    private void initView() {
        rootView = (ViewGroup) LayoutInflater.from(baseActivity).inflate(R.layout.view_vapp_webview, this);
        webView = rootView.findViewById(R.id.vvv_webview);
        scrollView = (ScrollView) rootView.findViewById(R.id.console_scrollView);
        consoleTV = (TextView) rootView.findViewById(R.id.console_tv);

        vappRecordManager = new VAPPRecordManager(baseActivity);
        vappAudioPlayManager = new VAPPAudioPlayManager(baseActivity);
        vappSpeechRecognizeManager = new VAPPSpeechRecognizeManager(baseActivity);
        uploadFileManager = UploadFileManager.getInstance();
        mainHandler = new Handler(Looper.getMainLooper());
        exitTip = Utils.getApp().getString(R.string.st_string_id1413);
        global = new Global();
        vapp = new Vapp();

        vappimModule.registerClient(this);

        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());

        // Common settings are applied before the interfaces are added. Each interface object is
        // then bound under several JavaScript names, so the page can call any method of an object
        // through any of its names.
        WebViewUtils.initCommonSettings(webView);
        webView.addJavascriptInterface(global, "ttlx_global_stack");
        webView.addJavascriptInterface(global, "ttlx_global_payment");
        webView.addJavascriptInterface(global, "ttlx_global_user");
        webView.addJavascriptInterface(global, "ttlx_global_record");
        webView.addJavascriptInterface(global, "ttlx_global_system");
        webView.addJavascriptInterface(global, "ttlx_global_scanner");
        webView.addJavascriptInterface(global, "ttlx_global_common");
        webView.addJavascriptInterface(global, "ttlx_global_storage");

        webView.addJavascriptInterface(vapp, "ttlx_app_entity");
        webView.addJavascriptInterface(vapp, "ttlx_app_audio");
        webView.addJavascriptInterface(vapp, "ttlx_app_file");
        webView.addJavascriptInterface(vapp, "ttlx_app_console");

        // Tapping the console asks for confirmation and then empties it; the console's scroll view
        // starts hidden.
        consoleTV.setOnClickListener(v -> {
            DialogUtils.showConfirmCancelDialog(baseActivity, Utils.getApp().getString(R.string.st_string_id1414), v1 -> {
                consoleTV.setText("");
            }, null);
        });
        scrollView.setVisibility(View.GONE);
    }

    /**
     * Stores the raw URL, resolves the address actually loaded into pageUrl, and starts the ready
     * timeout unless the params set noReady. With params null, the timeout always starts.
     */
    public void startLoadUrl(String url, VAppParams params) {
        this.url = url;
        openParams = params;
        pageUrl = WebViewUtils.resolveWebUrl(baseActivity, url);
        webView.loadUrl(pageUrl);
        if (params == null || !params.noReady) {
            checkReady();
        }
    }

    /**
     * The timer is not cancelled when ready arrives; it checks hasReady when it fires. The hint's
     * retry reloads the resolved URL and arms a fresh timer, so each retry waits another 180000
     * ms.
     */
    private void checkReady() {
        mainHandler.postDelayed(() -> {
            if (!hasReady) {
                ViewUtils.showHintView(rootView, R.drawable.bg_nonenet, v -> {
                    webView.loadUrl(WebViewUtils.resolveWebUrl(baseActivity, url));
                    checkReady();
                });
            }
        }, MAX_TIMEOUT_TIME);
    }

    /**
     * Lifecycle events are queued before the teardown runnable, and the main handler runs posts in
     * order, so the page receives deactivate and close while the WebView still exists. If a second
     * call arrives before teardown runs, its events are queued after teardown and dropped by the
     * null check in dispatchEvents.
     */
    private void destroyWebView() {
        if (vappAudioPlayManager != null) vappAudioPlayManager.release("");

        if (webView != null) {
            dispatchEvents(new BaseVAPPEvent("ttlx::vappDeactivate", new VAPPLifeCycleEvent(url)));
            dispatchEvents(new BaseVAPPEvent("ttlx::vappClose", new VAPPLifeCycleEvent(url, openParams)));
            mainHandler.post(() -> {
                if (webView != null) {
                    ViewGroup parent = (ViewGroup) webView.getParent();
                    // The WebView is removed from its parent before clearHistory and destroy.
                    // Setting the field to null marks teardown as done for the checks in
                    // dispatchEvents and here.
                    parent.removeView(webView);
                    webView.clearHistory();
                    webView.destroy();
                    webView = null;
                }
            });
        }

        // Audio release, the record cache and the IM module are cleared on every call, even when
        // the WebView is already gone.
        if (vappRecordManager != null) vappRecordManager.clearRecordCache();
        if (vappimModule != null) vappimModule.release();
    }

    /**
     * 打印测试日志
     */
    private void appendConsoleLog(LogRequest logRequest) {
        consoleTV.setText(consoleTV.getText() + logRequest.text + "\n");
    }

    /**
     * These methods are called by the page on the JavaScript bridge thread, not the main thread.
     * View changes go through mainHandler, and replies go through dispatchEvents.
     */
    class Global {
        /**
         * A missing type gets code 400. For "Student", the reply is sent only if student info is
         * cached and the current pageUrl is an app page; otherwise no reply is sent. Any other
         * type gets an empty user response that carries only the signature.
         */
        @JavascriptInterface
        public void get(String data) {
            UserInfoRequest request = DataUtils.JsonStr2Obj(data, UserInfoRequest.class);
            if (request == null || StringUtils.isEmpty(request.type)) {
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(request == null ? null : request.__signature, 400, "type can't be null")));
                return;
            }

            if ("Student".equals(request.type)) {
                StudentInfoResponse studentInfo = StudentManager.GetInstance(baseActivity).getStudentInfoResponse();
                if (studentInfo != null && WebViewUtils.isAppPage(baseActivity, pageUrl)) {
                    // Writes the current token onto the cached student object itself before it is
                    // returned to the page.
                    studentInfo.student.token = StudentManager.GetInstance(baseActivity).getToken();
                    UserInfoResponse userInfoResponse = new UserInfoResponse();
                    userInfoResponse.student = studentInfo.student;
                    userInfoResponse.__signature = request.__signature;
                    dispatchEvents(new BaseVAPPEvent("ttlx::response", userInfoResponse));
                }
            } else {
                UserInfoResponse userInfoResponse = new UserInfoResponse();
                userInfoResponse.__signature = request.__signature;
                dispatchEvents(new BaseVAPPEvent("ttlx::response", userInfoResponse));
            }
        }

        @JavascriptInterface
        public void open(String data) {
            OpenRequest openRequest = DataUtils.JsonStr2Obj(data, OpenRequest.class);
            String openUrl = openRequest.url;

            dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(openRequest.__signature)));
            mainHandler.post(() -> {
                if (openUrl.startsWith("ttlx://")) {
                    if ("student/login".equals(openUrl.substring("ttlx://".length()))) {
                        gotoLogin();
                    }
                } else if (openUrl.startsWith("http://") || openUrl.startsWith("https://") || openUrl.startsWith("file://")) {
                    if (openRequest.kernelType == 2) {
                        if (openRequest.data != null && openRequest.data.isLandScape){
                            VAPPLandScopeOriginWebViewActivity.Start(baseActivity, openUrl, openRequest.data);
                        }else{
                            VAPPOriginWebViewActivity.Start(baseActivity, openUrl, openRequest.data);
                        }
                    } else {
                        VAppParams detail = new VAppParams();
                        detail.noReady = openRequest.noReady;
                        VAPPWebViewActivity.Start(baseActivity, openUrl, detail);
                    }
                } else if (openUrl.startsWith(baseActivity.getString(R.string.scheme))) {
                    Uri uri = Uri.parse(openUrl);
                    if (uri != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        if (intent.resolveActivity(baseActivity.getPackageManager()) != null) {
                            intent.putExtra("EXTRA_SKIP_BLACKLIST", true);
                            baseActivity.startActivity(intent);
                        }
                    }
                }
            });
        }

        /**
         * Leaves the student role by delegating to SelectRoleActivity.
         */
        private void gotoLogin() {
            SelectRoleActivity.QuitFromStudent(baseActivity);
        }

        /**
         * Book types 2 and 4 open as PDF and every other type does not; for example, bookType 3
         * gives isPdf false.
         */
        private void gotoBook(RouteParams routeParams) {
            boolean isPdf = routeParams.bookType == 2 || routeParams.bookType == 4;
            BookManager.gotoBookDetail(baseActivity, baseActivity.getNetworkManager(), routeParams.bookId, isPdf);
        }

        /**
         * For "vapp_pay_wx" the reply comes later from the pay bus events, using the saved
         * signature. For "vapp_pay_ali" the callback maps result 1 to code 0, and results 0 and 2
         * to code -1 with a default message; any other result and any other type get no reply.
         */
        @JavascriptInterface
        public void pay(String data) {
            PayRequest payRequest = DataUtils.JsonStr2Obj(data, PayRequest.class);
            if (payRequest == null) {
                return;
            }
            if ("vapp_pay_wx".equals(payRequest.type)) {
                wxPaySignature = payRequest.__signature;
                PayUtils.WXPay(baseActivity, payRequest.wxPayPreCreateResponse);
            } else if ("vapp_pay_ali".equals(payRequest.type)) {
                PayUtils.AliPay(payRequest.aliPayPrecreateResponse, baseActivity, (status) -> {
                    switch (PayUtils.handlePayResult(status, baseActivity)) {
                        case 0:
                        case 2:
                            BaseVappResponse errorResponse = new BaseVappResponse(payRequest.__signature, -1, VAPPConsts.DEFAULT_PAY_ERRORSTR);
                            dispatchEvents(new BaseVAPPEvent("ttlx::response", errorResponse));
                            break;
                        case 1:
                            BaseVappResponse response = new BaseVappResponse(payRequest.__signature, 0, null);
                            dispatchEvents(new BaseVAPPEvent("ttlx::response", response));
                            break;
                    }
                });
            }
        }

        /**
         * Older record API: useEval true becomes eval type 1 and false becomes 0, and evalText
         * becomes the eval content. The signature goes to the manager before recording starts, and
         * no reply is sent from here.
         */
        @JavascriptInterface
        public void start(String data) {
            StartRecordRequest recordRequest = DataUtils.JsonStr2Obj(data, StartRecordRequest.class);
            if (recordRequest == null) {
                return;
            }
            vappRecordManager.set__signature(recordRequest.__signature);
            // A missing or non-positive limit falls back to 300000, the same default used by
            // startV2 and startV3. For example, maxLength 0 becomes 300000.
            if (recordRequest.maxLength == null || recordRequest.maxLength <= 0) {
                recordRequest.maxLength = 300000;
            }
            byte evalType = (byte) (recordRequest.useEval ? 1 : 0);
            VAppEvalContent evalContent = new VAppEvalContent();
            evalContent.contentText = recordRequest.evalText;
            vappRecordManager.startRecord(evalType, evalContent, recordRequest.maxLength);
        }

        /**
         * Same as start, except the page gives the eval type and content directly instead of a
         * boolean and text.
         */
        @JavascriptInterface
        public void startV2(String data) {
            StartRecordRequest recordRequest = DataUtils.JsonStr2Obj(data, StartRecordRequest.class);
            if (recordRequest == null) {
                return;
            }
            vappRecordManager.set__signature(recordRequest.__signature);
            if (recordRequest.maxLength == null || recordRequest.maxLength <= 0) {
                recordRequest.maxLength = 300000;
            }
            vappRecordManager.startRecord(recordRequest.evalType, recordRequest.content, recordRequest.maxLength);
        }

        /**
         * Passes the whole eval request, with its limit defaulted, to the manager's second record
         * entry point.
         */
        @JavascriptInterface
        public void startV3(String data) {
            StartEvalRecordRequest recordRequest = DataUtils.JsonStr2Obj(data, StartEvalRecordRequest.class);
            if (recordRequest == null) {
                return;
            }
            vappRecordManager.set__signature(recordRequest.__signature);
            if (recordRequest.maxLength == null || recordRequest.maxLength <= 0) {
                recordRequest.maxLength = 300000;
            }
            vappRecordManager.startRecordV2(recordRequest);
        }

        /**
         * Stops recording and replies right away; recording results, if any, come from the manager
         * rather than from this reply.
         */
        @JavascriptInterface
        public void stop(String data) {
            BaseVappRequest baseVappRequest = DataUtils.JsonStr2Obj(data, BaseVappRequest.class);
            if (baseVappRequest == null) {
                return;
            }
            vappRecordManager.set__signature(baseVappRequest.__signature);
            vappRecordManager.stopRecord();
            dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(baseVappRequest.__signature)));
        }

        /**
         * Runs the speed test, and replies only from its callback with the static session id, the
         * measured delay and the result text.
         */
        @JavascriptInterface
        public void getIflyNetInfo(String data) {
            BaseVappRequest baseVappRequest = DataUtils.JsonStr2Obj(data, BaseVappRequest.class);
            if (baseVappRequest == null) {
                return;
            }
            EvalIflyManager.testSpeed(baseActivity, (delay, resultStr) -> {
                IflyNetResponse iflyNetResponse = new IflyNetResponse(baseVappRequest.__signature, EvalIflyManager.iflySid, delay, resultStr);
                dispatchEvents(new BaseVAPPEvent("ttlx::response", iflyNetResponse));
            });
        }

        /**
         * Uses the most recent eval result when one exists; otherwise a new empty result object
         * supplies default field values for the reply.
         */
        @JavascriptInterface
        public void getChivoxNetInfo(String data) {
            BaseVappRequest baseVappRequest = DataUtils.JsonStr2Obj(data, BaseVappRequest.class);
            if (baseVappRequest == null) {
                return;
            }
            EvalChivoxManager.testSpeed((delay, resultStr) -> {
                ChiShengEvalResult chiShengEvalResult;
                if (EvalChivoxManager.lastResult != null) {
                    chiShengEvalResult = EvalChivoxManager.lastResult;
                } else {
                    chiShengEvalResult = new ChiShengEvalResult();
                }
                ChivoxNetResponse response = new ChivoxNetResponse(baseVappRequest.__signature, chiShengEvalResult.uuid, chiShengEvalResult.recordId, chiShengEvalResult.errId, chiShengEvalResult.error, delay, resultStr);
                dispatchEvents(new BaseVAPPEvent("ttlx::response", response));
            });
        }

        /**
         * Vibrates for 60 ms and then replies.
         */
        @JavascriptInterface
        public void vibrate(String data) {
            BaseVappRequest baseVappRequest = DataUtils.JsonStr2Obj(data, BaseVappRequest.class);
            if (baseVappRequest == null) {
                return;
            }
            // From API 26 a one-shot VibrationEffect at default amplitude is used; older versions
            // use the plain millisecond overload.
            if (Build.VERSION.SDK_INT >= 26) {
                ((Vibrator) baseActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(60, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                ((Vibrator) baseActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(60);
            }
            dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(baseVappRequest.__signature)));
        }

        /**
         * The recog id is returned in the reply, and a recogResult event with code -1 for the same
         * id follows at once, along with a toast, so the page always gets both events.
         */
        @JavascriptInterface
        public void recog(String data) {
            ArRecogRequest arRecogRequest = DataUtils.JsonStr2Obj(data, ArRecogRequest.class);
            if (arRecogRequest == null) {
                return;
            }
            String recogId = UUID.randomUUID().toString();

            dispatchEvents(new BaseVAPPEvent("ttlx::response", new RecogResultEvent(arRecogRequest.__signature, recogId)));

            RecogResultEvent recogResultEvent = new RecogResultEvent(arRecogRequest.__signature, -1, "不支持的题型：识别题", recogId);
            dispatchEvents(new BaseVAPPEvent("ttlx::recogResult", recogResultEvent));
            ToastUtils.showShort("不支持的题型：识别题");
        }

        /**
         * The random shareId is written into the share info so the bus share events can be matched
         * later. The reply is code 0 with that id, and success or failure arrives later as
         * ttlx::shareResult. A missing request or share info gets no reply.
         */
        @JavascriptInterface
        public void share(String data) {
            ShareRequest shareRequest = DataUtils.JsonStr2Obj(data, ShareRequest.class);
            if (shareRequest == null || shareRequest.shareInfoResponse == null) {
                return;
            }
            String shareId = UUID.randomUUID().toString();
            ShareInfoResponse shareInfoResponse = shareRequest.shareInfoResponse;
            shareInfoResponse.shareId = shareId;
            dispatchEvents(new BaseVAPPEvent("ttlx::response", new ShareResponse(shareRequest.__signature, 0, null, shareId)));

            // A null or 1 content type means a link share, which needs a non-blank link URL.
            // shareType 1 shares to friends and 2 to the timeline; any other shareType sends
            // nothing further. Content type 2 is an image share, and any other type ends after the
            // reply.
            if (shareRequest.shareContentType == null || shareRequest.shareContentType == 1) {
                if (StringUtils.isBlank(shareInfoResponse.messageLinkUrl)) {
                    dispatchEvents(new BaseVAPPEvent("ttlx::shareResult", new ShareResponse(shareRequest.__signature, -1, Utils.getApp().getString(R.string.st_string_id416), shareId)));
                    return;
                }
                if (shareRequest.shareType == 1) {
                    baseActivity.shareToWxFriends(shareInfoResponse);
                } else if (shareRequest.shareType == 2) {
                    baseActivity.shareToWxTimeline(shareInfoResponse);
                }
            } else if (shareRequest.shareContentType == 2) {
                if (StringUtils.isBlank(shareInfoResponse.imageBitmapBase64Str)) {
                    dispatchEvents(new BaseVAPPEvent("ttlx::shareResult", new ShareResponse(shareRequest.__signature, -1, Utils.getApp().getString(R.string.st_string_id416), shareId)));
                    return;
                }
                // The Base64 image is decoded to a bitmap and saved as a JPEG with a random name
                // in the media directory; sharing goes through the saved file path, and a failed
                // save reports -1.
                byte[] decode = Base64.decode(shareInfoResponse.imageBitmapBase64Str, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                String imgPath = getVAppMediaDir() + UUID.randomUUID().toString() + ".jpg";
                if (ImageUtils.save(bitmap, imgPath, Bitmap.CompressFormat.JPEG, false)) {
                    shareInfoResponse.shareBitmap = bitmap;
                    shareInfoResponse.imagePath = imgPath;
                    shareInfoResponse.isToFriend = shareRequest.shareType == 1;
                    ShareUtils.shareImageByPath(baseActivity, shareInfoResponse);
                } else {
                    dispatchEvents(new BaseVAPPEvent("ttlx::shareResult", new ShareResponse(shareRequest.__signature, -1, Utils.getApp().getString(R.string.st_string_id416), shareId)));
                }
            }

        }

        /**
         * Needs a non-empty signature, or nothing is sent. The new media id is stored in
         * AlbumHelper so onActivityResult or onResume can report the result under it. mediaType 1
         * is an image saved as <id>.jpg and 2 is a video saved as <id>.mp4. selectType 1 captures
         * and 2 picks from the device; other values only get the reply.
         */
        @JavascriptInterface
        public void selectMedia(String data) {
            SelectMediaRequest selectMediaRequest = DataUtils.JsonStr2Obj(data, SelectMediaRequest.class);
            if (selectMediaRequest == null || StringUtils.isEmpty(selectMediaRequest.__signature)) {
                return;
            }
            String mediaId = UUID.randomUUID().toString();
            dispatchEvents(new BaseVAPPEvent("ttlx::response", new SelectMediaResponse(selectMediaRequest.__signature, mediaId)));

            AlbumHelper.setMediaID(mediaId);
            if (selectMediaRequest.mediaType == 1) {
                String imgFilePath = getVAppMediaDir() + mediaId + ".jpg";
                if (selectMediaRequest.selectType == 1) {
                    AlbumHelper.captureImg(baseActivity, imgFilePath);
                } else if (selectMediaRequest.selectType == 2) {
                    AlbumHelper.selectLocalImg(baseActivity, imgFilePath, selectMediaRequest);
                }
            } else if (selectMediaRequest.mediaType == 2) {
                String videoFilePath = getVAppMediaDir() + mediaId + ".mp4";
                if (selectMediaRequest.selectType == 1) {
                    AlbumHelper.captureVideo(baseActivity, videoFilePath);
                } else if (selectMediaRequest.selectType == 2) {
                    AlbumHelper.selectLocalVideo(baseActivity, videoFilePath);
                }
            }
        }

        /**
         * A missing or non-positive limit becomes 60000. Each session gets a fresh UUID, and
         * results come from the recognizer manager.
         */
        @JavascriptInterface
        public void startSpeechRecog(String data) {
            StartSpeechRecogRequest startSpeechRecogRequest = DataUtils.JsonStr2Obj(data, StartSpeechRecogRequest.class);
            if (startSpeechRecogRequest == null) {
                return;
            }
            if (startSpeechRecogRequest.maxLength == null || startSpeechRecogRequest.maxLength <= 0) {
                startSpeechRecogRequest.maxLength = 60000;
            }
            vappSpeechRecognizeManager.set__signature(startSpeechRecogRequest.__signature);
            vappSpeechRecognizeManager.startSpeechRecog(startSpeechRecogRequest.maxLength, UUID.randomUUID());
        }

        /**
         * Stops recognition, then replies right away with the same signature.
         */
        @JavascriptInterface
        public void stopSpeechRecog(String data) {
            BaseVappRequest stopSpeechRecogRequest = DataUtils.JsonStr2Obj(data, BaseVappRequest.class);
            if (stopSpeechRecogRequest == null) {
                return;
            }
            vappSpeechRecognizeManager.set__signature(stopSpeechRecogRequest.__signature);
            vappSpeechRecognizeManager.stopSpeechRecog();
            dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(stopSpeechRecogRequest.__signature)));
        }

        /**
         * Sends the message and replies with code 0 only when the IM module has a support module;
         * otherwise the call gets no reply.
         */
        @JavascriptInterface
        public void sendIMMsg(String data) {
            IMSendMsgRequest imSendMsgRequest = DataUtils.JsonStr2Obj(data, IMSendMsgRequest.class);
            if (imSendMsgRequest == null) {
                return;
            }
            if (vappimModule.getSupportModule() != null) {
                vappimModule.getSupportModule().sendIMMsg(imSendMsgRequest.msg);
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(imSendMsgRequest.__signature, 0, null)));
            }
        }

        /**
         * Values live in the "vapp_storage" preference file, which all pages share. A missing
         * request or empty key gets code -1 with a string resource message.
         */
        @JavascriptInterface
        public void putKeyValue(String data) {
            StorageRequest storageRequest = DataUtils.JsonStr2Obj(data, StorageRequest.class);
            if (storageRequest == null || StringUtils.isEmpty(storageRequest.key)) {
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(storageRequest == null ? null : storageRequest.__signature, -1, Utils.getApp().getString(R.string.st_string_id1479))));
                return;
            }
            DataUtils.SetPreference(baseActivity, "vapp_storage", storageRequest.key, storageRequest.value);
            dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(storageRequest.__signature)));
        }

        /**
         * Reads the stored value for the key from "vapp_storage" and returns it in a
         * StorageResponse with the call's signature.
         */
        @JavascriptInterface
        public void getValueByKey(String data) {
            StorageRequest storageRequest = DataUtils.JsonStr2Obj(data, StorageRequest.class);
            if (storageRequest == null || StringUtils.isEmpty(storageRequest.key)) {
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(storageRequest == null ? null : storageRequest.__signature, -1, Utils.getApp().getString(R.string.st_string_id1479))));
                return;
            }
            String value = DataUtils.GetPreference(baseActivity, "vapp_storage", storageRequest.key);
            StorageResponse response = new StorageResponse(value);
            response.__signature = storageRequest.__signature;
            dispatchEvents(new BaseVAPPEvent("ttlx::response", response));
        }

        /**
         * Deletes only the given key; clear removes the whole "vapp_storage" file.
         */
        @JavascriptInterface
        public void removeKey(String data) {
            StorageRequest storageRequest = DataUtils.JsonStr2Obj(data, StorageRequest.class);
            if (storageRequest == null || StringUtils.isEmpty(storageRequest.key)) {
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(storageRequest == null ? null : storageRequest.__signature, -1, Utils.getApp().getString(R.string.st_string_id1479))));
                return;
            }
            DataUtils.ClearSinglePreference(baseActivity, "vapp_storage", storageRequest.key);
            dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(storageRequest.__signature)));
        }

        /**
         * Same behaviour as the version without the suffix; this and the two methods below simply
         * delegate.
         */
        @JavascriptInterface
        public void putKeyValueV2(String data) {
            putKeyValue(data);
        }

        @JavascriptInterface
        public void getValueByKeyV2(String data) {
            getValueByKey(data);
        }

        @JavascriptInterface
        public void removeKeyV2(String data) {
            removeKey(data);
        }

        /**
         * Clears the whole file even if the JSON does not parse; the reply then carries a null
         * signature.
         */
        @JavascriptInterface
        public void clear(String data) {
            BaseVappRequest request = DataUtils.JsonStr2Obj(data, BaseVappRequest.class);
            DataUtils.ClearPreference(baseActivity, "vapp_storage");
            dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(request == null ? null : request.__signature)));
        }
    }

    /**
     * Page-level entry points for lifecycle, audio, upload, video, exit tip and log; like Global,
     * they are called on the bridge thread.
     */
    class Vapp {
        /**
         * Returns the params given to startLoadUrl, or an empty VAppParams when there are none, so
         * the page never receives null data.
         */
        @JavascriptInterface
        public void getOpenParams(String data) {
            BaseVappRequest baseVappRequest = DataUtils.JsonStr2Obj(data, BaseVappRequest.class);
            if (baseVappRequest == null) {
                return;
            }
            VAppParamsResponse vAppParamsResponse = new VAppParamsResponse();
            vAppParamsResponse.__signature = baseVappRequest.__signature;
            vAppParamsResponse.data = openParams != null ? openParams : new VAppParams();
            dispatchEvents(new BaseVAPPEvent("ttlx::response", vAppParamsResponse));
        }

        /**
         * Returns openParams as well, not resultParams; params left by a closed page reach the
         * page only through the vappActivate event in onResume.
         */
        @JavascriptInterface
        public void getActivateParams(String data) {
            BaseVappRequest baseVappRequest = DataUtils.JsonStr2Obj(data, BaseVappRequest.class);
            if (baseVappRequest == null) {
                return;
            }
            VAppParamsResponse vAppParamsResponse = new VAppParamsResponse();
            vAppParamsResponse.__signature = baseVappRequest.__signature;
            vAppParamsResponse.data = openParams != null ? openParams : new VAppParams();
            dispatchEvents(new BaseVAPPEvent("ttlx::response", vAppParamsResponse));
        }

        /**
         * The JSON is parsed on the bridge thread and the rest runs on the main thread. The
         * loading view is hidden and hasReady is set, then vappOpen, vappActivate and the reply
         * are queued in that order, and a non-empty title becomes the activity title. Calling
         * ready again sends open and activate again.
         */
        @JavascriptInterface
        public void ready(String data) {
            ReadyVAppRequest readyVAppRequest = DataUtils.JsonStr2Obj(data, ReadyVAppRequest.class);
            mainHandler.post(() -> {
                ViewUtils.hideLoading(rootView);

                hasReady = true;
                dispatchEvents(new BaseVAPPEvent("ttlx::vappOpen", new VAPPLifeCycleEvent(url, openParams)));
                dispatchEvents(new BaseVAPPEvent("ttlx::vappActivate", new VAPPLifeCycleEvent(url, openParams)));
                if (readyVAppRequest != null) {
                    dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(readyVAppRequest.__signature)));
                }
                Optional.ofNullable(readyVAppRequest)
                        .filter(Objects::nonNull)
                        .map(ReadyVAppRequest::getTitle)
                        .filter(StringUtils::isNotEmpty)
                        .ifPresent(baseActivity::setTitle);
            });
        }

        /**
         * The reply is queued before teardown, so it reaches the page first. The close data is
         * posted as a VAppCloseEvent for the page resumed next. Teardown follows, and the listener
         * decides what happens to the host; without a listener, the activity stays open.
         */
        @JavascriptInterface
        public void close(String data) {
            OpenRequest openRequest = DataUtils.JsonStr2Obj(data, OpenRequest.class);
            if (openRequest != null) {
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(openRequest.__signature)));
            }
            mainHandler.post(() -> {
                if (openRequest != null && openRequest.data != null) {
                    EventManager.GetInstance().post(new VAppCloseEvent(openRequest.data));
                }
                EventManager.GetInstance().post(new EventConsts.HwUpdateEvent());

                destroyWebView();
                if (vappWebViewListener != null) {
                    vappWebViewListener.onVAppClose();
                }
            });
        }

        /**
         * Replies and then makes the back button do nothing for the rest of this view's life.
         */
        @JavascriptInterface
        public void disableClose(String data) {
            BaseVappRequest baseVappRequest = DataUtils.JsonStr2Obj(data, BaseVappRequest.class);
            if (baseVappRequest != null) {
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(baseVappRequest.__signature)));
            }
            disableClose = true;
        }

        /**
         * Passes URL, start time, loop settings and signature to the audio manager; no reply is
         * sent from here.
         */
        @JavascriptInterface
        public void play(String data) {
            PlayAudioRequest playAudioRequest = DataUtils.JsonStr2Obj(data, PlayAudioRequest.class);
            if (playAudioRequest == null) {
                return;
            }
            vappAudioPlayManager.playAudio(playAudioRequest.url, playAudioRequest.startTime, playAudioRequest.isLoop, playAudioRequest.loopTime, playAudioRequest.__signature);
        }

        /**
         * Replies before seeking the audio with the given id to the given time.
         */
        @JavascriptInterface
        public void seek(String data) {
            CommonAudioRequest commonAudioRequest = DataUtils.JsonStr2Obj(data, CommonAudioRequest.class);
            if (commonAudioRequest == null) {
                return;
            }
            dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(commonAudioRequest.__signature)));
            vappAudioPlayManager.seekTo(commonAudioRequest.audioId, commonAudioRequest.time);
        }

        /**
         * Replies right away and also hands the signature to the manager's stop call.
         */
        @JavascriptInterface
        public void stop(String data) {
            StopAudioRequest stopAudioRequest = DataUtils.JsonStr2Obj(data, StopAudioRequest.class);
            if (stopAudioRequest == null) {
                return;
            }
            dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(stopAudioRequest.__signature)));
            vappAudioPlayManager.stopAudio(stopAudioRequest.audioId, stopAudioRequest.__signature);
        }

        /**
         * Replies, then releases every player through the manager, passing the signature.
         */
        @JavascriptInterface
        public void stopAll(String data) {
            BaseVappRequest baseVappRequest = DataUtils.JsonStr2Obj(data, BaseVappRequest.class);
            if (baseVappRequest == null) {
                return;
            }
            dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(baseVappRequest.__signature)));
            vappAudioPlayManager.release(baseVappRequest.__signature);
        }

        @JavascriptInterface
        public void upload(String data) {
            UploadFileRequest uploadFileRequest = DataUtils.JsonStr2Obj(data, UploadFileRequest.class);
            if (uploadFileRequest == null || StringUtils.isEmpty(uploadFileRequest.getLocalFilePath())) {
                return;
            }
            String uploadId = UUID.randomUUID().toString();
            dispatchEvents(new BaseVAPPEvent("ttlx::response", new UploadFileResponse(uploadFileRequest.__signature, uploadId)));
            dispatchEvents(new BaseVAPPEvent("ttlx::uploadFileStart", new UploadFileResponse(uploadFileRequest.__signature, uploadId)));
            if (!uploadFileRequest.getLocalFilePath().startsWith("file://")) {
                dispatchEvents(new BaseVAPPEvent("ttlx::uploadFileFail", new UploadFileResponse(uploadFileRequest.__signature, -1, Utils.getApp().getString(R.string.st_string_id1420), uploadId)));
                return;
            }
            uploadFileManager.uploadFile(uploadFileRequest.getLocalFilePath().substring("file://".length()), new ProgressRequestListener<UploadResultResponse>() {
                // Progress events carry only the percent and the upload id, with no signature.
                @Override
                public void onProgress(float percent) {
                    dispatchEvents(new BaseVAPPEvent("ttlx::uploadFileProgress", new UploadFileResponse(percent, uploadId)));
                }

                // The complete event carries the upload id, the remote file name and the base URL
                // from the server response, with no signature.
                @Override
                public void onSuccess(UploadResultResponse data) {
                    UploadFileResponse uploadFileResponse = new UploadFileResponse();
                    uploadFileResponse.uploadId = uploadId;
                    uploadFileResponse.remoteFileName = data.fileName;
                    uploadFileResponse.baseUrl = data.baseUrl;
                    dispatchEvents(new BaseVAPPEvent("ttlx::uploadFileComplete", uploadFileResponse));
                }

                // Uses the exception's code and message when there is one; otherwise it reports -1
                // with a string resource message.
                @Override
                public void onFailure(BaseException exception, Throwable trowable) {
                    if (exception != null) {
                        dispatchEvents(new BaseVAPPEvent("ttlx::uploadFileFail", new UploadFileResponse(uploadFileRequest.__signature, exception.code, exception.message, uploadId)));
                    } else {
                        dispatchEvents(new BaseVAPPEvent("ttlx::uploadFileFail", new UploadFileResponse(uploadFileRequest.__signature, -1, Utils.getApp().getString(R.string.st_string_id1421), uploadId)));
                    }
                }
            });
        }

        /**
         * Takes a raw path, not JSON, and sends no reply. Screen mode 102 is passed in the bundle,
         * and nothing happens when TbsVideo reports that its player cannot be used.
         */
        @JavascriptInterface
        public void playVideo(String videoPath) {
            if (TbsVideo.canUseTbsPlayer(baseActivity)) {
                Bundle bundle = new Bundle();
                bundle.putInt("screenMode", 102);
                TbsVideo.openVideo(baseActivity, videoPath, bundle);
            }
        }

        /**
         * Accepts an empty or null tip, which turns off the back-button confirmation. For example,
         * exitTip "" makes back close the page directly.
         */
        @JavascriptInterface
        public void setExitTip(String data) {
            SetExitTipRequest setExitTipRequest = DataUtils.JsonStr2Obj(data, SetExitTipRequest.class);
            if (setExitTipRequest == null) {
                return;
            }
            exitTip = setExitTipRequest.exitTip;
            dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(setExitTipRequest.__signature)));
        }

        /**
         * Only replies with the signature; nothing is written to the console view here.
         */
        @JavascriptInterface
        public void log(String data) {
            LogRequest logRequest = DataUtils.JsonStr2Obj(data, LogRequest.class);
            if (logRequest != null) {
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(logRequest.__signature)));
            }
        }
    }

    /**
     * Shows JavaScript alerts as native dialogs. Progress and title callbacks are left empty.
     */
    public class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }

        /**
         * Returning true tells the WebView the alert is handled; the script stays blocked until
         * the dialog's button confirms the result.
         */
        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
            DialogUtils.showConfirmDialog(baseActivity, message, v -> {
                result.confirm();
            });
            return true;
        }

        /**
         * Logs each console message to logcat; returning true marks the message as handled.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.d("taggggggggg", consoleMessage != null ? consoleMessage.message() : "");
            if (consoleMessage != null && StringUtils.isNotEmpty(consoleMessage.message())) {

            }
            return true;
        }
    }

    /**
     * Tracks the current page URL and shows loading on navigation. Certificate errors cancel the
     * load.
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }

        /**
         * pageUrl follows every navigation, so get checks app-page status against the page
         * actually shown. Loading appears on each page start unless noReady is set, and only a
         * ready call hides it.
         */
        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            pageUrl = s;
            if (openParams == null || !openParams.noReady) {
                ViewUtils.showLoading(rootView, null, ViewUtils.STYLE_NORMAL);
            }
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
        }

        /**
         * Cancelling aborts the request on any certificate error, so such pages never load.
         */
        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            sslErrorHandler.cancel();
        }
    }

    /**
     * Serialised as {detail: ...} to match the init object of the JavaScript CustomEvent
     * constructor, so the payload arrives as event.detail.
     */
    class CustomEvent<T> {
        public T detail;
    }

    /**
     * Payload of the vappOpen, vappActivate, vappDeactivate and vappClose events; the one-argument
     * constructor leaves data null.
     */
    public class VAPPLifeCycleEvent {
        public VAppParams data;
        public String url;

        public VAPPLifeCycleEvent(String url) {
            this.url = url;
        }

        public VAPPLifeCycleEvent(String url, VAppParams data) {
            this.url = url;
            this.data = data;
        }
    }

    /**
     * Lets the host react after the page closes itself through close.
     */
    public interface VAPPWebViewListener {
        void onVAppClose();
    }

    /**
     * Forwards each IM message to the page as ttlx::imMsgReceive.
     */
    @Override
    public void onIMMsgRecved(String msg) {
        IMMsgEvent imMsgEvent = new IMMsgEvent();
        imMsgEvent.msg = msg;
        dispatchEvents(new BaseVAPPEvent("ttlx::imMsgReceive", imMsgEvent));
    }

    /**
     * Can be called from any thread because all work is posted to the main handler, and events
     * after teardown are dropped. The event type is placed unescaped inside single quotes, so it
     * must not contain a quote. For example, type "ttlx::response" gives window.dispatchEvent(new
     * CustomEvent('ttlx::response', {"detail": <payload JSON>})).
     */
    private void dispatchEvents(BaseVAPPEvent vappEvent) {
        mainHandler.post(() -> {
            if (webView == null) {
                return;
            }
            CustomEvent customEvent = new CustomEvent();
            customEvent.detail = vappEvent.data;

            String eventDispatchText = DataUtils.Obj2JsonStr(customEvent);
            final String eventDispatchJS = "javascript: window.dispatchEvent(new CustomEvent('" + vappEvent.eventType + "'," + eventDispatchText + "))";
            Log.d("vapp_console", vappEvent.eventType);
            webView.evaluateJavascript(eventDispatchJS, null);
        });
    }

    /**
     * Returns the cache path plus "vapp/media/", creating the directory if needed; callers append
     * a file name such as <id>.jpg.
     */
    private String getVAppMediaDir() {
        String mediaDir = GlobalSettingManager.GetCachePath() + "vapp/media/";
        FileUtils.createOrExistsDir(mediaDir);
        return mediaDir;
    }
}
