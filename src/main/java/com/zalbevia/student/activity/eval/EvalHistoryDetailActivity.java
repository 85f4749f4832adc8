/*
 * Shows one evaluation result as a web page in a WebView and lets the user share it to WeChat,
 * either to the timeline or to friends. The result arrives as a JSON string extra and is decoded
 * in onCreate. A loading view covers the screen until the WebView reports the page finished. Each
 * share button first fetches share info for the result's id from the server, then hands the
 * response to the timeline or friends share method.
 */
package com.zalbevia.student.activity.eval;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.ShareInfoResponse;
import com.zalbevia.student.response.vo.StudentEvaluation;
import com.zalbevia.student.utils.DataUtils;

public class EvalHistoryDetailActivity extends BaseActivity {

    public static void start(Context context, StudentEvaluation studentEvaluation) {
        Intent intent = new Intent(context, EvalHistoryDetailActivity.class);
        // The object travels as a JSON string; onCreate turns it back into a StudentEvaluation
        // with JsonStr2Obj.
        intent.putExtra("STUDENT_EVALUATION", DataUtils.Obj2JsonStr(studentEvaluation));
        context.startActivity(intent);
    }

    private StudentEvaluation evaluation;
    private View loadingView, hintView;
    private ImageView backButton;
    private WebView webView;
    private View shareContainer, shareTimelineContainer, shareFriendsContainer;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evalhistory_detail);

        evaluation = DataUtils.JsonStr2Obj(getIntent().getStringExtra("STUDENT_EVALUATION"), StudentEvaluation.class);

        loadingView = findViewById(R.id.loadingview);
        hintView = findViewById(R.id.hintview);

        // This view stays up until DetailWebViewClient.onPageFinished hides it.
        showLoadingView(loadingView);

        backButton = (ImageView) findViewById(R.id.evahistory_detail_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initWebView();
        initShare();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = (WebView) findViewById(R.id.evahistory_detail_webview);
        webView.setWebViewClient(new DetailWebViewClient());
        WebSettings webSettings = webView.getSettings();

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);

        webView.requestFocusFromTouch();
        // Loads the page URL carried by the evaluation passed in through the intent.
        webView.loadUrl(evaluation.detailUrl);
    }

    private void initShare() {
        shareContainer = findViewById(R.id.hwcover_share_container);
        shareTimelineContainer = findViewById(R.id.evahistory_sharetimeline_container);
        shareFriendsContainer = findViewById(R.id.evahistory_sharefriends_container);

        shareTimelineContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both share buttons share by the evaluation's server id, not by its URL.
                shareToTimeline(evaluation.id);
            }
        });

        shareFriendsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToFriends(evaluation.id);
            }
        });
    }

    private void shareToTimeline(int studentEvalId) {
        shareEvaluation(studentEvalId, true);
    }

    private void shareToFriends(int studentEvalId) {
        shareEvaluation(studentEvalId, false);
    }

    /**
     * Fetches the share info of the result and hands it to WeChat (timeline or friends).
     */
    private void shareEvaluation(int studentEvalId, final boolean timeline) {
        // hideLoading runs on both success and failure, so the transparent overlay is always
        // removed once the request ends.
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.getEvalShareInfo(studentEvalId, new RequestListener<ShareInfoResponse>() {
            @Override
            public void onSuccess(ShareInfoResponse response) {
                hideLoading();
                // The boolean chosen by the caller picks the share target: true for the timeline,
                // false for friends.
                if (timeline) {
                    shareToWxTimeline(response);
                } else {
                    shareToWxFriends(response);
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                hideLoading();
                networkManager.handleNetworkFailure(e, t);
            }
        });
    }

    public class DetailWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A tel: link opens the phone dialer, and returning true stops the WebView from trying
            // to load it. Any other URL returns false, so the WebView loads it itself.
            boolean flag = false;
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                // Reloads the current page after the dialer is launched.
                view.reload();
                flag = true;
            }
            return flag;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideLoadingView(loadingView);
        }
    }
}
