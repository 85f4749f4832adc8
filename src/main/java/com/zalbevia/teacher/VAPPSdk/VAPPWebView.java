/*
 * Hosts a vapp web page inside a com.tencent.smtt WebView and bridges it to native recording,
 * audio, media picking, upload, sharing, IM, storage and navigation. Page script calls methods on
 * the Global and Vapp objects, which are exposed under several JavaScript names, and passes a JSON
 * request carrying a __signature. Replies and unsolicited notifications both go back through
 * dispatchEvents, which posts to the main thread and fires a window CustomEvent whose detail is
 * the payload. startLoadUrl loads the page and arms a readiness timeout that only acts if
 * Vapp.ready has not yet set hasReady. After ready, the host activity's onResume and onPause calls
 * become activate and deactivate events, and onBackPressed, onDestroy, window detachment or a page
 * close all tear everything down through destroyWebView.
 */
package com.zalbevia.teacher.VAPPSdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zalbevia.student.R;
import com.zalbevia.teacher.VAPPSdk.manager.VAPPAudioPlayManager;
import com.zalbevia.teacher.VAPPSdk.manager.VAPPRecordManager;
import com.zalbevia.teacher.VAPPSdk.vo.BaseVAPPEvent;
import com.zalbevia.teacher.VAPPSdk.vo.VAppParams;
import com.zalbevia.teacher.VAPPSdk.vo.VAppParamsResponse;
import com.zalbevia.teacher.VAPPSdk.vo.request.BaseVappRequest;
import com.zalbevia.teacher.VAPPSdk.vo.request.CloseVAppRequest;
import com.zalbevia.teacher.VAPPSdk.vo.request.GetMediaMetaDataRequest;
import com.zalbevia.teacher.VAPPSdk.vo.request.IMSendMsgRequest;
import com.zalbevia.teacher.VAPPSdk.vo.request.LogRequest;
import com.zalbevia.teacher.VAPPSdk.vo.request.OpenRequest;
import com.zalbevia.teacher.VAPPSdk.vo.request.PlayAudioRequest;
import com.zalbevia.teacher.VAPPSdk.vo.request.SelectMediaRequest;
import com.zalbevia.teacher.VAPPSdk.vo.request.SetExitTipRequest;
import com.zalbevia.teacher.VAPPSdk.vo.request.ShareRequest;
import com.zalbevia.teacher.VAPPSdk.vo.request.StartRecordRequest;
import com.zalbevia.teacher.VAPPSdk.vo.request.StopAudioRequest;
import com.zalbevia.teacher.VAPPSdk.vo.request.StorageRequest;
import com.zalbevia.teacher.VAPPSdk.vo.request.UploadFileRequest;
import com.zalbevia.teacher.VAPPSdk.vo.request.UserInfoRequest;
import com.zalbevia.teacher.VAPPSdk.vo.response.BaseVappResponse;
import com.zalbevia.teacher.VAPPSdk.vo.response.IMMsgEvent;
import com.zalbevia.teacher.VAPPSdk.vo.response.SelectMediaResponse;
import com.zalbevia.teacher.VAPPSdk.vo.response.ShareResponse;
import com.zalbevia.teacher.VAPPSdk.vo.response.StorageResponse;
import com.zalbevia.teacher.VAPPSdk.vo.response.UploadFileResponse;
import com.zalbevia.teacher.VAPPSdk.vo.response.UserInfoResponse;
import com.zalbevia.teacher.VAPPSdk.vo.response.VideoFirstFrameResponse;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.MediaManager;
import com.zalbevia.teacher.manager.TeacherManager;
import com.zalbevia.teacher.manager.UploadFileManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.ProgressRequestListener;
import com.zalbevia.teacher.response.ShareInfoResponse;
import com.zalbevia.teacher.response.TeacherInfoResponse;
import com.zalbevia.teacher.response.UploadResultResponse;
import com.zalbevia.teacher.utils.AlbumHelper;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.DialogUtils;
import com.zalbevia.teacher.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.utils.WebViewUtils;

import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements VAPPIMModule.IMClient so the IM module registered in initView can push received
 * messages into the page through onIMMsgRecved.
 */
public class VAPPWebView extends FrameLayout implements VAPPIMModule.IMClient{

    ViewGroup rootView;
    WebView webView;
    TextView consoleTV;
    ScrollView scrollView;

    VAPPRecordManager vappRecordManager;
    VAPPAudioPlayManager vappAudioPlayManager;
    /**
     * One Global and one Vapp instance are each registered under several JavaScript names, so
     * every bridge method of an object can be reached under any of that object's names.
     */
    Global global;
    Vapp vapp;
    /**
     * Registered with this view as its client in initView and released in destroyWebView.
     */
    VAPPIMModule vappimModule = new VAPPIMModule();

    /**
     * Main-looper handler through which all view and WebView work is funnelled, because bridge
     * methods run on the WebView's bridge thread and upload and background callbacks may arrive
     * off the main thread.
     */
    Handler mainHandler;
    BaseActivity baseActivity;
    UploadFileManager uploadFileManager;
    /**
     * Starts as a string resource, and the page can replace it through setExitTip. A null or empty
     * value makes back press exit without a confirmation dialog.
     */
    String exitTip;


    /**
     * Raw URL given to startLoadUrl. It is reported in lifecycle events and resolved again on each
     * retry.
     */
    String url;
    // the page shown, read on the bridge's thread
    volatile String pageUrl;
    /**
     * Never null once startLoadUrl has run, because a null argument is replaced with a fresh
     * VAppParams.
     */
    VAppParams openParams;
    /**
     * Set only by Vapp.ready on the main thread and never reset. It gates the activate and
     * deactivate events and suppresses the timeout hint.
     */
    boolean hasReady;

    /**
     * 3 * 60 * 1000 = 180000 ms, the delay before checkReady tests whether the page has reported
     * ready.
     */
    static final int MAX_TIMEOUT_TIME = 3 * 60 * 1000;

    public VAPPIMModule getVappimModule() {
        return vappimModule;
    }

    public VAPPWebView(Context context) {
        this(context, null);
    }

    public VAPPWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context is cast to BaseActivity, so this view must be created with a BaseActivity
     * context or construction fails with a ClassCastException.
     */
    public VAPPWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        baseActivity = (BaseActivity) context;
        initView();
    }

    /**
     * Callback fired after a page-requested close has torn the WebView down. The host decides what
     * to do next.
     */
    public interface VAPPWebViewListener{
        void onVAppClose();
    }

    VAPPWebViewListener vappWebViewListener;

    public void setVappWebViewListener(VAPPWebViewListener vappWebViewListener) {
        this.vappWebViewListener = vappWebViewListener;
    }

    /**
     * Forwards any BaseVAPPEvent posted on the app event bus straight into the page. It is
     * delivered only while the view is attached, because registration follows window attach and
     * detach.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BaseVAPPEvent baseVAPPEvent){
        dispatchEvents(baseVAPPEvent);
    }

    /**
     * 微信分享回调
     */
    @Subscribe
    public void onEventMainThread(EventConsts.WXShareResultEvent event) {
        // The result event is sent with a null signature, so the page must match it by the shareId
        // it received from Global.share. Results without a shareId are ignored. The subscriber has
        // no thread mode, but dispatchEvents reposts to the main thread anyway.
        ShareInfoResponse shareInfoResponse = event.shareInfoResponse;
        if (shareInfoResponse != null && StringUtils.isNotEmpty(event.shareInfoResponse.shareId)) {
            ShareResponse shareResponse = new ShareResponse(null, event.resultCode, event.errStr, shareInfoResponse.shareId);
            BaseVAPPEvent baseVAPPEvent = new BaseVAPPEvent("ttlx::shareResult", shareResponse);
            dispatchEvents(baseVAPPEvent);
        }
    }

    /**
     * Inflates the layout into this FrameLayout and creates the managers. It registers the bridge
     * objects before any page is loaded, so the names exist when the page's first script runs.
     */
    private void initView() {
        rootView = (ViewGroup) LayoutInflater.from(baseActivity).inflate(R.layout.te_view_vapp_webview, this);
        webView = rootView.findViewById(R.id.vvv_webview);
        scrollView = rootView.findViewById(R.id.console_scrollView);
        consoleTV = rootView.findViewById(R.id.console_tv);

        vappRecordManager = new VAPPRecordManager(baseActivity);
        vappAudioPlayManager = new VAPPAudioPlayManager(baseActivity);
        uploadFileManager = UploadFileManager.getInstance();
        mainHandler = new Handler(Looper.getMainLooper());
        exitTip = Utils.getApp().getString(R.string.te_string_id1554);

        global = new Global();
        vapp = new Vapp();
        vappimModule.registerClient(this);

        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());

        WebViewUtils.initCommonSettings(webView);

        // The six ttlx_global_* names all map to the same Global object, and the four ttlx_app_*
        // names to the same Vapp object. For example, page calls to ttlx_global_user.get and
        // ttlx_global_storage.get both reach Global.get.
        webView.addJavascriptInterface(global, "ttlx_global_stack");
        webView.addJavascriptInterface(global, "ttlx_global_payment");
        webView.addJavascriptInterface(global, "ttlx_global_user");
        webView.addJavascriptInterface(global, "ttlx_global_record");
        webView.addJavascriptInterface(global, "ttlx_global_common");
        webView.addJavascriptInterface(global, "ttlx_global_storage");
        webView.addJavascriptInterface(vapp, "ttlx_app_entity");
        webView.addJavascriptInterface(vapp, "ttlx_app_audio");
        webView.addJavascriptInterface(vapp, "ttlx_app_file");
        webView.addJavascriptInterface(vapp, "ttlx_app_console");

        // Tapping the console text asks for confirmation and then clears it.
        consoleTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showConfirmCancelDialog(baseActivity, Utils.getApp().getString(R.string.te_string_id1555), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        consoleTV.setText("");
                    }
                }, null);
            }
        });

        // The console panel starts hidden.
        scrollView.setVisibility(View.GONE);
    }

    /**
     * Entry point after construction. It normalises the params, resolves the URL through
     * WebViewUtils, loads it and, unless noReady is set, arms the readiness timeout.
     */
    public void startLoadUrl(String url, VAppParams openParams) {
        this.url = url;
        if(openParams == null){
            openParams = new VAppParams();
        }
        this.openParams = openParams;

        // pageUrl is set before the load starts so Global.get has a page to check even before
        // onPageStarted fires.
        pageUrl = WebViewUtils.resolveWebUrl(baseActivity, url);
        webView.loadUrl(pageUrl);
        // With noReady set, no timeout is armed and onPageStarted shows no loading view, so the
        // page runs without ever calling ready.
        if(openParams == null || !openParams.noReady){
            checkReady();
        }
    }

    /**
     * Example: armed at t = 0, the runnable runs at t = 180000 ms. If ready has arrived it does
     * nothing. Otherwise it shows the no-network hint, and tapping it hides the hint, reloads the
     * freshly resolved url and arms another 180000 ms wait. Each retry adds a new delayed
     * runnable, and none are removed.
     */
    private void checkReady() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!hasReady) {
                    ViewUtils.showHintView(rootView, R.drawable.bg_nonenet, null, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ViewUtils.hideHintView(rootView);
                            webView.loadUrl(WebViewUtils.resolveWebUrl(baseActivity, url));
                            checkReady();
                        }
                    });
                }
            }
        }, MAX_TIMEOUT_TIME);
    }

    /**
     * Called by the host activity. The activate event is only sent once the page has reported
     * ready. It then completes a pending video pick, which is handled here rather than in
     * onActivityResult.
     */
    public void onResume() {
        if (hasReady) {
            //vapp打开着激活
            dispatchEvents(new BaseVAPPEvent("ttlx::vappActivate", new VAPPLifeCycleEvent(url, openParams)));
        }

        if (AlbumHelper.isIsSelectingVideo()) {
            // Clearing the flag first means the pending pick is processed at most once, even if
            // onResume runs again before the background task ends.
            AlbumHelper.setIsSelectingVideo(false);
            // Reading the duration and decoding the first frame happen on a background
            // single-thread pool. The resulting event is still delivered on the main thread by
            // dispatchEvents.
            ThreadUtils.getSinglePool().execute(()->{
                if(FileUtils.isFileExists(AlbumHelper.getOutMediaPath())){
                    SelectMediaResponse selectMediaResponse = new SelectMediaResponse(AlbumHelper.getMediaID(), "file://" + AlbumHelper.getOutMediaPath(), MediaManager.getDuration(AlbumHelper.getOutMediaPath()));
                    Bitmap bitmap = MediaManager.getFirstVideoFrame(AlbumHelper.getOutMediaPath());
                    if(bitmap != null){
                        String coverImgPath = getVAppMediaDir() + AlbumHelper.getMediaID() + ".jpg";
                        try{
                            boolean isSave = ImageUtils.save(bitmap, coverImgPath, Bitmap.CompressFormat.JPEG);
                            if(isSave){
                                selectMediaResponse.coverImgPath = "file://"  + coverImgPath;
                                dispatchEvents(new BaseVAPPEvent("ttlx::selectMediaResult", selectMediaResponse));
                                return;
                            }
                        }catch (Exception e){
                        }
                    }
                }
                // Reached when any success step fails, including a save exception, which is
                // swallowed. It sends a -1 selectMediaResult carrying the media id.
                dispatchEvents(new BaseVAPPEvent("ttlx::selectMediaResult", new SelectMediaResponse(-1, Utils.getApp().getString(R.string.te_string_id1581), AlbumHelper.getMediaID())));
            });

        }
    }

    /**
     * Stops all audio, using an empty signature because no page request is being answered, stops
     * recording, then tells the page it was deactivated. The deactivate event carries only the
     * url.
     */
    public void onPause() {
        if (hasReady) {
            //vapp进入后台:释放vapp里的音频,停止录音
            vappAudioPlayManager.release("");
            vappRecordManager.stopRecord();
            dispatchEvents(new BaseVAPPEvent("ttlx::vappDeactivate", new VAPPLifeCycleEvent(url)));
        }
    }

    /**
     * With a non-empty exitTip, leaving waits for the user to confirm, and cancelling keeps the
     * page open. Both exit paths post HwUpdateEvent, then tear down and finish the activity.
     */
    public void onBackPressed() {
        if (StringUtils.isNotEmpty(exitTip)) {
            DialogUtils.showConfirmCancelDialog(baseActivity, exitTip, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventManager.GetInstance().post(new EventConsts.HwUpdateEvent());
                    destroyWebView();
                    baseActivity.finish();
                }
            }, null);
        } else {
            //刷新作业列表
            EventManager.GetInstance().post(new EventConsts.HwUpdateEvent());

            destroyWebView();
            baseActivity.finish();
        }
    }

    /**
     * Safe to combine with other teardown paths only as far as destroyWebView's own null checks
     * allow.
     */
    public void onDestroy() {
        destroyWebView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventManager.GetInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The page is torn down before unregistering, so close events still reach the page while
        // this view is detaching.
        super.onDetachedFromWindow();
        destroyWebView();
        EventManager.GetInstance().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        int result = AlbumHelper.handleActivityResult(baseActivity, AlbumHelper.getOutMediaPath(), requestCode, resultCode, data);
        if(result == 1){
            dispatchEvents(new BaseVAPPEvent("ttlx::selectMediaResult", new SelectMediaResponse(AlbumHelper.getMediaID(), "file://" + AlbumHelper.getOutMediaPath(), 0)));
        }else if(result == 3){
            dispatchEvents(new BaseVAPPEvent("ttlx::selectMediaResult", new SelectMediaResponse(-1, Utils.getApp().getString(R.string.te_string_id1581), AlbumHelper.getMediaID())));
        }
    }

    /**
     * Reachable from back press, page close, onDestroy and detachment, so it may run more than
     * once. The deactivate and close events are posted before the removal runnable. Because the
     * Handler runs posts in order, the page receives vappDeactivate and then vappClose before its
     * WebView is destroyed. webView is nulled only inside that runnable, so a second call made
     * before it runs passes the check again.
     */
    private void destroyWebView() {
        if (vappAudioPlayManager != null) {
            vappAudioPlayManager.release("");
        }
        if (webView != null) {
            dispatchEvents(new BaseVAPPEvent("ttlx::vappDeactivate", new VAPPLifeCycleEvent(url)));
            dispatchEvents(new BaseVAPPEvent("ttlx::vappClose", new VAPPLifeCycleEvent(url, openParams)));

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        ((ViewGroup) webView.getParent()).removeView(webView);
                        webView.clearHistory();
                        webView.destroy();
                        webView = null;
                    }
                }
            });
        }

        if (vappRecordManager != null) {
            // Recording cache files are cleared on every teardown, whether or not the page
            // reported ready.
            vappRecordManager.clearRecordCache();
        }

        if (vappimModule != null) {
            vappimModule.release();
        }
    }

    /**
     * Can be called from any thread. Posting to the main handler keeps evaluateJavascript on the
     * main thread and keeps events in call order. Example: type ttlx::response with a payload
     * carrying signature s1 becomes window.dispatchEvent(new CustomEvent('ttlx::response',
     * {detail: …})), where detail holds the serialised payload.
     */
    private void dispatchEvents(final BaseVAPPEvent baseVAPPEvent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Events arriving after teardown are silently dropped.
                if(webView == null){
                    return;
                }
                CustomEvent customEvent = new CustomEvent();
                customEvent.detail = baseVAPPEvent.data;
                String msg = DataUtils.Obj2JsonStr(customEvent);
                // The event type is inserted inside single quotes. Every type used in this class
                // is a plain literal without quotes.
                String js = "javascript: window.dispatchEvent(new CustomEvent('" + baseVAPPEvent.eventType + "'," + msg + "))";

                Log.d("vapp_console", js);
                webView.evaluateJavascript(js, null);
            }
        });
    }

    @Override
    public void onIMMsgRecved(String msg) {
        // Wraps each raw IM message as an imMsgReceive event. No signature is attached because the
        // page did not request it.
        IMMsgEvent imMsgEvent = new IMMsgEvent();
        imMsgEvent.msg = msg;
        dispatchEvents(new BaseVAPPEvent("ttlx::imMsgReceive", imMsgEvent));
    }

    /**
     * Serialised as the CustomEvent init object, so the page reads the payload from event.detail.
     */
    class CustomEvent<T>{
        public T detail;
    }

    /**
     * Bridge methods called by page script on the bridge thread. Each parses its JSON message into
     * a request type. Most answer with ttlx::response carrying the request's __signature, which
     * lets the page pair the reply with its call.
     */
    class Global {

        @android.webkit.JavascriptInterface
        public void open(String msg) {
            // The call is acknowledged at once, before the target is opened. The branch runs on
            // the main thread because it starts activities and shows toasts.
            final OpenRequest openRequest = DataUtils.JsonStr2Obj(msg, OpenRequest.class);
            final String url = openRequest.url;
            dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(openRequest.__signature)));
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Example: an https URL opens a new VAPPWebViewActivity with noReady copied
                    // from the request, a URL starting with the app's own scheme is sent as an
                    // ACTION_VIEW intent, and anything else shows a toast that includes the URL.
                    if (url.indexOf("http://") == 0 || url.indexOf("https://") == 0) {
                        VAppParams params = new VAppParams();
                        params.noReady = openRequest.noReady;
                        VAPPWebViewActivity.Start(baseActivity, url, params);
                    } else if (url.indexOf(getContext().getString(R.string.te_scheme)) == 0) {
                        //ttlxtch://...

                        Uri uri = Uri.parse(url);
                        // The intent is launched only if some activity resolves it, and
                        // EXTRA_SKIP_BLACKLIST is set to true on it.
                        if (uri != null) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                                intent.putExtra("EXTRA_SKIP_BLACKLIST", true);
                                getContext().startActivity(intent);
                            }
                        }

                    } else {
                        ToastUtils.showLong(Utils.getApp().getString(R.string.te_string_id1556) + url);
                    }
                }
            });
        }

        /**
         * Returns to role selection through SelectRoleActivity.QuitFromTeacher.
         */
        private void gotoLogin() {
            SelectRoleActivity.QuitFromTeacher(baseActivity);
        }

        @android.webkit.JavascriptInterface
        public void get(String message) {
            UserInfoRequest userInfoRequest = DataUtils.JsonStr2Obj(message, UserInfoRequest.class);
            if (userInfoRequest != null && StringUtils.isNotEmpty(userInfoRequest.type)) {
                if ("Teacher".equals(userInfoRequest.type)) {
                    TeacherInfoResponse teacherInfoResponse = TeacherManager.GetInstance(baseActivity).getTeacherInfoResponse();
                    if (teacherInfoResponse != null && WebViewUtils.isAppPage(baseActivity, pageUrl)) {
                        teacherInfoResponse.teacher.token = TeacherManager.GetInstance(baseActivity).getToken();
                        UserInfoResponse userInfoResponse = new UserInfoResponse();
                        userInfoResponse.teacher = teacherInfoResponse.teacher;
                        userInfoResponse.__signature = userInfoRequest.__signature;
                        dispatchEvents(new BaseVAPPEvent("ttlx::response", userInfoResponse));
                    } else {
                        UserInfoResponse userInfoResponse = new UserInfoResponse();
                        userInfoResponse.__signature = userInfoRequest.__signature;
                        dispatchEvents(new BaseVAPPEvent("ttlx::response", userInfoResponse));
                    }
                }
            } else {
                // A missing request or empty type gets code 400, with the signature if the request
                // parsed.
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(userInfoRequest != null ? userInfoRequest.__signature : null, 400, "type can't be null")));
            }
        }


        @android.webkit.JavascriptInterface
        public void start(String message) {
            StartRecordRequest startRecordRequest = DataUtils.JsonStr2Obj(message, StartRecordRequest.class);
            if (startRecordRequest != null) {
                vappRecordManager.set__signature(startRecordRequest.__signature);
                if (startRecordRequest.maxLength == null || startRecordRequest.maxLength <= 0) {
                    startRecordRequest.maxLength = 300000;
                }
                vappRecordManager.startRecord(startRecordRequest.useEval, startRecordRequest.evalText, startRecordRequest.maxLength);
            }
        }

        @android.webkit.JavascriptInterface
        public void stop(String message) {
            BaseVappRequest stopRecordRequest = DataUtils.JsonStr2Obj(message, BaseVappRequest.class);
            if (stopRecordRequest != null) {
                vappRecordManager.set__signature(stopRecordRequest.__signature);
                vappRecordManager.stopRecord();

                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(stopRecordRequest.__signature)));
            }
        }

        @android.webkit.JavascriptInterface
        public void share(String message) {
            ShareRequest shareRequest = DataUtils.JsonStr2Obj(message, ShareRequest.class);
            if (shareRequest != null && shareRequest.shareInfoResponse != null) {
                String shareId = UUID.randomUUID().toString();
                ShareInfoResponse shareInfoResponse = shareRequest.shareInfoResponse;
                shareInfoResponse.shareId = shareId;
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new ShareResponse(shareRequest.__signature, 0, null, shareId)));

                if (StringUtils.isBlank(shareInfoResponse.messageLinkUrl)) {
                    dispatchEvents(new BaseVAPPEvent("ttlx::shareResult", new ShareResponse(shareRequest.__signature, -1, Utils.getApp().getString(R.string.te_string_id47), shareId)));
                } else {
                    //微信分享
                    if (shareRequest.shareType == 1) {
                        baseActivity.shareToWxFriends(shareInfoResponse);
                    } else if (shareRequest.shareType == 2) {
                        baseActivity.shareToWxTimeline(shareInfoResponse);
                    }
                }
            }
        }

        @android.webkit.JavascriptInterface
        public void sendIMMsg(String message) {
            try {
                IMSendMsgRequest imSendMsgRequest = DataUtils.JsonStr2Obj(message, IMSendMsgRequest.class);
                if (imSendMsgRequest != null && vappimModule.getSupportModule() != null) {
                    vappimModule.getSupportModule().sendIMMsg(imSendMsgRequest.msg);
                    dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(imSendMsgRequest.__signature, 0, null)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @android.webkit.JavascriptInterface
        public void selectMedia(String message) {
            SelectMediaRequest selectMediaRequest = DataUtils.JsonStr2Obj(message, SelectMediaRequest.class);
            if(selectMediaRequest != null && StringUtils.isNotEmpty(selectMediaRequest.__signature)){
                String mediaId = UUID.randomUUID().toString();
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new SelectMediaResponse(selectMediaRequest.__signature, mediaId)));

                // onActivityResult and onResume read this id back through getMediaID to tag their
                // result events.
                AlbumHelper.setMediaID(mediaId);
                if(selectMediaRequest.mediaType == 1){
                    String filePath = getVAppMediaDir() + mediaId + ".jpg";
                    if(selectMediaRequest.selectType == 1){
                        AlbumHelper.captureImgImpl(baseActivity, filePath);
                    }else if(selectMediaRequest.selectType == 2){
                        AlbumHelper.selectLocalImgImpl(baseActivity, filePath);
                    }
                }else if(selectMediaRequest.mediaType == 2){
                    String filePath = getVAppMediaDir() + mediaId + ".mp4";
                    if(selectMediaRequest.selectType == 1){
                        AlbumHelper.captureVideoImpl(baseActivity, filePath);
                    }else if(selectMediaRequest.selectType == 2){
                        AlbumHelper.selectLocalVideoImpl(baseActivity, filePath);
                    }
                }
            }
        }

        @android.webkit.JavascriptInterface
        public void getVideoCover(String message){
            GetMediaMetaDataRequest getMediaMetaDataRequest = DataUtils.JsonStr2Obj(message, GetMediaMetaDataRequest.class);
            BaseVappResponse baseVappResponse = new BaseVappResponse(-1, Utils.getApp().getString(R.string.te_string_id1571));
            if (getMediaMetaDataRequest != null) {
                baseVappResponse.__signature = getMediaMetaDataRequest.__signature;
            }

            if(getMediaMetaDataRequest == null || StringUtils.isEmpty(getMediaMetaDataRequest.mediaPath)){
                baseVappResponse.__errorStr = Utils.getApp().getString(R.string.te_string_id1572);
                dispatchEvents(new BaseVAPPEvent("ttlx::response", baseVappResponse));
                return;
            } else if (!getMediaMetaDataRequest.mediaPath.startsWith("file://")) {
                dispatchEvents(new BaseVAPPEvent("ttlx::response", baseVappResponse));
                return;
            }

            Bitmap bitmap = MediaManager.getFirstVideoFrame(getMediaMetaDataRequest.mediaPath.substring(7));
            String filePath = getVAppMediaDir() + "frame_" + UUID.randomUUID().toString() + ".jpg";
            try {
                if(bitmap != null){
                    ImageUtils.save(bitmap, filePath, Bitmap.CompressFormat.JPEG);
                }
            }catch (Exception e){}

            // Success is judged by whether the frame file exists, so a null frame or a swallowed
            // save exception both lead to the error reply.
            if (FileUtils.isFileExists(filePath)) {
                VideoFirstFrameResponse response = new VideoFirstFrameResponse(filePath);
                response.__signature = getMediaMetaDataRequest.__signature;
                dispatchEvents(new BaseVAPPEvent("ttlx::response", response));
            }else{
                baseVappResponse.__errorStr = Utils.getApp().getString(R.string.te_string_id1578);
                dispatchEvents(new BaseVAPPEvent("ttlx::response", baseVappResponse));
            }
        }

        @android.webkit.JavascriptInterface
        public void putKeyValue(String message) {
            StorageRequest storageRequest = DataUtils.JsonStr2Obj(message, StorageRequest.class);
            if (storageRequest != null && !com.blankj.utilcode.util.StringUtils.isEmpty(storageRequest.key)) {
                DataUtils.SetPreference(baseActivity, "vapp_storage", storageRequest.key, storageRequest.value);
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(storageRequest.__signature)));
            } else {
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(storageRequest == null ? null : storageRequest.__signature, -1, Utils.getApp().getString(R.string.te_string_id1596))));
            }
        }

        @android.webkit.JavascriptInterface
        public void getValueByKey(String message) {
            StorageRequest storageRequest = DataUtils.JsonStr2Obj(message, StorageRequest.class);
            if (storageRequest != null && !com.blankj.utilcode.util.StringUtils.isEmpty(storageRequest.key)) {
                String value = DataUtils.GetPreference(baseActivity, "vapp_storage", storageRequest.key);
                StorageResponse response = new StorageResponse(value);
                response.__signature = storageRequest.__signature;
                dispatchEvents(new BaseVAPPEvent("ttlx::response", response));
            } else {
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(storageRequest == null ? null : storageRequest.__signature, -1, Utils.getApp().getString(R.string.te_string_id1596))));
            }
        }

        @android.webkit.JavascriptInterface
        public void removeKey(String message) {
            StorageRequest storageRequest = DataUtils.JsonStr2Obj(message, StorageRequest.class);
            if (storageRequest != null && !com.blankj.utilcode.util.StringUtils.isEmpty(storageRequest.key)) {
                DataUtils.ClearSinglePreference(baseActivity, "vapp_storage", storageRequest.key);
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(storageRequest.__signature)));
            } else {
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(storageRequest == null ? null : storageRequest.__signature, -1, Utils.getApp().getString(R.string.te_string_id1596))));
            }
        }

        /**
         * The V2 names behave exactly like their unsuffixed versions.
         */
        @android.webkit.JavascriptInterface
        public void putKeyValueV2(String message){
            putKeyValue(message);
        }

        @android.webkit.JavascriptInterface
        public void getValueByKeyV2(String message){
            getValueByKey(message);
        }

        @android.webkit.JavascriptInterface
        public void removeKeyV2(String message){
            removeKey(message);
        }

        @android.webkit.JavascriptInterface
        public void clear(String message) {
            BaseVappRequest request = DataUtils.JsonStr2Obj(message, BaseVappRequest.class);
            DataUtils.ClearPreference(baseActivity, "vapp_storage");
            dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(request == null ? null : request.__signature)));
        }
    }

    /**
     * Bridge methods for page lifecycle, audio, upload, video, exit tip and logging.
     */
    class Vapp {

        @android.webkit.JavascriptInterface
        public void getOpenParams(String message) {
            BaseVappRequest baseVappRequest = DataUtils.JsonStr2Obj(message, BaseVappRequest.class);
            if (baseVappRequest != null) {
                VAppParamsResponse vAppParamsResponse = new VAppParamsResponse();
                vAppParamsResponse.__signature = baseVappRequest.__signature;
                vAppParamsResponse.data = openParams;
                dispatchEvents(new BaseVAPPEvent("ttlx::response", vAppParamsResponse));
            }
        }

        @android.webkit.JavascriptInterface
        public void getActivateParams(String message) {
            BaseVappRequest baseVappRequest = DataUtils.JsonStr2Obj(message, BaseVappRequest.class);
            if (baseVappRequest != null) {
                VAppParamsResponse vAppParamsResponse = new VAppParamsResponse();
                vAppParamsResponse.__signature = baseVappRequest.__signature;
                vAppParamsResponse.data = openParams;
                dispatchEvents(new BaseVAPPEvent("ttlx::response", vAppParamsResponse));
            }
        }

        @android.webkit.JavascriptInterface
        public void ready(String message) {
            final BaseVappRequest baseVappRequest = DataUtils.JsonStr2Obj(message, BaseVappRequest.class);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.hideLoading(rootView);
                    hasReady = true;
                    dispatchEvents(new BaseVAPPEvent("ttlx::vappOpen", new VAPPLifeCycleEvent(url, openParams)));
                    dispatchEvents(new BaseVAPPEvent("ttlx::vappActivate", new VAPPLifeCycleEvent(url, openParams)));
                    if (baseVappRequest != null) {
                        dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(baseVappRequest.__signature)));
                    }
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void close(String message) {
            final CloseVAppRequest closeVAppRequest = DataUtils.JsonStr2Obj(message, CloseVAppRequest.class);
            if (closeVAppRequest != null) {
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(closeVAppRequest.__signature)));
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (closeVAppRequest != null && closeVAppRequest.extraEvent != null) {
                        if (closeVAppRequest.extraEvent.eventType == 1) {
                            //关闭V应用h5发送一个hwupdate的event out来，
                            Map<String, String> data = closeVAppRequest.extraEvent.eventDetail;
                            // class_hw_id must be a decimal integer string because it goes through
                            // Integer.parseInt.
                            if (data != null && data.containsKey("class_hw_id")) {
                                String classHwId = data.get("class_hw_id");
                                EventManager.GetInstance().post(new EventConsts.HwUpdateEvent(Integer.parseInt(classHwId)));
                            }
                        }

                        // Type 4 reads event_introduction_json from eventDetail, so eventDetail
                        // must be non-null for this type.
                        if(closeVAppRequest.extraEvent.eventType == 4){
                            //发送刷新的event到原生页面
                            EventManager.GetInstance().post(new EventConsts.EventIntroductionUpdate(closeVAppRequest.extraEvent.eventDetail.get("event_introduction_json")));
                        }
                    }

                    // Teardown always runs, whether or not extraEvent was present, and the
                    // listener is told only afterwards.
                    destroyWebView();
                    if(vappWebViewListener != null){
                        vappWebViewListener.onVAppClose();
                    }
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void play(String message) {
            PlayAudioRequest playAudioRequest = DataUtils.JsonStr2Obj(message, PlayAudioRequest.class);
            if (playAudioRequest != null) {
                vappAudioPlayManager.playAudio(playAudioRequest.url, playAudioRequest.__signature);
            }
        }

        @android.webkit.JavascriptInterface
        public void stop(String message) {
            StopAudioRequest stopAudioRequest = DataUtils.JsonStr2Obj(message, StopAudioRequest.class);
            if (stopAudioRequest != null) {
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(stopAudioRequest.__signature)));

                vappAudioPlayManager.stopAudio(stopAudioRequest.audioId, stopAudioRequest.__signature);
            }
        }

        @android.webkit.JavascriptInterface
        public void stopAll(String message) {
            BaseVappRequest baseVappRequest = DataUtils.JsonStr2Obj(message, BaseVappRequest.class);
            if (baseVappRequest != null) {
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(baseVappRequest.__signature)));

                vappAudioPlayManager.release(baseVappRequest.__signature);
            }
        }

        @android.webkit.JavascriptInterface
        public void upload(String message) {
            final UploadFileRequest uploadFileRequest = DataUtils.JsonStr2Obj(message, UploadFileRequest.class);
            if (uploadFileRequest != null && StringUtils.isNotEmpty(uploadFileRequest.getLocalFilePath())) {
                final String uploadId = UUID.randomUUID().toString();
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new UploadFileResponse(uploadFileRequest.__signature, uploadId)));
                dispatchEvents(new BaseVAPPEvent("ttlx::uploadFileStart", new UploadFileResponse(uploadFileRequest.__signature, uploadId)));
                if (!uploadFileRequest.getLocalFilePath().startsWith("file://")) {
                    dispatchEvents(new BaseVAPPEvent("ttlx::uploadFileFail", new UploadFileResponse(uploadFileRequest.__signature, -1, Utils.getApp().getString(R.string.te_string_id1558), uploadId)));
                    return;
                }

                uploadFileManager.uploadFile(uploadFileRequest.getLocalFilePath().substring("file://".length()), new ProgressRequestListener<UploadResultResponse>() {
                    @Override
                    public void onProgress(float progress) {
                        dispatchEvents(new BaseVAPPEvent("ttlx::uploadFileProgress", new UploadFileResponse(progress, uploadId)));
                    }

                    @Override
                    public void onSuccess(UploadResultResponse data) {
                        UploadFileResponse response = new UploadFileResponse();
                        response.uploadId = uploadId;
                        response.remoteFileName = data.fileName;
                        // When baseUrl is non-blank the remote URL is baseUrl followed by
                        // fileName. Otherwise it is built from the bucket name and fileName.
                        String remoreUrl = "http://" + data.bucketName + ".cos.ap-beijing.myqcloud.com/" + data.fileName;
                        response.remoteUrl = (StringUtils.isNotBlank(data.baseUrl) ? (data.baseUrl + data.fileName) : remoreUrl);
                        dispatchEvents(new BaseVAPPEvent("ttlx::uploadFileComplete", response));
                    }

                    @Override
                    public void onFailure(BaseException baseException, Throwable e) {
                        // Server errors pass their code and message through. Other failures use -1
                        // and a fixed message.
                        if (baseException != null) {
                            dispatchEvents(new BaseVAPPEvent("ttlx::uploadFileFail", new UploadFileResponse(uploadFileRequest.__signature, baseException.code, baseException.message, uploadId)));
                        } else {
                            dispatchEvents(new BaseVAPPEvent("ttlx::uploadFileFail", new UploadFileResponse(uploadFileRequest.__signature, -1, Utils.getApp().getString(R.string.te_string_id1559), uploadId)));
                        }
                    }
                });
            }
        }

        @android.webkit.JavascriptInterface
        public void playVideo(String message){
            if(TbsVideo.canUseTbsPlayer(baseActivity)){
                Bundle bundle = new Bundle();
                bundle.putInt("screenMode", 102);
                TbsVideo.openVideo(baseActivity, message, bundle);
            }
        }

        @android.webkit.JavascriptInterface
        public void setExitTip(String message){
            SetExitTipRequest setExitTipRequest = DataUtils.JsonStr2Obj(message, SetExitTipRequest.class);
            if(setExitTipRequest != null){
                exitTip = setExitTipRequest.exitTip;
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(setExitTipRequest.__signature)));
            }
        }

        @android.webkit.JavascriptInterface
        public void log(String message){
            final LogRequest logRequest = DataUtils.JsonStr2Obj(message, LogRequest.class);
            if(logRequest != null){
                dispatchEvents(new BaseVAPPEvent("ttlx::response", new BaseVappResponse(logRequest.__signature)));
            }
        }
    }

    private String getVAppMediaDir(){
        // The directory under the global cache path is created if missing on every call, so
        // callers can write into it straight away.
        String mediaDir = GlobalSettingManager.GetCachePath() + "vapp/media/";
        FileUtils.createOrExistsDir(mediaDir);
        return mediaDir;
    }

    /**
     * Payload of the open, activate, deactivate and close events. The deactivate events carry only
     * the url.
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
     * Tracks the current page and shows loading. Certificate errors are refused.
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {

        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            // pageUrl follows every navigation, so Global.get checks the page currently shown, not
            // the one first loaded.
            pageUrl = url;
            // The loading view shown here is hidden only by Vapp.ready, so a page that never calls
            // ready keeps it until the timeout hint appears.
            if(openParams == null || !openParams.noReady){
                ViewUtils.showLoading(rootView, "", ViewUtils.STYLE_NORMAL);
            }
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // cancel() aborts the request for any certificate error, without a prompt.
            sslErrorHandler.cancel();
        }
    }

    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.d("taggggggggg", consoleMessage != null ? consoleMessage.message() : "");
            return true;
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {

        }

        @Override
        public boolean onJsAlert(WebView webView, String url, String message, final JsResult jsResult) {
            // The alert is shown as a native dialog. Confirming releases the script blocked on
            // alert(), and returning true suppresses the WebView's own dialog.
            DialogUtils.showConfirmDialog(baseActivity, message, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    jsResult.confirm();
                }
            });
            return true;
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {

        }
    }


}
