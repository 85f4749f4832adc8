/*
 * Common base type that bounds the response type of the listeners.
 */
package com.zalbevia.teacher.network;

/**
 * All the return data classes which is the response of HTTP requests should extend BaseResponse.
 */
public class BaseResponse {

    public BaseResponse(){

    }
}
