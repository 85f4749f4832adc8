/*
 * Shows a page in a platform WebView. Start puts url, title and orientation in the intent and
 * parks the share info in a static field, which onCreate takes over and clears. The header gets a
 * back button, the given title or else the page's own, and a share button only when share info
 * came along. Back steps through the page history before closing the screen.
 */
package com.zalbevia.student.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.response.ShareInfoResponse;
import com.zalbevia.student.utils.WebViewUtils;

import org.apache.commons.lang.StringUtils;

/**
 * Shows a web page (agreements, feedback, changelog details, reports...) under the app header.
 * With share info the header offers sharing the page to WeChat; the orientation "landscape" opens
 * the page sideways. The callers build the whole url, token included.
 */
public class LexueWebViewActivity extends BaseActivity {
    public static final String INTENT_URL = "INTENT_URL";
    public static final String INTENT_TITLE = "INTENT_TITLE";
    public static final String INTENT_ORIENTATION = "INTENT_ORIENTATION";
    /**
     * Matched with equals, so case matters; null or any other value keeps the default orientation.
     */
    public static final String ORIENTATION_LANDSCAPE = "landscape";

    /**
     * The share info travels beside the intent: it carries a bitmap that does not belong in one.
     */
    private static ShareInfoResponse shareInfoParam;

    private WebView webView;
    private ShareInfoResponse shareInfo;

    public static void Start(Context context, String url, String title) {
        Start(context, url, title, null, null);
    }

    /**
     * The static slot holds one value: whichever Start ran last before an onCreate is what that
     * onCreate takes.
     */
    public static void Start(Context context, String url, String title, ShareInfoResponse shareInfo, String orientation) {
        Intent intent = new Intent(context, LexueWebViewActivity.class);
        intent.putExtra(INTENT_URL, url);
        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_ORIENTATION, orientation);
        shareInfoParam = shareInfo;
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is requested before the layout is set.
        if (ORIENTATION_LANDSCAPE.equals(getIntent().getStringExtra(INTENT_ORIENTATION))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_lexue_webview);
        // Clearing the slot right after taking it keeps a later start without share info from
        // showing the old share button, and frees the bitmap from the static field.
        shareInfo = shareInfoParam;
        shareInfoParam = null;

        addBackBtn();
        final String title = getIntent().getStringExtra(INTENT_TITLE);
        setTitle(title);
        if (shareInfo != null) {
            TextView shareTv = getRightTextView();
            shareTv.setText(Utils.getApp().getString(R.string.share));
            // The first handler shares to WeChat friends and the second to the timeline, both with
            // this screen's own shareInfo.
            shareTv.setOnClickListener(v -> showShareDialog(
                    v1 -> shareToWxFriends(shareInfo),
                    v1 -> shareToWxTimeline(shareInfo)));
        }

        webView = findViewById(R.id.webview);
        WebViewUtils.initOriginWebViewSettings(webView);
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
        // If the resolved url is empty, nothing is loaded.
        String url = WebViewUtils.resolveWebUrl(this, getIntent().getStringExtra(INTENT_URL));
        if (StringUtils.isNotEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page's history; only on its first page does it close the
        // screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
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
