/*
 * Callback that receives either the parsed response or a BaseException with its cause.
 */
package com.zalbevia.teacher.network;

public interface RequestListener<JsonClass extends BaseResponse> {
    void onSuccess(JsonClass data);

    void onFailure(BaseException e, Throwable r);
}
