/*
 * Loads one page in a WebView and supports its full-screen video through WebChromeClient custom
 * views. onShowCustomView stores the view and its callback and shows them in fullscreenContainer.
 * hideCustomView reverses that and tells the web view through the callback. Back leaves full
 * screen first, then goes back in the page history, then closes the screen. The WebView is paused,
 * resumed and destroyed along with the activity.
 */
package com.zalbevia.student.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zalbevia.student.R;
import com.zalbevia.student.utils.WebViewUtils;

import org.apache.commons.lang.StringUtils;

/**
 * Plays a book's custom web video page. The page may take its video full screen; the web view
 * then hands over its video view, which is shown over the page until it leaves full screen.
 */
public class VideoWebViewActivity extends BaseActivity {
    public static final String INTENT_URL = "INTENT_URL";

    private WebView webView;
    private FrameLayout fullscreenContainer;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public static void Start(Context context, String url) {
        Intent intent = new Intent(context, VideoWebViewActivity.class);
        intent.putExtra(INTENT_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_webview);
        addBackBtn();
        // title is inherited from the base class. When it is empty, onReceivedTitle replaces it
        // with the page's own title.
        setTitle(title);

        fullscreenContainer = findViewById(R.id.video_fullscreen_container);
        webView = findViewById(R.id.webview);
        WebViewUtils.initOriginWebViewSettings(webView);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (StringUtils.isEmpty(title)) {
                    setTitle(pageTitle);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                customView = view;
                customViewCallback = callback;
                // The video view fills the container, which sits over the page.
                fullscreenContainer.addView(view, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                fullscreenContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }
        });
        // The raw extra goes through WebViewUtils.resolveWebUrl, and an empty result loads
        // nothing.
        String url = WebViewUtils.resolveWebUrl(this, getIntent().getStringExtra(INTENT_URL));
        if (StringUtils.isNotEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    private void hideCustomView() {
        // The null checks let this run when no custom view is shown. The callback is cleared after
        // one call, so the web view is told only once.
        if (customView != null) {
            fullscreenContainer.removeView(customView);
            customView = null;
        }
        fullscreenContainer.setVisibility(View.GONE);
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Order matters: full screen is left first, so back never navigates the page while a video
        // covers it.
        if (customView != null) {
            hideCustomView();
        } else if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is destroyed before super.onDestroy.
            webView.destroy();
        }
        super.onDestroy();
    }
}
