/*
 * Hosts a web page in a WebView and gives it a native bridge made of two JavaScript interface
 * objects, Global and Vapp. Each object is registered under several window names, and each bridge
 * method parses a JSON string into a request object before acting on it. Replies go back
 * asynchronously: every result is wrapped in a BaseVAPPEvent and handed to dispatchEvents, which
 * on the main thread fires a window CustomEvent. Most replies carry the request's __signature so
 * the page can match them to its calls. Outcomes from outside the page, such as pay and share
 * results, IM messages and picked media, arrive through EventBus subscriptions, onActivityResult,
 * onResume and onIMMsgRecved, and follow the same path. The page must call ready within
 * MAX_TIMEOUT_TIME, unless noReady was set, or a retry hint is shown; destroyWebView queues the
 * close events ahead of the WebView's destruction.
 */
package com.zalbevia.student.VAPPSdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Build;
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
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.common.SelectRoleActivity;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.teacher.VAPPSdk.VAPPConsts;
import com.zalbevia.student.BuildConfig;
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
import com.zalbevia.student.VAPPSdk.vo.response.IMMsgEvent;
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
import com.zalbevia.student.utils.AlbumHelper;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.student.utils.PayUtils;
import com.zalbevia.student.utils.ShareUtils;
import com.zalbevia.student.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.utils.WebViewUtils;

import java.io.File;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//webview戴内部逻辑
public class VAppOriginWebView extends FrameLayout implements VAPPIMModule.IMClient {

    /**
     * The layout is inflated into this FrameLayout itself, and the loading and retry hint views
     * are attached to it.
     */
    ViewGroup rootView;
    /**
     * Set to null by the runnable that destroyWebView posts; dispatchEvents checks for null, so
     * events queued after destruction are dropped.
     */
    WebView webView;
    ScrollView scrollView;
    TextView consoleTV;
    /**
     * Created in initView; onPause stops recording, audio and speech recognition only after the
     * page is ready.
     */
    VAPPRecordManager vappRecordManager;
    VAPPAudioPlayManager vappAudioPlayManager;
    VAPPSpeechRecognizeManager vappSpeechRecognizeManager;
    /**
     * Main-looper handler. Bridge methods run on the WebView's JavaBridge thread, so every view
     * change and every script call goes through this handler, and its FIFO queue keeps events in
     * the order they were dispatched.
     */
    Handler mainHandler;
    /**
     * Starts as a string resource, and the page may replace it through setExitTip; a null or empty
     * value makes onBackPressed exit with no confirmation dialog.
     */
    String exitTip;
    /**
     * One Global and one Vapp instance are each registered under several JavaScript names, so all
     * those names reach the same methods and share state.
     */
    Global global;
    Vapp vapp;
    BaseActivity baseActivity;
    UploadFileManager uploadFileManager;
    /**
     * The parameters the page was opened with; getOpenParams, getActivateParams and the open and
     * activate events return these, and an empty VAppParams is sent when they are null.
     */
    VAppParams openParams;
    /**
     * Signature of the pending pay request of type vapp_pay_wx. The PaySuccessEvent and
     * PayFailEvent handlers answer it and clear it, and only one can be pending: a second pay call
     * overwrites it.
     */
    String wxPaySignature;
    /**
     * The URL as passed to startLoadUrl, before it is resolved; lifecycle events report it, and
     * the retry hint resolves and reloads it.
     */
    String url;
    // the page shown, read on the bridge's thread
    volatile String pageUrl;
    VAPPWebViewListener vappWebViewListener;
    /**
     * Once the page calls disableClose this flag is true, and onBackPressed then does nothing; the
     * code shown never sets it back to false.
     */
    boolean disableClose;
    /**
     * Set only by Vapp.ready. It stops the timeout hint and gates the activate and deactivate
     * events sent in onResume and onPause.
     */
    boolean hasReady;
    /**
     * 180 * 1000 = 180000 ms, so the page has three minutes after loading starts to call ready.
     */
    static final int MAX_TIMEOUT_TIME = 180 * 1000;
    VAPPIMModule vappimModule = new VAPPIMModule();

    public VAPPIMModule getVappimModule() {
        return vappimModule;
    }

    public void setVappWebViewListener(VAPPWebViewListener vappWebViewListener) {
        this.vappWebViewListener = vappWebViewListener;
    }

    public VAppOriginWebView(Context context) {
        this(context, null);
    }

    public VAppOriginWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context is cast to BaseActivity, so passing any other Context throws ClassCastException;
     * every view and manager is then built in initView.
     */
    public VAppOriginWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        baseActivity = (BaseActivity) context;
        initView();
    }

    /**
     * Resolves the pending vapp_pay_wx request with code 0. wxPaySignature is cleared so a later
     * pay event is not matched to the same request; if no request is pending, the response carries
     * a null signature.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.PaySuccessEvent event) {
        BaseVappResponse baseVappResponse = new BaseVappResponse(wxPaySignature, 0, null);
        wxPaySignature = null;
        dispatchEvents(new BaseVAPPEvent("ttlx::response", baseVappResponse));
    }

    /**
     * Same as the success handler, but it forwards the event's errorCode and errorStr to the page.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.PayFailEvent event) {
        BaseVappResponse baseVappResponse = new BaseVappResponse(wxPaySignature, event.errorCode, event.errorStr);
        wxPaySignature = null;
        dispatchEvents(new BaseVAPPEvent("ttlx::response", baseVappResponse));
    }

    /**
     * Only shares whose shareInfoResponse carries a shareId produce a shareResult. share() stamps
     * a UUID on every request, so bus events from other share flows, which have no id, are ignored
     * here.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.ShareSuccess event) {
        if (event.shareInfoResponse != null && StringUtils.isNotEmpty(event.shareInfoResponse.shareId)) {
            ShareResponse shareResponse = new ShareResponse(null, 0, null, event.shareInfoResponse.shareId);
            dispatchEvents(new BaseVAPPEvent("ttlx::shareResult", shareResponse));
        }
    }

    /**
     * Reports a failed share with -1 and a fixed resource message, under the same shareId filter
     * as the success handler.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.ShareFail event) {
        if (event.shareInfoResponse != null && StringUtils.isNotEmpty(event.shareInfoResponse.shareId)) {
            ShareResponse shareResponse = new ShareResponse(null, -1, Utils.getApp().getString(R.string.st_string_id416), event.shareInfoResponse.shareId);
            dispatchEvents(new BaseVAPPEvent("ttlx::shareResult", shareResponse));
        }
    }

    /**
     * Any BaseVAPPEvent posted on the bus is forwarded to the page unchanged, which lets other
     * components talk to the page without a reference to this view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BaseVAPPEvent event) {
        dispatchEvents(event);
    }

    /**
     * Sends vappActivate only after the page is ready, then finishes a pending video pick. The
     * picker returns through onResume rather than onActivityResult for video, so the flag set by
     * AlbumHelper is the signal.
     */
    public void onResume() {
        if (hasReady) {
            dispatchEvents(new BaseVAPPEvent("ttlx::vappActivate", new VAPPLifeCycleEvent(url, openParams)));
        }
        // The flag is cleared before the work starts, so the same pick is handled only once even
        // if onResume runs again.
        if (AlbumHelper.isIsSelectingVideo()) {
            AlbumHelper.setIsSelectingVideo(false);
            // Reading the duration, extracting the first frame and writing the JPEG are file work,
            // so they run on a single-thread pool; dispatchEvents posts to the main thread and can
            // be called from there.
            ThreadUtils.getSinglePool().execute(new Runnable() {
                @Override
                public void run() {
                    if (FileUtils.isFileExists(AlbumHelper.getOutMediaPath())) {
                        SelectMediaResponse response = new SelectMediaResponse(AlbumHelper.getMediaID(), "file://" + AlbumHelper.getOutMediaPath(), MediaManager.getDuration(AlbumHelper.getOutMediaPath()));
                        Bitmap bitmap = MediaManager.getFirstVideoFrame(AlbumHelper.getOutMediaPath());
                        if (bitmap != null) {
                            // The cover is saved next to the video under the same mediaId. For
                            // example, id abc gives <cache>/vapp/media/abc.jpg, alongside abc.mp4.
                            String coverImgPath = getVAppMediaDir() + AlbumHelper.getMediaID() + ".jpg";
                            try {
                                boolean success = ImageUtils.save(bitmap, coverImgPath, Bitmap.CompressFormat.JPEG);
                                if (success) {
                                    response.coverImgPath = "file://" + coverImgPath;
                                    dispatchEvents(new BaseVAPPEvent("ttlx::selectMediaResult", response));
                                    // Only a successful cover save returns early. A missing file,
                                    // a null first frame, a failed save or an exception all fall
                                    // through to the failure event below.
                                    return;
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
                    dispatchEvents(new BaseVAPPEvent("ttlx::selectMediaResult", new SelectMediaResponse(-1, Utils.getApp().getString(R.string.st_string_id1411), AlbumHelper.getMediaID())));
                }
            });
        }
    }

    /**
     * Releases audio and stops recording and speech recognition before telling the page it is
     * deactivated, but only once ready has been called; before that, nothing is sent.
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
     * disableClose blocks back entirely. Otherwise a non-empty exitTip asks for confirmation, and
     * both exit paths destroy the WebView before finishing the activity so the close events are
     * queued first.
     */
    public void onBackPressed() {
        if (disableClose)
            return;
        if (StringUtils.isNotEmpty(exitTip)) {
            DialogUtils.showConfirmCancelDialog(baseActivity, exitTip, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    destroyWebView();
                    baseActivity.finish();
                }
            }, null);
        } else {
            destroyWebView();
            baseActivity.finish();
        }
    }

    public void onDestroy() {
        destroyWebView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach ties the EventBus subscriptions above
        // to the view's time on screen.
        EventManager.GetInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching also destroys the WebView, so removing this view from its parent ends the
        // page.
        destroyWebView();
        EventManager.GetInstance().unregister(this);
    }

    /**
     * AlbumHelper turns the activity result into a code. Code 1 reports the file with duration 0,
     * code 3 reports a failure for the current mediaId, and any other code sends nothing from
     * here; video picks are finished in onResume.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int result = AlbumHelper.handleActivityResult(baseActivity, AlbumHelper.getOutMediaPath(), requestCode, resultCode, data, null);
        if (result == 1) {
            dispatchEvents(new BaseVAPPEvent("ttlx::selectMediaResult", new SelectMediaResponse(AlbumHelper.getMediaID(), "file://" + AlbumHelper.getOutMediaPath(), 0)));
        } else if (result == 3) {
            dispatchEvents(new BaseVAPPEvent("ttlx::selectMediaResult", new SelectMediaResponse(-1, Utils.getApp().getString(R.string.st_string_id1411), AlbumHelper.getMediaID())));
        }
    }

    private void initView() {
        rootView = (ViewGroup) LayoutInflater.from(baseActivity).inflate(R.layout.view_vapp_origin_webview, this);
        webView = rootView.findViewById(R.id.vvv_webview);
        scrollView = rootView.findViewById(R.id.console_scrollView);
        consoleTV = rootView.findViewById(R.id.console_tv);
        vappRecordManager = new VAPPRecordManager(baseActivity);
        vappAudioPlayManager = new VAPPAudioPlayManager(baseActivity);
        vappSpeechRecognizeManager = new VAPPSpeechRecognizeManager(baseActivity);
        uploadFileManager = UploadFileManager.getInstance();
        mainHandler = new Handler(Looper.getMainLooper());
        exitTip = Utils.getApp().getString(R.string.st_string_id1413);
        global = new Global();
        vapp = new Vapp();
        // Registers this view as the IM client so incoming messages reach onIMMsgRecved.
        vappimModule.registerClient(this);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        WebViewUtils.initOriginWebViewSettings(webView);
        // The same Global object is exposed under eight names and Vapp under four. For example,
        // both ttlx_global_storage.putKeyValue and ttlx_global_common.putKeyValue call
        // Global.putKeyValue.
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
        // Tapping the debug console asks for confirmation and then clears its text.
        consoleTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showConfirmCancelDialog(baseActivity, Utils.getApp().getString(R.string.st_string_id1414), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        consoleTV.setText("");
                    }
                }, null);
            }
        });
        // The console starts hidden, and the view itself is made visible.
        scrollView.setVisibility(GONE);
        // A transparent background lets whatever is behind the WebView show through until the page
        // paints.
        webView.setBackgroundColor(0);
        setVisibility(VISIBLE);
    }

    /**
     * Stores the raw url and params, resolves the url into pageUrl and loads it. The ready timeout
     * is skipped when the params set noReady.
     */
    public void startLoadUrl(String url, VAppParams vAppParams) {
        this.url = url;
        this.openParams = vAppParams;
        pageUrl = WebViewUtils.resolveWebUrl(baseActivity, url);
        webView.loadUrl(pageUrl);
        if (vAppParams == null || !vAppParams.noReady)
            checkReady();
    }

    /**
     * After MAX_TIMEOUT_TIME, if ready has still not been called, shows a no-network hint. Tapping
     * it reloads the resolved url and arms a new timeout; if ready arrives first, the timer does
     * nothing.
     */
    private void checkReady() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!hasReady) {
                    ViewUtils.showHintView(rootView, R.drawable.bg_nonenet, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            webView.loadUrl(WebViewUtils.resolveWebUrl(baseActivity, url));
                            checkReady();
                        }
                    });
                }
            }
        }, MAX_TIMEOUT_TIME);
    }

    /**
     * Can run several times, from close, back press, detach and onDestroy. Audio, record cache and
     * IM release are repeated each time, while the event and destroy block is skipped once the
     * posted runnable has set webView to null.
     */
    private void destroyWebView() {
        if (vappAudioPlayManager != null) {
            vappAudioPlayManager.release("");
        }
        if (webView != null) {
            // Both events are posted to mainHandler before the destroy runnable. The queue is
            // FIFO, so the page still receives vappDeactivate and vappClose before the WebView is
            // destroyed.
            dispatchEvents(new BaseVAPPEvent("ttlx::vappDeactivate", new VAPPLifeCycleEvent(url)));
            dispatchEvents(new BaseVAPPEvent("ttlx::vappClose", new VAPPLifeCycleEvent(url, openParams)));
            // Destruction is posted rather than done inline so that it runs after the queued
            // events and always on the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.clearCache(true);
                        webView.destroy();
                        webView = null;
                    }
                }
            });
        }
        if (vappRecordManager != null) {
            vappRecordManager.clearRecordCache();
        }
        if (vappimModule != null) {
            vappimModule.release();
        }
    }

    /**
     * Bridge methods for user, routing, payment, recording, system, sharing, media, speech, IM and
     * key-value storage. They run on the JavaBridge thread, and each answers through
     * dispatchEvents.
     */
    class Global {
        @JavascriptInterface
        public void get(String paramsStr) {
            final UserInfoRequest request = DataUtils.JsonStr2Obj(paramsStr, UserInfoRequest.class);
            if (request != null && StringUtils.isNotEmpty(request.type)) {
                if ("Student".equals(request.type)) {
                    final StudentInfoResponse studentInfoResponse = StudentManager.GetInstance(baseActivity).getStudentInfoResponse();
                    if (studentInfoResponse != null && WebViewUtils.isAppPage(baseActivity, pageUrl)) {
                        // Writes the current token into the cached student object itself before it
                        // is serialized to the page.
                        studentInfoResponse.student.token = StudentManager.GetInstance(baseActivity).getToken();
                        UserInfoResponse response = new UserInfoResponse();
                        response.student = studentInfoResponse.student;
                        response.__signature = request.__signature;
                        dispatchEvents(new BaseVAPPEvent("ttlx::response", response));
                    }
                } else {
                    UserInfoResponse response = new UserInfoResponse();
                    response.__signature = request.__signature;
                    dispatchEvents(new BaseVAPPEvent("ttlx::response", response));
                }
            } else {
                String signature = request == null ? null : request.__signature;
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(signature, 400, "type can't be null")));
            }
        }

        @JavascriptInterface
        public void open(String paramsStr) {
            final OpenRequest openRequest = DataUtils.JsonStr2Obj(paramsStr, OpenRequest.class);
            final String routeUrl = openRequest.url;
            dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(openRequest.__signature)));
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (routeUrl.indexOf("ttlx://") == 0) {
                        String pathFlag = routeUrl.substring("ttlx://".length());
                        if ("student/login".equals(pathFlag)) {
                            gotoLogin();
                        }
                    } else if (routeUrl.indexOf("http://") == 0 || routeUrl.indexOf("https://") == 0) {
                        VAppParams params = new VAppParams();
                        params.noReady = openRequest.noReady;
                        VAPPWebViewActivity.Start(baseActivity, routeUrl, params);
                    }
                }
            });
        }

        private void gotoLogin() {
            SelectRoleActivity.QuitFromStudent(baseActivity);
        }

        private void gotoBook(final RouteParams routeParams) {
            final boolean isCompareBook = (routeParams.bookType == 2 || routeParams.bookType == 4);
            final BaseActivity baseActivity = VAppOriginWebView.this.baseActivity;
            BookManager.gotoBookDetail(baseActivity, baseActivity.getNetworkManager(), routeParams.bookId, isCompareBook);
        }

        /**
         * For vapp_pay_wx only the signature is kept, and the answer comes later from
         * PaySuccessEvent or PayFailEvent. For vapp_pay_ali the callback answers directly. Unknown
         * types and unparseable JSON get no response.
         */
        @JavascriptInterface
        public void pay(String paramsStr) {
            final PayRequest payRequest = DataUtils.JsonStr2Obj(paramsStr, PayRequest.class);
            if (payRequest != null) {
                if ("vapp_pay_wx".equals(payRequest.type)) {
                    wxPaySignature = payRequest.__signature;
                    PayUtils.WXPay(baseActivity, payRequest.wxPayPreCreateResponse);
                } else if ("vapp_pay_ali".equals(payRequest.type)) {
                    PayUtils.AliPay(payRequest.aliPayPrecreateResponse, baseActivity, new PayUtils.AlipayResultListener() {
                        @Override
                        public void onPayResult(Map<String, String> resultStr) {
                            // handlePayResult 1 means success; 0 and 2 both report -1 with the
                            // default pay error text. Any other value sends no response.
                            int resultNumber = PayUtils.handlePayResult(resultStr, baseActivity);
                            switch (resultNumber) {
                                case 0:
                                case 2:
                                    BaseVappResponse failResponse = new BaseVappResponse(payRequest.__signature, -1, VAPPConsts.DEFAULT_PAY_ERRORSTR);
                                    dispatchEvents(new BaseVAPPEvent("ttlx::response", failResponse));
                                    break;
                                case 1:
                                    BaseVappResponse baseVappResponse = new BaseVappResponse(payRequest.__signature, 0, null);
                                    dispatchEvents(new BaseVAPPEvent("ttlx::response", baseVappResponse));
                                    break;
                            }
                        }
                    });
                }
            }
        }

        /**
         * Missing or non-positive maxLength becomes 300000 ms (five minutes). useEval maps to
         * evalType 1 or 0, and evalText is wrapped in a VAppEvalContent. No reply is sent here;
         * the signature is handed to vappRecordManager.
         */
        @JavascriptInterface
        public void start(String paramsStr) {
            final StartRecordRequest request = DataUtils.JsonStr2Obj(paramsStr, StartRecordRequest.class);
            if (request != null) {
                vappRecordManager.set__signature(request.__signature);
                if (request.maxLength == null || request.maxLength <= 0) {
                    request.maxLength = 300 * 1000;
                }
                int evalType = request.useEval ? 1 : 0;
                VAppEvalContent content = new VAppEvalContent();
                content.contentText = request.evalText;
                vappRecordManager.startRecord((byte) evalType, content, request.maxLength);
            }
        }

        /**
         * Like start, but the page supplies evalType and content directly, and the same 300000 ms
         * default applies.
         */
        @JavascriptInterface
        public void startV2(String paramsStr) {
            final StartRecordRequest request = DataUtils.JsonStr2Obj(paramsStr, StartRecordRequest.class);
            if (request != null) {
                vappRecordManager.set__signature(request.__signature);
                if (request.maxLength == null || request.maxLength <= 0) {
                    request.maxLength = 300 * 1000;
                }
                vappRecordManager.startRecord(request.evalType, request.content, request.maxLength);
            }
        }

        /**
         * Passes the whole eval request to startRecordV2 after applying the same five-minute
         * default.
         */
        @JavascriptInterface
        public void startV3(String paramsStr) {
            final StartEvalRecordRequest request = DataUtils.JsonStr2Obj(paramsStr, StartEvalRecordRequest.class);
            if (request != null) {
                vappRecordManager.set__signature(request.__signature);
                if (request.maxLength == null || request.maxLength <= 0) {
                    request.maxLength = 300 * 1000;
                }
                vappRecordManager.startRecordV2(request);
            }
        }

        /**
         * The signature is set on the record manager before stopping, and the acknowledgement is
         * dispatched after stopRecord returns.
         */
        @JavascriptInterface
        public void stop(String paramsStr) {
            final BaseVappRequest request = DataUtils.JsonStr2Obj(paramsStr, BaseVappRequest.class);
            if (request != null) {
                vappRecordManager.set__signature(request.__signature);
                vappRecordManager.stopRecord();
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(request.__signature)));
            }
        }

        /**
         * Vibrates for 60 ms: API 26 and later use a one-shot VibrationEffect at default
         * amplitude, older versions use the millisecond overload. Both paths then acknowledge.
         */
        @JavascriptInterface
        public void vibrate(String paramsStr) {
            BaseVappRequest request = DataUtils.JsonStr2Obj(paramsStr, BaseVappRequest.class);
            if (request != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Vibrator vibrator = (Vibrator) baseActivity.getSystemService(Context.VIBRATOR_SERVICE);
                    VibrationEffect vibrationEffect = VibrationEffect.createOneShot(60, VibrationEffect.DEFAULT_AMPLITUDE);
                    vibrator.vibrate(vibrationEffect);
                } else {
                    Vibrator vibrator = (Vibrator) baseActivity.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(60);
                }
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(request.__signature)));
            }
        }

        /**
         * Acknowledges with a fresh traceId, then immediately sends a recogResult with -1 and the
         * same text that is shown as a toast, so no recognition runs in this view.
         */
        @JavascriptInterface
        public void recog(String paramsStr) {
            final ArRecogRequest request = DataUtils.JsonStr2Obj(paramsStr, ArRecogRequest.class);
            if (request != null) {
                String traceId = UUID.randomUUID().toString();
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new RecogResultEvent(request.__signature, traceId)));
                dispatchEvents(new BaseVAPPEvent("ttlx::recogResult", new RecogResultEvent(request.__signature, -1, "不支持的题型：识别题", traceId)));
                ToastUtils.showShort("不支持的题型：识别题");
            }
        }

        private String getDownloadPath(String url) {
            String folderPath = GlobalSettingManager.GetCachePath() + "vapp/scanner/";
            FileUtils.createOrExistsDir(folderPath);
            return folderPath + new File(url).getName();
        }

        /**
         * Stamps a fresh shareId on the share info so the later ShareSuccess or ShareFail bus
         * event can be routed back, and acknowledges before sharing. A null contentType or 1
         * shares a link, where a blank link fails; 2 shares an image from base64. shareType 1 and
         * 2 pick the target.
         */
        @JavascriptInterface
        public void share(String paramsStr) {
            final ShareRequest request = DataUtils.JsonStr2Obj(paramsStr, ShareRequest.class);
            if (request != null && request.shareInfoResponse != null) {
                String shareId = UUID.randomUUID().toString();
                ShareInfoResponse infoResponse = request.shareInfoResponse;
                infoResponse.shareId = shareId;
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new ShareResponse(request.__signature, 0, null, shareId)));
                if (request.shareContentType == null || request.shareContentType == 1) {
                    if (StringUtils.isBlank(infoResponse.messageLinkUrl)) {
                        dispatchEvents(new BaseVAPPEvent("ttlx::shareResult", new ShareResponse(request.__signature, -1, Utils.getApp().getString(R.string.st_string_id416), shareId)));
                        return;
                    }
                    if (request.shareType == 1) {
                        baseActivity.shareToWxFriends(infoResponse);
                    } else if (request.shareType == 2) {
                        baseActivity.shareToWxTimeline(infoResponse);
                    }
                } else if (request.shareContentType == 2) {
                    if (StringUtils.isBlank(infoResponse.imageBitmapBase64Str)) {
                        dispatchEvents(new BaseVAPPEvent("ttlx::shareResult", new ShareResponse(request.__signature, -1, Utils.getApp().getString(R.string.st_string_id416), shareId)));
                        return;
                    }
                    byte[] bitmapBytes = Base64.decode(infoResponse.imageBitmapBase64Str, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
                    // Each image share is written to a new UUID-named JPEG in the media dir, and
                    // its path is passed along with the bitmap to shareImageByPath.
                    String fileName = UUID.randomUUID().toString() + ".jpg";
                    String filePath = getVAppMediaDir() + fileName;
                    boolean res = ImageUtils.save(bitmap, filePath, Bitmap.CompressFormat.JPEG, false);
                    if (res) {
                        infoResponse.shareBitmap = bitmap;
                        infoResponse.imagePath = filePath;
                        infoResponse.isToFriend = request.shareType == 1;
                        ShareUtils.shareImageByPath(baseActivity, infoResponse);
                    } else {
                        dispatchEvents(new BaseVAPPEvent("ttlx::shareResult", new ShareResponse(request.__signature, -1, Utils.getApp().getString(R.string.st_string_id416), shareId)));
                    }
                }
            }
        }

        /**
         * A non-empty signature is required. The new mediaId is sent back first and stored in
         * AlbumHelper so the later result from onActivityResult or onResume is tagged with it.
         * mediaType 1 saves to <id>.jpg and 2 to <id>.mp4; selectType 1 captures and 2 picks from
         * local storage.
         */
        @JavascriptInterface
        public void selectMedia(String paramsStr) {
            final SelectMediaRequest request = DataUtils.JsonStr2Obj(paramsStr, SelectMediaRequest.class);
            if (request != null && StringUtils.isNotEmpty(request.__signature)) {
                String mediaId = UUID.randomUUID().toString();
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new SelectMediaResponse(request.__signature, mediaId)));
                AlbumHelper.setMediaID(mediaId);
                if (request.mediaType == 1) {
                    String mediaPath = getVAppMediaDir() + mediaId + ".jpg";
                    if (request.selectType == 1) {
                        AlbumHelper.captureImg(baseActivity, mediaPath);
                    } else if (request.selectType == 2) {
                        AlbumHelper.selectLocalImg(baseActivity, mediaPath, request);
                    }
                } else if (request.mediaType == 2) {
                    String mediaPath = getVAppMediaDir() + mediaId + ".mp4";
                    if (request.selectType == 1) {
                        AlbumHelper.captureVideo(baseActivity, mediaPath);
                    } else if (request.selectType == 2) {
                        AlbumHelper.selectLocalVideo(baseActivity, mediaPath);
                    }
                }
            }
        }

        /**
         * Missing or non-positive maxLength becomes 60000 ms, and each session gets a new random
         * UUID; no reply is sent here.
         */
        @JavascriptInterface
        public void startSpeechRecog(String paramsStr) {
            final StartSpeechRecogRequest request = DataUtils.JsonStr2Obj(paramsStr, StartSpeechRecogRequest.class);
            if (request != null) {
                if (request.maxLength == null || request.maxLength <= 0) {
                    request.maxLength = 60 * 1000;
                }
                vappSpeechRecognizeManager.set__signature(request.__signature);
                vappSpeechRecognizeManager.startSpeechRecog(request.maxLength, UUID.randomUUID());
            }
        }

        @JavascriptInterface
        public void stopSpeechRecog(String paramsStr) {
            final BaseVappRequest request = DataUtils.JsonStr2Obj(paramsStr, BaseVappRequest.class);
            if (request != null) {
                vappSpeechRecognizeManager.set__signature(request.__signature);
                vappSpeechRecognizeManager.stopSpeechRecog();
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(request.__signature)));
            }
        }

        /**
         * Sends only when an IM support module is present; without one, the page gets no response
         * at all.
         */
        @JavascriptInterface
        public void sendIMMsg(String paramsStr) {
            IMSendMsgRequest request = DataUtils.JsonStr2Obj(paramsStr, IMSendMsgRequest.class);
            if (request != null && vappimModule.getSupportModule() != null) {
                vappimModule.getSupportModule().sendIMMsg(request.msg);
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(request.__signature, 0, null)));
            }
        }

        /**
         * Values live in the vapp_storage preference group. An empty key or unparseable JSON gets
         * -1 with a resource message, and the signature is null when parsing failed.
         */
        @JavascriptInterface
        public void putKeyValue(String paramsStr) {
            final StorageRequest request = DataUtils.JsonStr2Obj(paramsStr, StorageRequest.class);
            if (request != null && !com.blankj.utilcode.util.StringUtils.isEmpty(request.key)) {
                DataUtils.SetPreference(baseActivity, "vapp_storage", request.key, request.value);
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(request.__signature)));
            } else {
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(request == null ? null : request.__signature, -1, Utils.getApp().getString(R.string.st_string_id1479))));
            }
        }

        /**
         * Reads from the same vapp_storage group and returns the value in a StorageResponse with
         * the request's signature.
         */
        @JavascriptInterface
        public void getValueByKey(String paramsStr) {
            final StorageRequest request = DataUtils.JsonStr2Obj(paramsStr, StorageRequest.class);
            if (request != null && !com.blankj.utilcode.util.StringUtils.isEmpty(request.key)) {
                String value = DataUtils.GetPreference(baseActivity, "vapp_storage", request.key);
                StorageResponse response = new StorageResponse(value);
                response.__signature = request.__signature;
                dispatchEvents(new BaseVAPPEvent("ttlx::response", response));
            } else {
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(request == null ? null : request.__signature, -1, Utils.getApp().getString(R.string.st_string_id1479))));
            }
        }

        @JavascriptInterface
        public void removeKey(String paramsStr) {
            final StorageRequest request = DataUtils.JsonStr2Obj(paramsStr, StorageRequest.class);
            if (request != null && !com.blankj.utilcode.util.StringUtils.isEmpty(request.key)) {
                DataUtils.ClearSinglePreference(baseActivity, "vapp_storage", request.key);
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(request.__signature)));
            } else {
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(request == null ? null : request.__signature, -1, Utils.getApp().getString(R.string.st_string_id1479))));
            }
        }

        /**
         * The V2 storage methods delegate unchanged to the originals, so both names behave the
         * same.
         */
        @JavascriptInterface
        public void putKeyValueV2(String paramsStr) {
            putKeyValue(paramsStr);
        }

        @JavascriptInterface
        public void getValueByKeyV2(String paramsStr) {
            getValueByKey(paramsStr);
        }

        @JavascriptInterface
        public void removeKeyV2(String paramsStr) {
            removeKey(paramsStr);
        }

        /**
         * Wipes the whole vapp_storage group even when parsing fails; in that case the
         * acknowledgement carries a null signature.
         */
        @JavascriptInterface
        public void clear(String paramsStr) {
            final BaseVappRequest request = DataUtils.JsonStr2Obj(paramsStr, BaseVappRequest.class);
            DataUtils.ClearPreference(baseActivity, "vapp_storage");
            dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(request == null ? null : request.__signature)));
        }

    }

    /**
     * Bridge methods for the page's own life cycle, audio playback, file upload, the exit tip and
     * the debug log.
     */
    class Vapp {

        @JavascriptInterface
        public void getOpenParams(String paramsStr) {
            final BaseVappRequest request = DataUtils.JsonStr2Obj(paramsStr, BaseVappRequest.class);
            if (request != null) {
                VAppParamsResponse response = new VAppParamsResponse();
                response.__signature = request.__signature;
                response.data = openParams == null ? new VAppParams() : openParams;
                dispatchEvents(new BaseVAPPEvent("ttlx::response", response));
            }
        }

        /**
         * Returns the same openParams as getOpenParams.
         */
        @JavascriptInterface
        public void getActivateParams(String paramsStr) {
            final BaseVappRequest request = DataUtils.JsonStr2Obj(paramsStr, BaseVappRequest.class);
            if (request != null) {
                VAppParamsResponse response = new VAppParamsResponse();
                response.__signature = request.__signature;
                response.data = openParams == null ? new VAppParams() : openParams;
                dispatchEvents(new BaseVAPPEvent("ttlx::response", response));
            }
        }

        /**
         * View changes must run on the main thread, so the work is posted. Setting hasReady
         * cancels the effect of the pending timeout and enables activate and deactivate events.
         * vappOpen, then vappActivate, are sent even if the JSON was unparseable; only the
         * acknowledgement needs a request.
         */
        @JavascriptInterface
        public void ready(String paramsStr) {
            final BaseVappRequest request = DataUtils.JsonStr2Obj(paramsStr, BaseVappRequest.class);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setVisibility(VISIBLE);
                    ViewUtils.hideLoading(rootView);
                    hasReady = true;
                    dispatchEvents(new BaseVAPPEvent("ttlx::vappOpen", new VAPPLifeCycleEvent(url, openParams)));
                    dispatchEvents(new BaseVAPPEvent("ttlx::vappActivate", new VAPPLifeCycleEvent(url, openParams)));
                    if (request != null)
                        dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(request.__signature)));
                }
            });
        }

        /**
         * Acknowledges first so the reply is queued before destruction. On the main thread it then
         * posts the page's data as VAppCloseEvent, posts HwUpdateEvent, destroys the WebView and
         * notifies the listener; finishing the screen is not done here.
         */
        @JavascriptInterface
        public void close(String paramsStr) {
            final OpenRequest request = DataUtils.JsonStr2Obj(paramsStr, OpenRequest.class);
            if (request != null) {
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(request.__signature)));
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (request != null && request.data != null) {
                        EventManager.GetInstance().post(new VAppCloseEvent(request.data));
                    }
                    EventManager.GetInstance().post(new EventConsts.HwUpdateEvent());
                    destroyWebView();
                    if (vappWebViewListener != null) {
                        vappWebViewListener.onVAppClose();
                    }
                }
            });
        }

        /**
         * The flag is set even when the JSON cannot be parsed; only the acknowledgement depends on
         * it.
         */
        @JavascriptInterface
        public void disableClose(String paramsStr) {
            final BaseVappRequest request = DataUtils.JsonStr2Obj(paramsStr, BaseVappRequest.class);
            if (request != null) {
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(request.__signature)));
            }
            disableClose = true;
        }

        /**
         * No reply is sent here; the signature is passed to playAudio with the start time and loop
         * settings.
         */
        @JavascriptInterface
        public void play(String paramsStr) {
            final PlayAudioRequest request = DataUtils.JsonStr2Obj(paramsStr, PlayAudioRequest.class);
            if (request != null) {
                vappAudioPlayManager.playAudio(request.url, request.startTime, request.isLoop, request.loopTime, request.__signature);
            }
        }

        /**
         * Acknowledges before the seek is made.
         */
        @JavascriptInterface
        public void seek(String paramsStr) {
            final CommonAudioRequest request = DataUtils.JsonStr2Obj(paramsStr, CommonAudioRequest.class);
            if (request != null) {
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(request.__signature)));
                vappAudioPlayManager.seekTo(request.audioId, request.time);
            }
        }

        @JavascriptInterface
        public void stop(String paramsStr) {
            final StopAudioRequest request = DataUtils.JsonStr2Obj(paramsStr, StopAudioRequest.class);
            if (request != null) {
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(request.__signature)));
                vappAudioPlayManager.stopAudio(request.audioId, request.__signature);
            }
        }

        /**
         * Releases every player, passing the request's signature to the manager.
         */
        @JavascriptInterface
        public void stopAll(String paramsStr) {
            final BaseVappRequest request = DataUtils.JsonStr2Obj(paramsStr, BaseVappRequest.class);
            if (request != null) {
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(request.__signature)));
                vappAudioPlayManager.release(request.__signature);
            }
        }

        @JavascriptInterface
        public void upload(String paramsStr) {
            final UploadFileRequest request = DataUtils.JsonStr2Obj(paramsStr, UploadFileRequest.class);
            if (request != null && StringUtils.isNotEmpty(request.getLocalFilePath())) {
                final String uploadId = UUID.randomUUID().toString();
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new UploadFileResponse(request.__signature, uploadId)));
                dispatchEvents(new BaseVAPPEvent("ttlx::uploadFileStart", new UploadFileResponse(request.__signature, uploadId)));
                if (!request.getLocalFilePath().startsWith("file://")) {
                    dispatchEvents(new BaseVAPPEvent("ttlx::uploadFileFail", new UploadFileResponse(request.__signature, -1, Utils.getApp().getString(R.string.st_string_id1420), uploadId)));
                    return;
                }
                String filename = request.getLocalFilePath().substring(7);
                uploadFileManager.uploadFile(filename, new ProgressRequestListener<UploadResultResponse>() {
                    @Override
                    public void onProgress(float progress) {
                        dispatchEvents(new BaseVAPPEvent("ttlx::uploadFileProgress", new UploadFileResponse(progress, uploadId)));
                    }

                    @Override
                    public void onSuccess(UploadResultResponse response) {
                        UploadFileResponse uploadFileResponse = new UploadFileResponse();
                        uploadFileResponse.uploadId = uploadId;
                        uploadFileResponse.remoteFileName = response.fileName;
                        uploadFileResponse.baseUrl = response.baseUrl;
                        dispatchEvents(new BaseVAPPEvent("ttlx::uploadFileComplete", uploadFileResponse));
                    }

                    @Override
                    public void onFailure(BaseException httpException, Throwable throwable) {
                        // Server errors pass on their own code and message; any other failure
                        // reports -1 with a resource message.
                        if (httpException != null) {
                            dispatchEvents(new BaseVAPPEvent("ttlx::uploadFileFail", new UploadFileResponse(request.__signature, httpException.code, httpException.message, uploadId)));
                        } else {
                            dispatchEvents(new BaseVAPPEvent("ttlx::uploadFileFail", new UploadFileResponse(request.__signature, -1, Utils.getApp().getString(R.string.st_string_id1421), uploadId)));
                        }
                    }
                });
            }
        }

        /**
         * A null or empty tip turns off the back-press confirmation.
         */
        @JavascriptInterface
        public void setExitTip(String paramsStr) {
            SetExitTipRequest request = DataUtils.JsonStr2Obj(paramsStr, SetExitTipRequest.class);
            if (request != null) {
                exitTip = request.exitTip;
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(request.__signature)));
            }
        }

        /**
         * Every parsed log request is acknowledged, whether or not the text is shown.
         */
        @JavascriptInterface
        public void log(String paramsStr) {
            LogRequest request = DataUtils.JsonStr2Obj(paramsStr, LogRequest.class);
            if (request != null) {
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(request.__signature)));
            }
            // The on-screen console only shows log text in debug builds
            if (request != null && StringUtils.isNotEmpty(request.text) && BuildConfig.DEBUG) {
                mainHandler.post(new LogConsoleTask(VAppOriginWebView.this, request));
            }
        }

    }

    /**
     * Callable from any thread because the work is posted to the main looper. A null webView means
     * the page was destroyed, and the event is dropped. For example, type ttlx::response with
     * payload {"__signature":"s1"} runs window.dispatchEvent(new
     * CustomEvent('ttlx::response',{"detail":{"__signature":"s1"}})).
     */
    private void dispatchEvents(final BaseVAPPEvent baseVAPPEvent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (webView == null)
                    return;
                CustomEvent customEvent = new CustomEvent();
                customEvent.detail = baseVAPPEvent.data;
                String eventJson = DataUtils.Obj2JsonStr(customEvent);
                String script = "javascript: window.dispatchEvent(new CustomEvent('" + baseVAPPEvent.eventType + "'," + eventJson + "))";
                Log.d("vapp_console", "dispatch event: " + baseVAPPEvent.eventType);
                webView.evaluateJavascript(script, null);
            }
        });
    }

    /**
     * Cache path plus vapp/media/, created if absent on every call. Selected media, video covers
     * and share images all go here.
     */
    private String getVAppMediaDir() {
        String mediaDir = GlobalSettingManager.GetCachePath() + "vapp/media/";
        FileUtils.createOrExistsDir(mediaDir);
        return mediaDir;
    }

    public class MyWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Cancelling makes any page with a certificate error fail to load instead of
            // continuing.
            handler.cancel();
        }

        /**
         * Every navigation, including redirects, updates pageUrl, so Global.get checks the page
         * actually showing. The loading view shown here stays until ready hides it, unless noReady
         * is set.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageUrl = url;
            if (openParams == null || !openParams.noReady) {
                ViewUtils.showLoading(rootView, null, ViewUtils.STYLE_NORMAL);
            }
        }
    }

    /**
     * Serialized as the init dictionary of a JavaScript CustomEvent, so its one field becomes
     * event.detail on the page.
     */
    class CustomEvent<T> {
        public T detail;
    }

    public class MyWebChromeClient extends WebChromeClient {
        /**
         * Returning true marks each console message as handled, so the WebView does not log it
         * itself.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (consoleMessage == null)
                return true;
            StringUtils.isNotEmpty(consoleMessage.message());
            return true;
        }

        /**
         * Shows the alert text in a native dialog and confirms the JsResult on click; returning
         * true tells the WebView the alert is handled, so its own dialog is not shown.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            DialogUtils.showConfirmDialog(getContext(), message, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    result.confirm();
                }
            });
            return true;
        }
    }

    /**
     * Notified after the page calls close and the WebView has been destroyed.
     */
    public interface VAPPWebViewListener {
        void onVAppClose();
    }

    /**
     * Payload of the open, activate, deactivate and close events; data is null for deactivate
     * events.
     */
    public class VAPPLifeCycleEvent {
        public String url;
        public VAppParams data;

        public VAPPLifeCycleEvent(String url) {
            this.url = url;
        }

        public VAPPLifeCycleEvent(String url, VAppParams data) {
            this.url = url;
            this.data = data;
        }
    }

    /**
     * Called through VAPPIMModule.IMClient, it forwards each received message to the page as
     * ttlx::imMsgReceive.
     */
    @Override
    public void onIMMsgRecved(String msg) {
        IMMsgEvent imMsgEvent = new IMMsgEvent();
        imMsgEvent.msg = msg;
        dispatchEvents(new BaseVAPPEvent("ttlx::imMsgReceive", imMsgEvent));
    }
}
