package com.zalbevia.teacher.network;

/**
 * 带有进度的请求回调函数
 */
public interface ProgressRequestListener<JsonClass extends BaseResponse> extends RequestListener<JsonClass> {

    /**
     * 进度
     * @param progress 进度值
     */
    void onProgress(float progress);
}
