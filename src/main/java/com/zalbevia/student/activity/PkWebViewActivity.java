/*
 * Start carries the url and title in the intent; onCreate shows that title in the header and loads
 * the resolved url in a platform WebView, which is destroyed with the screen. No chrome client is
 * set, so the page's title never replaces the header. This class does not route back through the
 * page history.
 */
package com.zalbevia.student.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalbevia.student.R;
import com.zalbevia.student.utils.WebViewUtils;

import org.apache.commons.lang.StringUtils;

/**
 * A rule page of the PK arena (match rules, rewards, treasure boxes) under the app header.
 */
public class PkWebViewActivity extends BaseActivity {
    public static final String INTENT_URL = "INTENT_URL";
    public static final String INTENT_TITLE = "INTENT_TITLE";

    private WebView webView;

    public static void Start(Context context, String url, String title) {
        Intent intent = new Intent(context, PkWebViewActivity.class);
        intent.putExtra(INTENT_URL, url);
        intent.putExtra(INTENT_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lexue_webview);
        addBackBtn();
        // A missing extra gives a null title.
        setTitle(getIntent().getStringExtra(INTENT_TITLE));

        webView = findViewById(R.id.webview);
        WebViewUtils.initOriginWebViewSettings(webView);
        webView.setWebViewClient(new WebViewClient());
        String url = WebViewUtils.resolveWebUrl(this, getIntent().getStringExtra(INTENT_URL));
        // If the resolved url is empty, the view stays blank.
        if (StringUtils.isNotEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        // webView is null only when onCreate did not reach findViewById.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
