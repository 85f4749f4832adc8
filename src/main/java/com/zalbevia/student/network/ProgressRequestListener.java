/*
 * RequestListener that also receives progress updates while the request runs.
 */
package com.zalbevia.student.network;

public interface ProgressRequestListener<JSON extends BaseResponse> extends RequestListener<JSON> {

    void onProgress(float progress);
}
