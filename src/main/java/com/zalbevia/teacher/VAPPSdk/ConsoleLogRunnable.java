/*
 * Runnable that appends a LogRequest's text plus a newline to the given VAPPWebView's console text
 * view, by reading the current text and setting the combined string back.
 */
package com.zalbevia.teacher.VAPPSdk;

import com.zalbevia.teacher.VAPPSdk.vo.request.LogRequest;

class ConsoleLogRunnable implements Runnable {

    final VAPPWebView vappWebView;
    final LogRequest request;

    ConsoleLogRunnable(VAPPWebView vappWebView, LogRequest request) {
        this.vappWebView = vappWebView;
        this.request = request;
    }

    @Override
    public void run() {
        vappWebView.consoleTV.setText(vappWebView.consoleTV.getText() + request.text + "\n");
    }
}
