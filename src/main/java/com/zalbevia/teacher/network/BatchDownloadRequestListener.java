/*
 * Callback for a group of downloads, with combined progress and all failures collected.
 */
package com.zalbevia.teacher.network;

import java.util.List;

public interface BatchDownloadRequestListener {

    // 多个文件总的下载进度
    void onProgress(float progress);

    // 多个文件总的下载成功与否
    void onFinish(final boolean success, List<BaseException> exceptions);
}
