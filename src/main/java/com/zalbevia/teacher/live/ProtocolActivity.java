/*
 * Loads an agreement page into a WebView, then runs a certification step before opening
 * RecordManagerActivity. onCreate fetches the page URL; only after that succeeds does initView
 * wire the checkbox, the next button and the WebView. The next button confirms a bizNo saved in
 * preferences if one exists; otherwise it calls liveCertInit, keeps the response and opens its URL
 * in an external app. When a new intent whose scheme contains "ttlx_teacher" arrives, the kept
 * bizNo is confirmed. Success clears the saved bizNo and finishes, while failures other than code
 * 100218 save it so the next tap confirms instead of starting over.
 */
package com.zalbevia.teacher.live;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.blankj.utilcode.util.Utils;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.LiveAgreementResponse;
import com.zalbevia.teacher.response.LiveCertInitResponse;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.WebViewUtils;

import java.net.URLEncoder;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ProtocolActivity extends BaseActivity {
    public static final String TAG = ProtocolActivity.class.getSimpleName();
    /**
     * Passed to liveCertInit; onNewIntent only proceeds for intents whose scheme contains
     * "ttlx_teacher".
     */
    public static final String SCHEME = "ttlx_teacher://zhima";

    private WebView webView;
    private View checkLayout;
    private ImageView checkImg;
    private Button nextButton;
    /**
     * Checkbox state; it starts false, so the next button stays disabled until the check area is
     * tapped.
     */
    private boolean hasConfirmed;
    private String webUrl;

    /**
     * Set when liveCertInit succeeds and null until then; onNewIntent ignores intents while it is
     * null.
     */
    private LiveCertInitResponse liveCertInitResponse;

    /**
     * Starts the screen from the given context with no extras.
     */
    public static void Start(Context context){
        Intent intent = new Intent(context, ProtocolActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_protocol);
        addBackBtn();
        setTitle(Utils.getApp().getString(R.string.te_string_id1167));

        // The rest of the layout is wired only after the URL arrives, in initView.
        getWebUrl();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "schema: " + intent.getScheme());
        if(liveCertInitResponse != null)
            Log.d(TAG, "bizNo" + liveCertInitResponse.bizNo);
        // Needs both a pending certification from liveCertInit and a matching scheme; otherwise
        // the intent is ignored.
        if(null != liveCertInitResponse && intent.getScheme().contains("ttlx_teacher")){
            showLoading(null);
            networkManager.liveCertConfirm(liveCertInitResponse.bizNo, new RequestListener<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    Log.d(TAG, "confirm success");
                    hideLoading();
                    // Clears the saved bizNo so the next button later starts a fresh liveCertInit
                    // instead of re-confirming.
                    DataUtils.SetPreference(ProtocolActivity.this, "com_tiantian_teacher", "LIVE_CERT_BIZID", "");
                    RecordManagerActivity.Start(ProtocolActivity.this);
                    finish();
                }

                @Override
                public void onFailure(BaseException e, Throwable rawException) {
                    Log.d(TAG, "confirm fail");
                    hideLoading();
                    networkManager.handleNetworkFailure(e, rawException);
                    // Saves the bizNo for every error code except 100218, so the next button
                    // retries liveCertConfirm rather than starting a new certification.
                    if(e.code != 100218) DataUtils.SetPreference(ProtocolActivity.this, "com_tiantian_teacher", "LIVE_CERT_BIZID", liveCertInitResponse.bizNo);
                }
            });
        }
    }

    /**
     * On failure a hint view with a retry listener is shown, and the retry calls this method again
     * to repeat the whole load.
     */
    private void getWebUrl(){
        showLoading(null);
        // Clears a hint left by a previous failed attempt before retrying.
        hideHintView();
        networkManager.getLiveAgreement(new RequestListener<LiveAgreementResponse>() {
            @Override
            public void onSuccess(LiveAgreementResponse response) {
                // Loading stays visible here; MyWebClient.onPageFinished hides it once the page
                // has loaded.
                webUrl = response.url;
                initView();
            }

            @Override
            public void onFailure(BaseException e, Throwable rawException) {
                hideLoading();
                networkManager.handleNetworkFailure(e, rawException);
                showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getWebUrl();
                    }
                });
            }
        });
    }

    /**
     * Runs after each successful URL fetch: finds the views, attaches listeners, loads the page
     * and syncs the button with hasConfirmed.
     */
    private void initView(){
        checkLayout = findViewById(R.id.protocol_checkContainer);
        checkImg = (ImageView)findViewById(R.id.protocol_checkImg);
        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasConfirmed = !hasConfirmed;
                updateCheckViews();
            }
        });

        nextButton = (Button)findViewById(R.id.enrollnotice_next_btn);
        // setOnClickListener on the next line makes the button clickable again, so the
        // updateCheckViews call at the end is what actually disables it.
        nextButton.setClickable(false);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each request callback below hides this loading view again.
                showLoading(null, STYLE_TRANSPARENT);
                // A non-empty bizNo here was left by a failed confirm in onNewIntent; it is
                // confirmed directly instead of starting over.
                String bizNo = DataUtils.GetPreference(ProtocolActivity.this, "com_tiantian_teacher", "LIVE_CERT_BIZID");
                if(StringUtils.isNotEmpty(bizNo)){
                    networkManager.liveCertConfirm(bizNo, new RequestListener<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            hideLoading();
                            // Same success path as in onNewIntent.
                            DataUtils.SetPreference(ProtocolActivity.this, "com_tiantian_teacher", "LIVE_CERT_BIZID", "");
                            RecordManagerActivity.Start(ProtocolActivity.this);
                            finish();
                        }

                        @Override
                        public void onFailure(BaseException e, Throwable rawException) {
                            hideLoading();
                            networkManager.handleNetworkFailure(e, rawException);
                        }
                    });
                }else{
                    networkManager.liveCertInit(SCHEME, new RequestListener<LiveCertInitResponse>() {
                        @Override
                        public void onSuccess(LiveCertInitResponse liveCertInitResponse) {
                            hideLoading();
                            // Kept so onNewIntent can confirm its bizNo later.
                            ProtocolActivity.this.liveCertInitResponse = liveCertInitResponse;
                            doVerify(liveCertInitResponse.url);
                        }

                        @Override
                        public void onFailure(BaseException e, Throwable rawException) {
                            hideLoading();
                            networkManager.handleNetworkFailure(e, rawException);
                        }
                    });
                }
            }
        });
        initWebView();
        // Has to run after the views are found above, and it resets the clickable state that
        // setOnClickListener changed.
        updateCheckViews();
    }


    private void initWebView() {
        webView = (WebView)findViewById(R.id.protocol_webview);
        webView.setWebViewClient(new MyWebClient());
        WebViewUtils.initCommonSettings(webView);
        webView.requestFocusFromTouch();
        webView.loadUrl(WebViewUtils.resolveWebUrl(this, webUrl));
    }

    public class MyWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load each navigation itself instead of handing it
            // elsewhere.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url,
                                  Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Ends the loading started in getWebUrl; it runs on every page finish, including later
            // navigations.
            hideLoading();
        }
    }

    /**
     * Checked shows the selected icon and enables the button, and unchecked reverses both.
     * checkImg and nextButton must already be assigned by initView.
     */
    private void updateCheckViews(){
        if(hasConfirmed){
            checkImg.setImageResource(R.drawable.btn_protocol_s);
            nextButton.setClickable(true);
            nextButton.setSelected(true);
        }else{
            checkImg.setImageResource(R.drawable.btn_protocol_n);
            nextButton.setClickable(false);
            nextButton.setSelected(false);
        }
    }

    /**
     * Opens the verification url in an external app through a VIEW intent on a fixed deep-link
     * scheme, with url percent-encoded as a query parameter. When no app handles that scheme, only
     * a text notice is shown.
     */
    private void doVerify(String url){
        if(hasApplication()){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("alipays://platformapi/startapp?appId=20000067&url=" + URLEncoder.encode(url)));
            startActivity(intent);
        }else{
            showText(Utils.getApp().getString(R.string.te_string_id1168));
        }
    }

    /**
     * True when queryIntentActivities finds at least one activity for a VIEW intent on that
     * scheme; false for a null or empty result.
     */
    private boolean hasApplication() {
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("alipays://"));
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        return list != null && list.size() > 0;
    }
}
