/*
 * System WebView client. After the superclass handles the finished page, it passes that WebView to
 * PageLoadHandler.onPageLoaded and reports any Exception that call throws.
 */
package com.tencent.qimei.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.qimei.report.ErrorReporter;

public class SystemWebPageClient extends WebViewClient {

    public final PageLoadHandler pageHandler;

    public SystemWebPageClient(PageLoadHandler handler) {
        this.pageHandler = handler;
    }

    @Override
    public void onPageFinished(WebView webView, String str) {
        super.onPageFinished(webView, str);
        try {
            pageHandler.onPageLoaded(webView);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }
}
