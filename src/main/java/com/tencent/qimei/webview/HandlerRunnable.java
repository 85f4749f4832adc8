/*
 * Runnable that calls PageLoadHandler.doLoad for its owner. It reports any Exception, but an Error
 * is not caught here.
 */
package com.tencent.qimei.webview;

import com.tencent.qimei.report.ErrorReporter;

public class HandlerRunnable implements Runnable {
    public final PageLoadHandler owner;

    public HandlerRunnable(PageLoadHandler handler) {
        this.owner = handler;
    }

    @Override
    public void run() {
        try {
            PageLoadHandler.doLoad(owner);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }
}
