/*
 * Shows a student's medal page in a web view whose address arrives as an intent extra. Start packs
 * the URL under PROFILE_WEB_URL, onCreate reads it back, and initView wires the views, shows the
 * loading state and hands off to initWebView, which applies the shared settings and loads the
 * resolved URL. MyWebClient hides the loading state when a page finishes, and onDestroy releases
 * the web view.
 */
package com.zalbevia.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zalbevia.student.R;
import com.zalbevia.teacher.utils.WebViewUtils;

public class StudentMedalActivity extends BaseActivity {

    /**
     * Intent extra key shared by Start and onCreate; both must use it for the URL to reach the web
     * view.
     */
    public static final String PROFILE_WEB_URL = "PROFILE_WEB_URL";

    private WebView webView;
    private View loadingView;
    private View hintView;
    private ImageView backImageView;

    private String profileWebUrl;

    public static void Start(Context context, String profileWebUrl) {
        Intent intent = new Intent(context, StudentMedalActivity.class);
        intent.putExtra(PROFILE_WEB_URL, profileWebUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_student_medal);
        // This is null when the activity is launched without the extra, and the value goes
        // straight to WebViewUtils.resolveWebUrl.
        profileWebUrl = getIntent().getStringExtra(PROFILE_WEB_URL);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the web view once the activity is gone; webView is assigned during onCreate
        // through initView.
        webView.destroy();
    }

    private void initView() {
        loadingView = findViewById(R.id.loadingview);
        hintView = findViewById(R.id.hintview);
        webView = (WebView) findViewById(R.id.student_medal_web_view);
        backImageView = (ImageView) findViewById(R.id.student_medal_back);

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Loading is shown before the page starts so it covers the wait;
        // MyWebClient.onPageFinished makes the matching hideLoading call.
        showLoading(null);
        initWebView();
    }

    private void initWebView() {
        // The client is attached before loadUrl so the first page's finish event reaches it and
        // clears the loading state.
        webView.setWebViewClient(new MyWebClient());

        WebViewUtils.initCommonSettings(webView);

        webView.requestFocusFromTouch();

        webView.loadUrl(WebViewUtils.resolveWebUrl(this, profileWebUrl));
    }

    public class MyWebClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView webView, String url) {
            super.onLoadResource(webView, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returning false lets the web view load each link itself, so navigation stays inside
            // this screen.
            return false;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            hideLoading();
        }
    }
}
