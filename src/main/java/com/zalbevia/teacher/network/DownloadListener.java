/*
 * Callback for one file download: progress, the finished file, or failure.
 */
package com.zalbevia.teacher.network;

import java.io.File;

public interface DownloadListener {

    void onProgress(float progress);

    void onSuccess(File file);

    void onFailure(BaseException e, Throwable r);

}
