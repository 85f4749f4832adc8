package com.zalbevia.student.network;

import java.util.List;

public interface BatchDownloadRequestListener {

    /**
     * @param success 是否所有文件下载成功，任何任务失败，都表明失败了
     * @param failures 失败信息列表
     */
    void onFinish(boolean success, List<BaseException> failures);

    /**
     * @param progress 总下载方面的进度
     */
    void onProgress(float progress);
}
