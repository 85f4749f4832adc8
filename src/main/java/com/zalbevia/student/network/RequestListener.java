/*
 * Callback for a request parsed into a BaseResponse subtype: success or failure.
 */
package com.zalbevia.student.network;

public interface RequestListener<JSON extends BaseResponse> {

    void onSuccess(JSON json);

    void onFailure(BaseException exception, Throwable throwable);
}
