/*
 * Runs WebLoader.doLoad for its owner on whichever thread executes it, and reports any Throwable
 * instead of letting it propagate.
 */
package com.tencent.qimei.webview;

import com.tencent.qimei.report.ErrorReporter;

public class ActionRunnable implements Runnable {

    public final WebLoader owner;

    public ActionRunnable(WebLoader loader) {
        owner = loader;
    }

    @Override
    public void run() {
        try {
            WebLoader.doLoad(owner);
        } catch (Throwable e) {
            ErrorReporter.report(e);
        }
    }
}
