/*
 * Appends one log request's text and a newline to the owner's console TextView. It touches a view,
 * so it is posted to the main looper rather than run on the bridge thread.
 */
package com.zalbevia.student.VAPPSdk;

import com.zalbevia.student.VAPPSdk.vo.request.LogRequest;

class LogConsoleTask implements Runnable {

    final VAppOriginWebView owner;
    final LogRequest request;

    LogConsoleTask(VAppOriginWebView owner, LogRequest request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void run() {
        owner.consoleTV.setText(owner.consoleTV.getText() + request.text + "\n");
    }
}
