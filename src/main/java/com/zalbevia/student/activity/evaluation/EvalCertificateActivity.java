/*
 * Shows a certificate web page in an in-app WebView and lets the user share it. Start puts the
 * page URL and an evaluation id into the launching Intent, and onCreate reads them back before
 * initView runs, so both fields are set when the page loads and when share is pressed. A loading
 * view is shown before the page load and is hidden by MyWebClient when a page finishes. Pressing
 * share fetches share info for the evaluation id, then offers two share targets that each receive
 * that same response.
 */
package com.zalbevia.student.activity.evaluation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.Utils;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.ShareInfoResponse;
import com.zalbevia.student.utils.WebViewUtils;

public class EvalCertificateActivity extends BaseActivity {
    /**
     * The two extra keys are different strings, so the URL and id extras do not overwrite each
     * other in the Intent; Start and onCreate must use the same constants.
     */
    private final static String INTENT_CERTIFICATE_URL = "INTENT_CERTIFICATEURL";
    private final static String INTENT_EVAL_ID = "INTENT_CERTIFICATE_URL";

    WebView webView;
    View shareBtn;
    String certificateUrl;
    int studentEvalId;
    private View loadingView;

    /**
     * Launch through this method rather than a bare Intent, because onCreate reads only these two
     * extras.
     */
    public static void Start(Context context, String certificateUrl, int studentEvalId) {
        Intent intent = new Intent(context, EvalCertificateActivity.class);
        intent.putExtra(INTENT_CERTIFICATE_URL, certificateUrl);
        intent.putExtra(INTENT_EVAL_ID, studentEvalId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eval_certificate);

        certificateUrl = getIntent().getStringExtra(INTENT_CERTIFICATE_URL);
        // Falls back to 0 when the extra is absent, and that value is then sent as the id in the
        // share request.
        studentEvalId = getIntent().getIntExtra(INTENT_EVAL_ID, 0);

        addBackBtn();
        setTitle(Utils.getApp().getString(R.string.st_string_id335));

        // Runs after the extras are read, since initView loads certificateUrl straight away.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView once the activity is gone; webView is assigned in initView, which
        // onCreate always reaches.
        webView.destroy();
    }

    private void initView() {
        loadingView = findViewById(R.id.loadingview);
        webView = (WebView) findViewById(R.id.webView);

        shareBtn = findViewById(R.id.share_btn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading indicator stays up until one of the two callbacks runs, and each of
                // them hides it first.
                showLoading(null);
                networkManager.getEvalShareInfo(studentEvalId, new RequestListener<ShareInfoResponse>() {
                    @Override
                    public void onSuccess(final ShareInfoResponse response) {
                        hideLoading();
                        showShareDialog(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                shareToWxFriends(response);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                shareToWxTimeline(response);
                            }
                        });
                    }

                    @Override
                    public void onFailure(BaseException ex, Throwable tr) {
                        hideLoading();
                        networkManager.handleNetworkFailure(ex, tr);
                    }
                });
            }
        });

        // Shown before the load begins and hidden only in onPageFinished.
        showLoadingView(loadingView);
        initWebView();
    }

    // webView 加载
    private void initWebView() {
        webView.setWebViewClient(new MyWebClient());
        WebViewUtils.initCommonSettings(webView);
        webView.requestFocusFromTouch();
        // The raw URL goes through WebViewUtils.resolveWebUrl first, so the address actually
        // loaded may differ from the extra.
        webView.loadUrl(WebViewUtils.resolveWebUrl(this, certificateUrl));
    }


    public class MyWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView itself load links clicked inside the page instead
            // of passing them elsewhere.
            return false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Removes the loading view shown in initView when any page finishes, including pages
            // reached by in-page links.
            hideLoadingView(loadingView);

        }

    }
}
