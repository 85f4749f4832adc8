/*
 * Client for the non-system WebView library. When a page finishes, it calls WebLoader.load without
 * calling the superclass or passing the view, and reports any Throwable.
 */
package com.tencent.qimei.webview;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import com.tencent.qimei.report.ErrorReporter;

public class TbsWebPageClient extends WebViewClient {

    public final WebLoader pageHandler;

    public TbsWebPageClient(WebLoader handler) {
        this.pageHandler = handler;
    }

    @Override
    public void onPageFinished(WebView webView, String str) {
        try {
            pageHandler.load();
        } catch (Throwable e) {
            ErrorReporter.report(e);
        }
    }
}
