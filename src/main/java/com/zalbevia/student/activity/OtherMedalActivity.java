/*
 * Loads the profile url given to Start in a platform WebView, first appending the signed-in
 * student's token when the url carries none. The page's title replaces the header title as soon as
 * it arrives, and the WebView is destroyed with the screen.
 */
package com.zalbevia.student.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalbevia.student.R;
import com.zalbevia.student.manager.StudentManager;
import com.zalbevia.student.utils.WebViewUtils;

import org.apache.commons.lang.StringUtils;

/**
 * Another student's profile page with their medals, opened from the rankings and the homework
 * show. The page comes from the student's profileWebUrl; the viewer's token goes with it.
 */
public class OtherMedalActivity extends BaseActivity {
    public static final String INTENT_URL = "INTENT_URL";

    private WebView webView;

    public static void Start(Context context, String profileWebUrl) {
        Intent intent = new Intent(context, OtherMedalActivity.class);
        intent.putExtra(INTENT_URL, profileWebUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lexue_webview);
        addBackBtn();
        // This inherited title lasts only until the page reports its own, which always replaces
        // it.
        setTitle(title);

        webView = findViewById(R.id.webview);
        WebViewUtils.initOriginWebViewSettings(webView);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                setTitle(pageTitle);
            }
        });
        String url = getIntent().getStringExtra(INTENT_URL);
        if (StringUtils.isNotEmpty(url)) {
            String token = StudentManager.GetInstance(this).getToken();
            // "a.html" becomes "a.html?token=T", and "a.html?x=1" becomes "a.html?x=1&token=T". A
            // url that already contains "token=" anywhere is left alone, and a null token adds
            // nothing.
            if (token != null && !url.contains("token=")) {
                url = url + (url.contains("?") ? "&" : "?") + "token=" + token;
            }
            // The token is appended before resolveWebUrl, so the resolved url keeps it.
            webView.loadUrl(WebViewUtils.resolveWebUrl(this, url));
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // webView is null only when onCreate did not reach findViewById.
            webView.destroy();
        }
        super.onDestroy();
    }
}
