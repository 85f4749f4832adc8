/*
 * Callback for one file download: progress updates, then the file or a failure.
 */
package com.zalbevia.student.network;

import java.io.File;

public interface DownloadListener {

    void onProgress(float progress);

    void onSuccess(File file);

    void onFailure(BaseException exception, Throwable throwable);
}
