/*
 * Opens a caller-supplied page in a WebView under the app header, titled by the caller's title or,
 * when that is empty, by the page's own title. Back first walks the page history, and the WebView
 * is destroyed with the activity.
 */
package com.zalbevia.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalbevia.student.R;
import com.zalbevia.teacher.utils.WebViewUtils;

import org.apache.commons.lang.StringUtils;

/**
 * Shows a web page (agreements, feedback, changelog details, reports...) under the app header.
 * The callers build the whole url, token included.
 */
public class LexueWebViewActivity extends BaseActivity {
    public static final String INTENT_URL = "INTENT_URL";
    public static final String INTENT_TITLE = "INTENT_TITLE";

    private WebView webView;

    public static void Start(Context context, String url, String title) {
        Intent intent = new Intent(context, LexueWebViewActivity.class);
        intent.putExtra(INTENT_URL, url);
        intent.putExtra(INTENT_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_lexue_webview);
        addBackBtn();
        // Final so the chrome client below can check it each time the page reports a title.
        final String title = getIntent().getStringExtra(INTENT_TITLE);
        setTitle(title);

        webView = findViewById(R.id.webview);
        WebViewUtils.initOriginWebViewSettings(webView);
        // With a WebViewClient set, links open inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // Without a title from the caller the page's own title is shown.
                if (StringUtils.isEmpty(title)) {
                    setTitle(pageTitle);
                }
            }
        });
        // When WebViewUtils returns an empty url, nothing is loaded and the page stays blank.
        String url = WebViewUtils.resolveWebUrl(this, getIntent().getStringExtra(INTENT_URL));
        if (StringUtils.isNotEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Each back press steps one page back in the WebView; the activity closes only when there
        // is no history left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Destroyed before super.onDestroy so the WebView stops loading and releases its
            // resources while the activity is still being torn down.
            webView.destroy();
        }
        super.onDestroy();
    }
}
