/*
 * Generic over the response type T; onFailure pairs the app's BaseException with the underlying
 * Throwable.
 */
package com.zalbevia.network;

/**
 * Request callback of the older screens: the parsed response, or the failure with its cause.
 */
public interface ResponseCallback<T> {

    void onSuccess(T response);

    void onFailure(BaseException exception, Throwable throwable);
}
