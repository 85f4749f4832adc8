/*
 * Hosts a web page in a com.tencent.smtt WebView under the app header, colouring the header from
 * the intent extras and loading the url after WebViewUtils resolves it. Calls from the page's
 * script reach DuibaJsObject, which moves each call onto the main thread and forwards it to
 * whichever of the two static handlers is set. login and copyCode go to both handlers, share and
 * localRefresh only to creditsListener, and otherAction only to creditCallback. The handlers are
 * static, so they apply to every instance, including the credit-log page this screen opens of
 * itself.
 */
package com.zalbevia.student.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zalbevia.student.R;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.manager.StudentManager;
import com.zalbevia.student.utils.WebViewUtils;

import org.apache.commons.lang.StringUtils;

/**
 * The credit mall (Duiba) and the credit log pages. Extras: url, navColor and titleColor for the
 * header, needCreditRegularBtn for a header button to the credit log. The page calls back through
 * the "duiba_app" JavaScript object: share, login, copy a coupon code, refresh the credits; the
 * opener hands its handlers over in the static creditsListener / creditCallback before the start.
 */
public class DuiBaCreditActivity extends BaseActivity {

    /**
     * Receives share, login, copyCode and localRefresh from the page, each with the WebView so the
     * handler can act on the page that called.
     */
    public interface CreditsListener {
        void onShareClick(WebView view, String shareUrl, String shareThumbnail, String shareTitle, String shareSubtitle);

        void onLoginClick(WebView view, String currentUrl);

        void onCopyCode(WebView view, String code);

        void onLocalRefresh(WebView view, String credits);
    }

    /**
     * The second handler set: login and copyCode reach it after CreditsListener, and otherAction
     * reaches only it, with the page's action string passed on as is.
     */
    public interface CreditCallback {
        void onJumpToLogin(WebView webView, String currentUrl);

        void onCouponCopied(WebView webView, String code);

        void onOtherAction(WebView webView, String action);
    }

    /**
     * Nothing in this class sets or clears these fields, so a handler stays in force for later
     * starts; while a field is null, the page calls meant for it are dropped.
     */
    public static CreditsListener creditsListener;
    public static CreditCallback creditCallback;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duiba_credit);
        Intent intent = getIntent();

        addBackBtn();
        setTitle(title);
        // A missing extra gives null, and applyColor then skips that colour.
        applyColor(intent.getStringExtra("navColor"), intent.getStringExtra("titleColor"));
        // The extra defaults to false, so the log button appears only when the opener asks for it.
        if (intent.getBooleanExtra("needCreditRegularBtn", false)) {
            TextView logTv = getRightTextView();
            logTv.setText(Utils.getApp().getString(R.string.credit_log));
            logTv.setOnClickListener(v -> openCreditLog());
        }

        webView = findViewById(R.id.duiba_webview);
        WebViewUtils.initCommonSettings(webView);
        // A default WebViewClient keeps link navigation inside this view.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // The page's title replaces the header only when the inherited title is empty, so
                // a set title wins.
                if (StringUtils.isEmpty(title)) {
                    setTitle(pageTitle);
                }
            }
        });
        // The page script calls these methods under the name "duiba_app"; renaming it cuts every
        // call from the page.
        webView.addJavascriptInterface(new DuibaJsObject(), "duiba_app");
        // If the resolved url is empty, nothing is loaded and the view stays blank.
        String url = WebViewUtils.resolveWebUrl(this, intent.getStringExtra("url"));
        if (StringUtils.isNotEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a string it cannot read. If navColor is
     * bad, the try stops before titleColor is looked at, so both keep their defaults. If only
     * titleColor is bad, the header background has already changed.
     */
    private void applyColor(String navColor, String titleColor) {
        try {
            if (StringUtils.isNotEmpty(navColor)) {
                findViewById(R.id.header).setBackgroundColor(Color.parseColor(navColor));
            }
            if (StringUtils.isNotEmpty(titleColor)) {
                getTitleTextView().setTextColor(Color.parseColor(titleColor));
            }
        } catch (IllegalArgumentException e) {
            // A colour the page sent in a form Color cannot read keeps the default header.
        }
    }

    /**
     * The student's credit log, in the same page style.
     */
    private void openCreditLog() {
        // Every "/api/" in the base url is removed, so a base of the form "<root>/api/" becomes
        // "<root>". The appended path starts with "/", which keeps the slash from being doubled.
        // The student's token is placed in the query as it is.
        String webUrl = GlobalSettingManager.GetBaseUrl(this).replace("/api/", "")
                + String.format("/web/student/my_points.html?token=%s", StudentManager.GetInstance(this).getToken());
        Intent intent = new Intent(this, DuiBaCreditActivity.class);
        // Only the colours and url are passed on; without needCreditRegularBtn the log page shows
        // no log button of its own.
        intent.putExtra("navColor", getIntent().getStringExtra("navColor"));
        intent.putExtra("titleColor", getIntent().getStringExtra("titleColor"));
        intent.putExtra("url", webUrl);
        startActivity(intent);
    }

    /**
     * Called by the page from its JavaScript thread; the handlers run on the main thread.
     */
    private class DuibaJsObject {
        @JavascriptInterface
        public void share(final String shareUrl, final String shareThumbnail, final String shareTitle, final String shareSubtitle) {
            runOnUiThread(() -> {
                if (creditsListener != null) {
                    creditsListener.onShareClick(webView, shareUrl, shareThumbnail, shareTitle, shareSubtitle);
                }
            });
        }

        @JavascriptInterface
        public void login() {
            runOnUiThread(() -> {
                if (creditsListener != null) {
                    // The url is read when the lambda runs, so both handlers get the page that is
                    // current at that moment.
                    creditsListener.onLoginClick(webView, webView.getUrl());
                }
                if (creditCallback != null) {
                    creditCallback.onJumpToLogin(webView, webView.getUrl());
                }
            });
        }

        @JavascriptInterface
        public void copyCode(final String code) {
            runOnUiThread(() -> {
                if (creditsListener != null) {
                    creditsListener.onCopyCode(webView, code);
                }
                if (creditCallback != null) {
                    creditCallback.onCouponCopied(webView, code);
                }
            });
        }

        @JavascriptInterface
        public void localRefresh(final String credits) {
            runOnUiThread(() -> {
                if (creditsListener != null) {
                    creditsListener.onLocalRefresh(webView, credits);
                }
            });
        }

        @JavascriptInterface
        public void otherAction(final String action) {
            runOnUiThread(() -> {
                if (creditCallback != null) {
                    creditCallback.onOtherAction(webView, action);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page's own history; only on the first page does it close
        // the screen.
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
